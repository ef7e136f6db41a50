// Stand-in for Mojang brigadier's com.mojang.brigadier.CommandDispatcher: the registered command tree; execute parses
// a typed line (without its leading slash) against it as brigadier does and runs the command it reaches.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null);

    private record Parse<S>(CommandNode<S> node, StringReader reader, Map<String, Object> arguments,
                            List<CommandSyntaxException> errors) {}

    public CommandDispatcher() {}

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parse(root, new StringReader(input), new HashMap<>());
        StringReader reader = parse.reader();
        if (reader.canRead()) {
            if (parse.errors().size() == 1) throw parse.errors().getFirst();
            throw new CommandSyntaxException(parse.node() == root ? "Unknown command" : "Incorrect argument for command",
                    input, reader.getCursor());
        }
        if (parse.node().getCommand() == null) throw new CommandSyntaxException("Unknown command", input, reader.getCursor());
        // The reached command runs once with just the source and the arguments; brigadier's
        // redirects, forks and result consumers are absent here.
        return parse.node().getCommand().run(new CommandContext<>(source, parse.arguments()));
    }

    private Parse<S> parse(CommandNode<S> node, StringReader reader, Map<String, Object> arguments) {
        List<CommandSyntaxException> errors = new ArrayList<>();
        List<Parse<S>> potentials = new ArrayList<>();
        // Children are tried without a requirement check, whereas brigadier skips any child whose
        // canUse fails for the source.
        for (CommandNode<S> child : node.getRelevantNodes(reader)) {
            StringReader next = new StringReader(reader);
            Map<String, Object> values = new HashMap<>(arguments);
            try {
                child.parse(next, values);
                if (next.canRead() && next.peek() != ' ')
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                            next.getString(), next.getCursor());
            } catch (CommandSyntaxException failure) {
                errors.add(failure);
                continue;
            } catch (RuntimeException failure) {
                errors.add(new CommandSyntaxException("Could not parse command: " + failure.getMessage(),
                        next.getString(), next.getCursor()));
                continue;
            }
            if (next.canRead(2)) {
                next.skip();
                potentials.add(parse(child, next, values));
            } else potentials.add(new Parse<>(child, next, values, List.of()));
        }
        if (potentials.isEmpty()) return new Parse<>(node, reader, arguments, errors);
        potentials.sort((a, b) -> a.reader().canRead() != b.reader().canRead() ? (a.reader().canRead() ? 1 : -1)
                : a.errors().isEmpty() != b.errors().isEmpty() ? (a.errors().isEmpty() ? -1 : 1) : 0);
        return potentials.getFirst();
    }
}

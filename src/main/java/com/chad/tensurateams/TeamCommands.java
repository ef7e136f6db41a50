/*
 * Registers the mod's chat commands on the NeoForge game bus each time commands are registered.
 * /tteam and /tparty share one subcommand tree built by group, which differs only in the party
 * flag passed to TeamService. /tc, /pc and /duel are extra top-level commands. Every executor goes
 * through run, which resolves the calling player, forwards to TeamService, CombatService,
 * TeamsNetwork or TeamsMapServer, and turns any thrown exception into a failure message. init only
 * adds the listener, so it must be called before the command registration event fires.
 */
package com.chad.tensurateams;

import com.chad.tensurateams.combat.CombatService;
import com.chad.tensurateams.map.TeamsMapServer;
import com.chad.tensurateams.network.TeamsNetwork;
import com.chad.tensurateams.server.TeamService;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class TeamCommands {
    private TeamCommands() {
    }

    /**
     * Reads a string argument by its node name; Brigadier throws IllegalArgumentException for an
     * unknown name, and because this is called inside run's action, that error becomes a failure
     * message rather than escaping.
     */
    private static String value(CommandContext<CommandSourceStack> context, String key) {
        return StringArgumentType.getString(context, key);
    }

    /**
     * getPlayerOrException throws when the source is not a player, such as the console, so those
     * callers get a failure message too. Catching Exception also shows service errors to the
     * player word for word, with a generic fallback when the message is null. The return value is
     * Brigadier's result count: 1 on success, 0 on failure.
     */
    private static int run(CommandSourceStack source, Consumer<ServerPlayer> action) {
        try {
            action.accept(source.getPlayerOrException());
            return 1;
        } catch (Exception exception) {
            source.sendFailure(Component.literal(exception.getMessage() == null
                    ? "Teams command failed."
                    : exception.getMessage()));
            return 0;
        }
    }

    public static void init() {
        // Runs on every command registration, such as server start and reload, so the tree is
        // rebuilt each time rather than stored.
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent event) -> {
            // Both roots get identical subcommands; false and true reach every TeamService call
            // that takes a party flag.
            event.getDispatcher().register(group("tteam", false));
            event.getDispatcher().register(group("tparty", true));
            // /tc and /pc are shortcuts for the chat subcommand with party false and true.
            // greedyString takes the rest of the line, spaces included, so "/tc meet at spawn"
            // sends "meet at spawn".
            event.getDispatcher().register(Commands.literal("tc")
                    .then(Commands.argument("message", StringArgumentType.greedyString())
                            .executes(context -> run(context.getSource(), player -> TeamService.chat(
                                    player, false, value(context, "message"))))));
            event.getDispatcher().register(Commands.literal("pc")
                    .then(Commands.argument("message", StringArgumentType.greedyString())
                            .executes(context -> run(context.getSource(), player -> TeamService.chat(
                                    player, true, value(context, "message"))))));
            // challenge resolves the named player through TeamService.target before
            // CombatService.challenge runs, so a lookup error is reported the same way as a duel
            // error. accept, decline and forfeit act only on the caller.
            event.getDispatcher().register(Commands.literal("duel")
                    .then(Commands.literal("challenge").then(Commands.argument("player", StringArgumentType.word())
                            .executes(context -> run(context.getSource(), player -> CombatService.challenge(
                                    player, TeamService.target(value(context, "player")))))))
                    .then(Commands.literal("accept").executes(context -> run(context.getSource(), CombatService::accept)))
                    .then(Commands.literal("decline").executes(context -> run(context.getSource(), CombatService::decline)))
                    .then(Commands.literal("forfeit").executes(context -> run(context.getSource(), CombatService::forfeit))));
        });
    }

    /**
     * Builds one root literal whose bare form and "open" both call TeamsNetwork.open. accept,
     * decline and channel pass no party flag, so they act the same under either root.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> group(String root, boolean party) {
        // accept takes an invite word, and an optional trailing "confirm" literal switches its
        // last argument from false to true. privileges needs member, invite and kick in that
        // order, e.g. "/tparty privileges Alex true false" grants invite but not kick. ping sends
        // the caller's dimension id as a string plus the integer coordinates of the block they
        // stand on.
        return Commands.literal(root)
                .executes(context -> run(context.getSource(), TeamsNetwork::open))
                .then(Commands.literal("open").executes(context -> run(context.getSource(),
                        player -> TeamsNetwork.open(player))))
                .then(Commands.literal("create").then(Commands.argument("name", StringArgumentType.greedyString())
                        .executes(context -> run(context.getSource(), player -> TeamService.create(
                                player, party, value(context, "name"))))))
                .then(Commands.literal("invite").then(Commands.argument("player", StringArgumentType.word())
                        .executes(context -> run(context.getSource(), player -> TeamService.invite(
                                player, party, value(context, "player"))))))
                .then(Commands.literal("accept").then(Commands.argument("invite", StringArgumentType.word())
                        .executes(context -> run(context.getSource(), player -> TeamService.accept(
                                player, value(context, "invite"), false)))
                        .then(Commands.literal("confirm").executes(context -> run(context.getSource(),
                                player -> TeamService.accept(player, value(context, "invite"), true))))))
                .then(Commands.literal("decline").then(Commands.argument("invite", StringArgumentType.word())
                        .executes(context -> run(context.getSource(), player -> TeamService.decline(
                                player, value(context, "invite"))))))
                .then(Commands.literal("leave").executes(context -> run(context.getSource(),
                        player -> TeamService.leave(player, party))))
                .then(Commands.literal("kick").then(Commands.argument("member", StringArgumentType.word())
                        .executes(context -> run(context.getSource(), player -> TeamService.kick(
                                player, party, value(context, "member"))))))
                .then(Commands.literal("leader").then(Commands.argument("member", StringArgumentType.word())
                        .executes(context -> run(context.getSource(), player -> TeamService.transfer(
                                player, party, value(context, "member"))))))
                .then(Commands.literal("privileges")
                        .then(Commands.argument("member", StringArgumentType.word())
                                .then(Commands.argument("invite", BoolArgumentType.bool())
                                        .then(Commands.argument("kick", BoolArgumentType.bool())
                                                .executes(context -> run(context.getSource(),
                                                        player -> TeamService.privileges(
                                                                player, party, value(context, "member"),
                                                                BoolArgumentType.getBool(context, "invite"),
                                                                BoolArgumentType.getBool(context, "kick"))))))))
                .then(Commands.literal("pvp").then(Commands.argument("enabled", BoolArgumentType.bool())
                        .executes(context -> run(context.getSource(), player -> TeamService.pvp(
                                player, party, BoolArgumentType.getBool(context, "enabled"))))))
                .then(Commands.literal("rename").then(Commands.argument("name", StringArgumentType.greedyString())
                        .executes(context -> run(context.getSource(), player -> TeamService.rename(
                                player, party, value(context, "name"))))))
                .then(Commands.literal("disband").executes(context -> run(context.getSource(),
                        player -> TeamService.disband(player, party))))
                .then(Commands.literal("chat").then(Commands.argument("message", StringArgumentType.greedyString())
                        .executes(context -> run(context.getSource(), player -> TeamService.chat(
                                player, party, value(context, "message"))))))
                .then(Commands.literal("channel").then(Commands.argument("channel", StringArgumentType.word())
                        .executes(context -> run(context.getSource(), player -> TeamService.channel(
                                player, value(context, "channel"))))))
                .then(Commands.literal("ping").executes(context -> run(context.getSource(), player -> TeamsMapServer.ping(
                        player, player.level().dimension().location().toString(), player.blockPosition().getX(),
                        player.blockPosition().getY(), player.blockPosition().getZ()))));
    }
}

// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack: who runs a command (a player, or the server
// when the player is null). Answers go to the player as system messages, or print as "[to server] text".
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final ServerPlayer player;

    public CommandSourceStack(ServerPlayer player) { this.player = player; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) { tell(message.get()); }

    public void sendFailure(Component message) { tell(message); }

    private void tell(Component message) {
        if (player != null) player.sendSystemMessage(message);
        else System.out.println("[to server] " + message.getString());
    }
}

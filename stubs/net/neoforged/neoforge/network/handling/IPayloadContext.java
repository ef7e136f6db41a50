// Stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadContext: the player on the receiving side
// (the sender on the server, the local player on the client).
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

@FunctionalInterface
public interface IPayloadContext {
    Player player();
}

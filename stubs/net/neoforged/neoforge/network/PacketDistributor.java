// Stand-in for NeoForge's net.neoforged.neoforge.network.PacketDistributor: encodes a payload with its registered
// codec into real bytes, decodes a copy, and delivers it to the handler registered for the receiving side.
// Host hooks: clientSink receives what the server sends to a player (by default the client handler runs);
// localServerPlayer is the server-side player of this machine's client; localClientPlayer is its client player.
package net.neoforged.neoforge.network;

import java.util.function.BiConsumer;
import java.util.function.Supplier;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    public static Supplier<ServerPlayer> localServerPlayer = () -> null;
    public static Supplier<Player> localClientPlayer = () -> null;
    public static BiConsumer<ServerPlayer, CustomPacketPayload> clientSink =
            (player, payload) -> handle(payload, false, localClientPlayer.get());

    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload) {
        ServerPlayer sender = localServerPlayer.get();
        if (sender == null) throw new IllegalStateException("Not connected to a server");
        // Delivers synchronously before returning, where NeoForge sends over the network
        // connection and the server handles the payload later.
        handle(transfer(payload, true), true, sender);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        clientSink.accept(player, transfer(payload, false));
    }

    private static CustomPacketPayload transfer(CustomPacketPayload payload, boolean toServer) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        ResourceLocation id = payload.type().id();
        buffer.writeUtf(id.toString(), 32767);
        codec(registration(id, toServer)).encode(buffer, payload);
        RegistryFriendlyByteBuf received = buffer.copy();
        ResourceLocation receivedId = ResourceLocation.parse(received.readUtf(32767));
        CustomPacketPayload decoded = codec(registration(receivedId, toServer)).decode(received);
        if (received.readableBytes() > 0) throw new IllegalStateException("Payload " + receivedId
                + " was larger than I expected, found " + received.readableBytes() + " bytes extra whilst reading it");
        return decoded;
    }

    @SuppressWarnings("unchecked")
    private static void handle(CustomPacketPayload payload, boolean toServer, Player receiver) {
        IPayloadHandler<CustomPacketPayload> handler =
                (IPayloadHandler<CustomPacketPayload>) registration(payload.type().id(), toServer).handler();
        // Runs the handler at once on the calling thread and ignores the registration's
        // HandlerThread, whereas NeoForge queues a MAIN handler onto the game's main thread.
        handler.handle(payload, () -> receiver);
    }

    private static PayloadRegistrar.Registration<?> registration(ResourceLocation id, boolean toServer) {
        PayloadRegistrar.Registration<?> registration = PayloadRegistrar.registration(id, toServer);
        if (registration == null) throw new IllegalStateException("Payload " + id + " is not registered to be sent "
                + (toServer ? "to the server" : "to clients"));
        return registration;
    }

    @SuppressWarnings("unchecked")
    private static StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec(PayloadRegistrar.Registration<?> registration) {
        return (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) registration.codec();
    }
}

/*
 * Carries map traffic between client and server as two custom payloads, each holding a short kind
 * tag, a JSON string and a raw byte array. On the client, request builds a Request for the server,
 * whose handler passes it with the sending player to TeamsMapServer.handle. On the server, send
 * builds an Update for one player, and the client handler gives it to the receiver hook. Both
 * hooks are static, mutable and start as no-ops.
 */
package com.chad.tensurateams.map;

import java.nio.charset.StandardCharsets;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.HandlerThread;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class MapNetwork {
    /**
     * Client-side consumer of every incoming Update; unless reassigned, updates are silently
     * dropped.
     */
    public static Consumer<Update> receiver = update -> {};
    /**
     * Server-side hook that sees each Update send builds, with its target player.
     */
    public static BiConsumer<ServerPlayer, Update> observer = (player, update) -> {};

    private MapNetwork() {}

    public static void init(IEventBus bus) {
        bus.addListener((RegisterPayloadHandlersEvent event) -> {
            // Handlers are registered under protocol version "1" and run on the main thread, so
            // they may touch game state directly.
            PayloadRegistrar registrar = event.registrar("1").executesOn(HandlerThread.MAIN);
            registrar.playToServer(Request.TYPE, Request.CODEC, (Request message, IPayloadContext context) -> {
                // A request whose context player is not a ServerPlayer is ignored.
                if (context.player() instanceof ServerPlayer player) TeamsMapServer.handle(player, message);
            });
            registrar.playToClient(Update.TYPE, Update.CODEC, (message, context) -> receiver.accept(message));
        });
    }

    public static void request(String kind, Object data, byte[] image) {
        // Null data becomes an empty JSON string; image must be non-null because its length is
        // read.
        String json = data == null ? "" : MapProtocol.GSON.toJson(data);
        // These limits match what Request.CODEC accepts, so an oversize request fails here instead
        // of in the codec.
        if (json.length() > 2048 || image.length > MapProtocol.MAX_TILE_BYTES)
            throw new IllegalArgumentException("Map request exceeds bounds");
        PacketDistributor.sendToServer(new Request(kind, json, image));
    }

    public static void send(ServerPlayer player, String kind, Object data, byte[] image) {
        String json = data == null ? "" : MapProtocol.GSON.toJson(data);
        // Unlike request, this measures UTF-8 bytes, not characters, against MAX_JSON.
        if (json.getBytes(StandardCharsets.UTF_8).length > MapProtocol.MAX_JSON || image.length > MapProtocol.MAX_TILE_BYTES)
            throw new IllegalArgumentException("Map update exceeds bounds");
        Update update = new Update(kind, json, image);
        // The observer runs before the packet is sent.
        observer.accept(player, update);
        PacketDistributor.sendToPlayer(player, update);
    }

    public record Request(String kind, String json, byte[] data) implements CustomPacketPayload {
        public static final Type<Request> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("tensura_teams", "map_request"));
        /**
         * The writer and reader must keep the same field order: kind (at most 32 characters),
         * json, then data, which the reader caps at MAX_TILE_BYTES.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Request> CODEC = StreamCodec.ofMember(
                (v, b) -> { b.writeUtf(v.kind, 32); b.writeUtf(v.json, 2048); b.writeByteArray(v.data); },
                b -> new Request(b.readUtf(32), b.readUtf(2048), b.readByteArray(MapProtocol.MAX_TILE_BYTES)));
        @Override public Type<Request> type() { return TYPE; }
    }

    public record Update(String kind, String json, byte[] data) implements CustomPacketPayload {
        public static final Type<Update> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("tensura_teams", "map_update"));
        /**
         * Same layout as Request, but json is capped at MAX_JSON rather than 2048.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Update> CODEC = StreamCodec.ofMember(
                (v, b) -> { b.writeUtf(v.kind, 32); b.writeUtf(v.json, MapProtocol.MAX_JSON); b.writeByteArray(v.data); },
                b -> new Update(b.readUtf(32), b.readUtf(MapProtocol.MAX_JSON), b.readByteArray(MapProtocol.MAX_TILE_BYTES)));
        @Override public Type<Update> type() { return TYPE; }
    }
}

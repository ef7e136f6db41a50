// Stand-in for NeoForge's net.neoforged.neoforge.network.registration.PayloadRegistrar: records each payload type
// with its codec and handler, per direction, in a registry that PacketDistributor reads.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class PayloadRegistrar {
    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, HandlerThread thread) {}

    private static final Map<ResourceLocation, Registration<?>> TO_SERVER = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, Registration<?>> TO_CLIENT = new ConcurrentHashMap<>();
    /**
     * Stored but never checked, unlike NeoForge, which compares registrar versions between client
     * and server when they connect.
     */
    private final String version;
    private final HandlerThread thread;

    public PayloadRegistrar(String version) { this(version, HandlerThread.MAIN); }

    private PayloadRegistrar(String version, HandlerThread thread) {
        this.version = version;
        this.thread = thread;
    }

    public PayloadRegistrar executesOn(HandlerThread thread) { return new PayloadRegistrar(version, thread); }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(TO_SERVER, new Registration<>(type, codec, handler, thread));
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(TO_CLIENT, new Registration<>(type, codec, handler, thread));
    }

    private PayloadRegistrar add(Map<ResourceLocation, Registration<?>> registry, Registration<?> registration) {
        if (registry.putIfAbsent(registration.type().id(), registration) != null)
            throw new IllegalStateException("Payload " + registration.type().id() + " is already registered for this direction");
        return this;
    }

    public static Registration<?> registration(ResourceLocation id, boolean toServer) {
        return (toServer ? TO_SERVER : TO_CLIENT).get(id);
    }
}

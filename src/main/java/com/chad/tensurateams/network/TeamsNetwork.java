/*
 * Carries the Teams UI traffic over three payloads: a client Request naming an action, a
 * gzip-compressed JSON State snapshot from the server, and a free-form Message tagged by kind. On
 * the server, each request passes a per-player rate limiter, then handle() dispatches it by action
 * to the services. Rule-breaking exceptions come back to the player as a message inside a fresh
 * snapshot. On the client, State is unzipped, size-checked and handed to receiver, and opener runs
 * when the server asks for the screen. Per-player limiter state and the last-sent JSON are dropped
 * on logout and on server stop.
 */
package com.chad.tensurateams.network;

import com.chad.tensuraquests.network.RequestLimiter;
import com.chad.tensurateams.TensuraTeams;
import com.chad.tensurateams.combat.CombatService;
import com.chad.tensurateams.map.TeamsMapServer;
import com.chad.tensurateams.model.TeamSnapshot;
import com.chad.tensurateams.server.TeamService;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.HandlerThread;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class TeamsNetwork {
    public static final Gson JSON = new Gson();
    /**
     * 524,288 bytes. This caps both the uncompressed JSON and the compressed array a client will
     * read.
     */
    private static final int MAX_STATE = 512 * 1024;
    private static final RequestLimiter limiter = new RequestLimiter();
    /**
     * Last JSON sent to each player, used to skip resending an unchanged snapshot.
     */
    private static final Map<UUID, String> last = new ConcurrentHashMap<>();
    /**
     * These hooks are no-ops until client code assigns them, so packets that arrive earlier are
     * dropped silently.
     */
    public static Consumer<TeamSnapshot> receiver = snapshot -> {};
    public static BiConsumer<String, String> extraReceiver = (kind, json) -> {};
    public static Runnable opener = () -> {};

    private TeamsNetwork() {}

    public static void init(IEventBus bus) {
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent event) -> {
            limiter.remove(event.getEntity().getUUID());
            last.remove(event.getEntity().getUUID());
        });
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent event) -> {
            limiter.clear();
            last.clear();
        });
        bus.addListener((RegisterPayloadHandlersEvent event) -> {
            // Runs handlers on the main thread so the services touch game state on the server
            // thread.
            PayloadRegistrar registrar = event.registrar("1")
                    .executesOn(HandlerThread.MAIN);
            registrar.playToServer(Request.TYPE, Request.CODEC, (request, context) -> {
                // Requests from anything but a server player, or over the rate limit (timed by
                // overworld game time), are ignored without reply.
                if (!(context.player() instanceof ServerPlayer player) ||
                        !limiter.allow(player.getUUID(), player.server.overworld().getGameTime())) {
                    return;
                }
                try {
                    handle(player, request);
                } catch (IllegalArgumentException | IllegalStateException e) {
                    send(player, e.getMessage());
                } catch (Exception e) {
                    TensuraTeams.LOG.error("Teams request failed: {} {}", player.getUUID(), request.action, e);
                    send(player, "Action failed; see the server log.");
                }
            });
            registrar.playToClient(State.TYPE, State.CODEC, (state, context) -> {
                try (GZIPInputStream input = new GZIPInputStream(new ByteArrayInputStream(state.bytes))) {
                    // Reading one byte past the limit tells a snapshot of exactly 524,288 bytes
                    // from a larger one without inflating unbounded data.
                    byte[] bytes = input.readNBytes(MAX_STATE + 1);
                    if (bytes.length > MAX_STATE) {
                        throw new IOException("Team snapshot exceeds its limit");
                    }
                    receiver.accept(JSON.fromJson(
                            new String(bytes, StandardCharsets.UTF_8), TeamSnapshot.class));
                    if (state.open) opener.run();
                } catch (Exception e) {
                    TensuraTeams.LOG.error("Could not receive Teams state", e);
                }
            });
            registrar.playToClient(Message.TYPE, Message.CODEC, (message, context) ->
                    extraReceiver.accept(message.kind, message.json));
        });
    }

    /**
     * request.target and request.extra mean different things per action: a player id, a name, chat
     * text, or comma-separated values.
     */
    private static void handle(ServerPlayer player, Request request) {
        switch (request.action) {
            // Forces a full snapshot that opens the screen, even if nothing changed.
            case "open" -> send(player, "", true);
            case "create" -> TeamService.create(player, request.party, request.extra);
            case "invite" -> TeamService.invite(player, request.party, request.target);
            case "accept" -> TeamService.accept(player, request.target, false);
            case "accept_reset" -> TeamService.accept(player, request.target, true);
            case "decline" -> TeamService.decline(player, request.target);
            case "leave" -> TeamService.leave(player, request.party);
            case "kick" -> TeamService.kick(player, request.party, request.target);
            case "transfer" -> TeamService.transfer(player, request.party, request.target);
            case "privileges" -> {
                // The -1 limit keeps trailing empty fields, so "true," yields two values and fails
                // validBool. "true,false" grants invite but not kick.
                String[] values = request.extra.split(",", -1);
                if (values.length != 2 || !validBool(values[0]) || !validBool(values[1])) {
                    throw new IllegalArgumentException("Invalid privileges.");
                }
                TeamService.privileges(player, request.party, request.target,
                        Boolean.parseBoolean(values[0]), Boolean.parseBoolean(values[1]));
            }
            case "pvp" -> {
                if (!validBool(request.extra)) throw new IllegalArgumentException("Invalid PvP setting.");
                TeamService.pvp(player, request.party, Boolean.parseBoolean(request.extra));
            }
            case "rename" -> TeamService.rename(player, request.party, request.extra);
            case "disband" -> TeamService.disband(player, request.party);
            case "chat" -> TeamService.chat(player, request.party, request.extra);
            case "channel" -> TeamService.channel(player, request.extra);
            case "challenge" -> CombatService.challenge(
                    player, TeamService.target(request.target));
            case "duel_accept" -> CombatService.accept(player);
            case "duel_decline" -> CombatService.decline(player);
            case "duel_forfeit" -> CombatService.forfeit(player);
            case "ping" -> {
                // Expects "x,y,z" as three integers. For example, "10,64,-3" pings that block
                // position.
                String[] values = request.extra.split(",", -1);
                if (values.length != 3) throw new IllegalArgumentException("Invalid ping position.");
                TeamsMapServer.ping(player, request.target, Integer.parseInt(values[0]),
                        Integer.parseInt(values[1]), Integer.parseInt(values[2]));
            }
            default -> throw new IllegalArgumentException("Unknown Teams action.");
        }
    }

    /**
     * Exact lowercase only. Boolean.parseBoolean would read "TRUE" as true and any other text as
     * false without complaint.
     */
    private static boolean validBool(String value) {
        return value.equals("true") || value.equals("false");
    }

    /**
     * Client side. Null target and extra become empty strings because the codec writes both fields
     * unconditionally.
     */
    public static void request(String action, boolean party, String target, String extra) {
        PacketDistributor.sendToServer(new Request(action, party, target == null ? "" : target,
                extra == null ? "" : extra));
    }

    /**
     * Quiet resync; it is skipped if the snapshot equals the last one sent.
     */
    public static void send(ServerPlayer player) {
        send(player, "", false);
    }

    public static void open(ServerPlayer player) {
        send(player, "", true);
    }

    /**
     * A non-empty message always sends, even if the rest of the snapshot is unchanged.
     */
    public static void send(ServerPlayer player, String message) {
        send(player, message, false);
    }

    /**
     * Neither compressed nor deduplicated, and limited to 32,000 chars of JSON.
     */
    public static void send(ServerPlayer player, String kind, String json) {
        PacketDistributor.sendToPlayer(player, new Message(kind, json));
    }

    private static void send(ServerPlayer player, String message, boolean open) {
        try {
            String json = JSON.toJson(TeamService.snapshot(player, message));
            // Dedup applies only to plain refreshes. An open request or a message always goes out
            // so the client reacts.
            if (!open && message.isEmpty() && json.equals(last.get(player.getUUID()))) return;
            byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
            // The size check runs before compression, matching the limit the client enforces after
            // decompressing.
            if (bytes.length > MAX_STATE) throw new IOException("Team snapshot too large");
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(output)) {
                gzip.write(bytes);
            }
            PacketDistributor.sendToPlayer(player, new State(output.toByteArray(), open));
            // Recorded only after a successful send, so a failed attempt is retried on the next
            // refresh. Any failure is logged and nothing is sent.
            last.put(player.getUUID(), json);
        } catch (Exception e) {
            TensuraTeams.LOG.error("Could not sync Teams for {}", player.getUUID(), e);
        }
    }

    public record Request(String action, boolean party, String target, String extra) implements CustomPacketPayload {
        public static final Type<Request> TYPE = new Type<>(TensuraTeams.id("request"));
        /**
         * The lengths cap action at 32, target at 256 and extra at 2048 chars, and reading longer
         * text fails on decode.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Request> CODEC = StreamCodec.ofMember((value, buffer) -> {
            buffer.writeUtf(value.action, 32);
            buffer.writeBoolean(value.party);
            buffer.writeUtf(value.target, 256);
            buffer.writeUtf(value.extra, 2048);
        }, buffer -> new Request(buffer.readUtf(32), buffer.readBoolean(),
                buffer.readUtf(256), buffer.readUtf(2048)));

        @Override
        public Type<Request> type() {
            return TYPE;
        }
    }

    public record State(byte[] bytes, boolean open) implements CustomPacketPayload {
        public static final Type<State> TYPE = new Type<>(TensuraTeams.id("state"));
        public static final StreamCodec<RegistryFriendlyByteBuf, State> CODEC = StreamCodec.ofMember(
                (value, buffer) -> {
                    buffer.writeByteArray(value.bytes);
                    buffer.writeBoolean(value.open);
                },
                buffer -> new State(buffer.readByteArray(MAX_STATE), buffer.readBoolean()));

        @Override
        public Type<State> type() {
            return TYPE;
        }
    }

    public record Message(String kind, String json) implements CustomPacketPayload {
        public static final Type<Message> TYPE = new Type<>(TensuraTeams.id("message"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Message> CODEC = StreamCodec.ofMember((value, buffer) -> {
            buffer.writeUtf(value.kind, 32);
            buffer.writeUtf(value.json, 32_000);
        }, buffer -> new Message(buffer.readUtf(32), buffer.readUtf(32_000)));

        @Override
        public Type<Message> type() {
            return TYPE;
        }
    }
}

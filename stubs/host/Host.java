// The example host: plays the game's part for Tensura Teams (not part of the mod). It constructs the mod as NeoForge
// would (client dist with an integrated server), fires the lifecycle events and reads one action a line from
// standard input, printing what the players are told. See shared/host.md and the README.
package host;

import com.chad.tensurateams.TensuraTeams;
import com.chad.tensuraquests.api.QuestAPI;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class Host {
    /** A line's action: the host and the words of the line. */
    public interface Line { void run(Host host, String[] words) throws Exception; }
    /** A player's line: NAME VERB ARGS. */
    public interface PlayerLine { void run(Host host, ServerPlayer player, String[] words) throws Exception; }

    public static final Map<String, Line> LINES = new LinkedHashMap<>();
    public static final Map<String, PlayerLine> PLAYER_LINES = new LinkedHashMap<>();

    public final Path gameDir;
    public final IEventBus modBus = BusBuilder.builder().build();
    public MinecraftServer server;
    public Minecraft client;
    private CommandDispatcher<CommandSourceStack> dispatcher;
    private final Map<UUID, CustomPacketPayload> states = new HashMap<>();

    public Host(Path gameDir) {
        this.gameDir = gameDir;
        FMLPaths.loadAbsolutePaths(gameDir);
        PacketDistributor.localServerPlayer = () -> client == null || client.player == null || server == null
                ? null : server.getPlayerList().getPlayer(client.player.getUUID());
        PacketDistributor.localClientPlayer = () -> client == null ? null : client.player;
        var deliver = PacketDistributor.clientSink;
        // Only the local player has a client here, so a payload for anyone else goes nowhere
        // beyond the latest state payload kept per player for the sync line; the game sends each
        // player's payloads to that player's own client.
        PacketDistributor.clientSink = (player, payload) -> {
            if (payload.type().id().toString().equals(TensuraTeams.MODID + ":state")) states.put(player.getUUID(), payload);
            if (isLocal(player)) deliver.accept(player, payload);
        };
        new TensuraTeams(modBus, Dist.CLIENT);
        modBus.post(new net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent());
    }

    public boolean isLocal(ServerPlayer player) { return client != null && client.player != null && client.player.getUUID().equals(player.getUUID()); }

    public void start() {
        server = new MinecraftServer(gameDir);
        dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    public void stop() {
        for (ServerPlayer player : server.getPlayerList().getPlayers().toArray(ServerPlayer[]::new)) quit(player);
        server.saveEverything();
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
    }

    public static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    public void join(String name) {
        if (server.getPlayerList().getPlayerByName(name) != null) throw new IllegalArgumentException(name + " is already online");
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(uuid(name), name));
        if (client == null) {
            // A single client is made, for the first player to join; players who join later exist
            // only on the server, unlike the game, where each has a client of their own.
            client = new Minecraft(new User(name, player.getUUID()));
            modBus.post(new RegisterKeyMappingsEvent(client.options));
        }
        if (client.getUser().getProfileId().equals(player.getUUID())) {
            client.level = new ClientLevel(player.level().dimension());
            client.player = new LocalPlayer(client.level, player.getGameProfile());
            client.player.setPos(player.getX(), player.getY(), player.getZ());
        }
        server.getPlayerList().placeNewPlayer(player);
    }

    public void quit(ServerPlayer player) {
        server.getPlayerList().remove(player);
        if (isLocal(player)) {
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
            client.setScreen(null);
            client.player = null;
            client.level = null;
        }
    }

    /** One game tick: the clock, the server, then the client and its open screen. */
    public void tick() {
        // The host clock moves 50 ms a tick, so time passes only as ticks are run; the game's
        // clock follows real time.
        Util.setMillis(Util.getMillis() + 50);
        server.tickServer();
        if (client == null) return;
        client.runAllTasks();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        if (client.screen != null) client.screen.tick();
    }

    /** The client's copy of the server player's place, as the game's movement packets keep it. */
    public void moved(ServerPlayer player) {
        if (isLocal(player)) client.player.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
    }

    @SuppressWarnings("unchecked")
    private String sync(ServerPlayer player) throws Exception {
        CustomPacketPayload state = states.get(player.getUUID());
        if (state == null) return "(no state yet)";
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        ((StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) PayloadRegistrar.registration(state.type().id(), false).codec()).encode(buffer, state);
        try (GZIPInputStream input = new GZIPInputStream(new ByteArrayInputStream(buffer.readByteArray(1 << 20)))) {
            return new String(input.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static {
        LINES.put("join", (host, words) -> host.join(words[1]));
        LINES.put("tick", (host, words) -> { for (int i = Integer.parseInt(words[1]); i > 0; i--) host.tick(); });
        LINES.put("restart", (host, words) -> {
            host.stop();
            try { host.start(); } catch (RuntimeException failed) { throw new Error("The server could not start", failed); }
        });
        LINES.put("quest", (host, words) -> System.out.println("[quests] " + words[1] + " completed "
                + QuestAPI.completeNext(host.player(words[1]))));
        PLAYER_LINES.put("say", (host, player, words) -> {
            String text = String.join(" ", java.util.Arrays.copyOfRange(words, 2, words.length));
            ServerChatEvent event = new ServerChatEvent(player, text, Component.literal("<" + player.getGameProfile().getName() + "> " + text));
            if (!NeoForge.EVENT_BUS.post(event).isCanceled())
                for (ServerPlayer other : host.server.getPlayerList().getPlayers()) other.sendSystemMessage(event.getMessage());
        });
        PLAYER_LINES.put("move", (host, player, words) -> {
            player.moveTo(Double.parseDouble(words[2]), player.getY(), Double.parseDouble(words[3]), player.getYRot(), player.getXRot());
            host.moved(player);
        });
        PLAYER_LINES.put("quit", (host, player, words) -> host.quit(player));
        PLAYER_LINES.put("sync", (host, player, words) -> System.out.println(host.sync(player)));
        ClientLines.register();
        CombatLines.register();
        MapLines.register();
    }

    public void run(String line) {
        String[] words = line.strip().split("\\s+");
        if (words[0].isEmpty() || words[0].startsWith("#")) return;
        try {
            Line global = LINES.get(words[0]);
            if (global != null) { global.run(this, words); return; }
            ServerPlayer player = player(words[0]);
            if (words.length > 1 && words[1].startsWith("/")) {
                String command = line.strip().substring(words[0].length()).strip().substring(1);
                try { dispatcher.execute(command, new CommandSourceStack(player)); }
                catch (CommandSyntaxException exception) { player.sendSystemMessage(Component.literal(exception.getMessage())); }
                return;
            }
            PlayerLine action = words.length > 1 ? PLAYER_LINES.get(words[1]) : null;
            if (action == null) throw new IllegalArgumentException("unknown line: " + line.strip());
            action.run(this, player, words);
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
            System.out.println("? incomplete line: " + line.strip());
        } catch (Exception exception) {
            System.out.println("? " + exception.getMessage());
        }
        if (client != null) client.runAllTasks();
    }

    public static void main(String[] args) throws Exception {
        Host host = new Host(Path.of(args.length > 0 ? args[0] : "run"));
        host.start();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null; ) host.run(line);
        host.stop();
    }
}

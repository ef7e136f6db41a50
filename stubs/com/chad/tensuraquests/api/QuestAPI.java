// Stand-in for Tensura Quests' com.chad.tensuraquests.api.QuestAPI: only the members Tensura Teams calls, plus a host hook to complete quests.
package com.chad.tensuraquests.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Completed quests are kept per player and per team (saved in the world folder). A player in a team shares the
 * team's progress; outside a team the player's own progress counts.
 */
public final class QuestAPI {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static Function<ServerPlayer, Optional<String>> teamProvider;
    private static Function<ServerPlayer, List<ServerPlayer>> partyProvider;
    private static Path loadedFrom;
    private static Progress progress;

    private static final class Progress {
        Map<String, TreeSet<String>> players = new TreeMap<>();
        Map<String, TreeSet<String>> teams = new TreeMap<>();
        TreeSet<String> migrated = new TreeSet<>();
    }

    private QuestAPI() {}

    public static void setNativeTeamProvider(Function<ServerPlayer, Optional<String>> provider) { teamProvider = provider; }
    public static void setPartyProvider(Function<ServerPlayer, List<ServerPlayer>> provider) { partyProvider = provider; }

    /** A new team starts from its founder's progress. */
    public static void seedTeamProgress(ServerPlayer founder, String team) {
        Progress data = data(founder.server);
        data.teams.put(team, new TreeSet<>(completed(founder)));
        save();
    }

    public static QuestJoinAssessment inspectTeamJoin(ServerPlayer player, String team) {
        Set<String> own = completed(player);
        if (team.equals(teamOf(player).orElse(null))) return new QuestJoinAssessment(false, "");
        Set<String> shared = data(player.server).teams.getOrDefault(team, new TreeSet<>());
        int lost = (int) own.stream().filter(quest -> !shared.contains(quest)).count();
        if (lost == 0) return new QuestJoinAssessment(false, "");
        return new QuestJoinAssessment(true, "This team is behind you: " + lost + " completed quest" + (lost == 1 ? "" : "s")
                + " will reset to the team's progress (" + shared.size() + " completed).");
    }

    /** False while joining would reset progress that the player has not explicitly accepted to lose. */
    public static boolean beforeTeamJoin(ServerPlayer player, String team, boolean acceptedReset) {
        return acceptedReset || !inspectTeamJoin(player, team).regression();
    }

    /** The team's progress follows the leaving player. */
    public static void beforeTeamLeave(ServerPlayer player) {
        Optional<String> team = teamOf(player);
        if (team.isEmpty()) return;
        Progress data = data(player.server);
        data.players.put(player.getUUID().toString(), new TreeSet<>(data.teams.getOrDefault(team.get(), new TreeSet<>())));
        save();
    }

    public static void beforeOfflineTeamLeave(MinecraftServer server, UUID player, String team) {
        Progress data = data(server);
        data.players.put(player.toString(), new TreeSet<>(data.teams.getOrDefault(team, new TreeSet<>())));
        save();
    }

    public static void teamMembershipChanged(ServerPlayer player) {
        data(player.server);
    }

    public static boolean hasMigratedPersistentTeamIdentity(MinecraftServer server, UUID legacyTeam) {
        return data(server).migrated.contains(legacyTeam.toString());
    }

    /** A legacy team keeps its identity as a native team; its progress is what its members had. */
    public static void migratePersistentTeamIdentity(MinecraftServer server, UUID team, Collection<UUID> members) {
        Progress data = data(server);
        TreeSet<String> shared = data.teams.computeIfAbsent("tensura:" + team, key -> new TreeSet<>());
        for (UUID member : members) shared.addAll(data.players.getOrDefault(member.toString(), new TreeSet<>()));
        data.migrated.add(team.toString());
        save();
    }

    /** Host hook: the player completes a quest; it counts for the player's team and for the teams of online party members. */
    public static boolean complete(ServerPlayer player, String quest) {
        List<ServerPlayer> credited = new ArrayList<>(List.of(player));
        if (partyProvider != null)
            for (ServerPlayer member : partyProvider.apply(player)) if (!credited.contains(member)) credited.add(member);
        boolean changed = false;
        for (ServerPlayer member : credited) changed |= own(member).add(quest);
        save();
        return changed;
    }

    /** Host hook: the player completes the first quest of the book ("Quest 1", "Quest 2", ...) not yet done. */
    public static String completeNext(ServerPlayer player) {
        Set<String> done = completed(player);
        int number = 1;
        while (done.contains("Quest " + number)) number++;
        complete(player, "Quest " + number);
        return "Quest " + number;
    }

    public static Set<String> completed(ServerPlayer player) {
        return Set.copyOf(own(player));
    }

    private static Optional<String> teamOf(ServerPlayer player) {
        Optional<String> team = teamProvider == null ? null : teamProvider.apply(player);
        return team == null ? Optional.empty() : team;
    }

    private static TreeSet<String> own(ServerPlayer player) {
        Progress data = data(player.server);
        Optional<String> team = teamOf(player);
        return team.isPresent() ? data.teams.computeIfAbsent(team.get(), key -> new TreeSet<>())
                : data.players.computeIfAbsent(player.getUUID().toString(), key -> new TreeSet<>());
    }

    private static Progress data(MinecraftServer server) {
        Path file = server.getWorldPath(LevelResource.ROOT).toAbsolutePath().normalize().resolve("tensura_quests/progress.json");
        if (!file.equals(loadedFrom)) {
            try {
                progress = Files.exists(file) ? GSON.fromJson(Files.readString(file), Progress.class) : new Progress();
                if (progress == null) progress = new Progress();
                if (progress.players == null) progress.players = new TreeMap<>();
                if (progress.teams == null) progress.teams = new TreeMap<>();
                if (progress.migrated == null) progress.migrated = new TreeSet<>();
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot read quest progress " + file, e);
            }
            loadedFrom = file;
        }
        return progress;
    }

    private static void save() {
        try {
            Files.createDirectories(loadedFrom.getParent());
            Path temp = loadedFrom.resolveSibling("progress.json.tmp");
            Files.writeString(temp, GSON.toJson(progress));
            Files.move(temp, loadedFrom, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot save quest progress " + loadedFrom, e);
        }
    }
}

/*
 * Imports party files from the world's ftbteams/party directory into the team ledger and records
 * the outcome through legacyMigration. Teams are added to a Gson-made copy of the live ledger: one
 * group per party whose id is new to both the ledger and the quest API and none of whose members
 * already belong to a team. The copy is validated before its teams map replaces the live one. A
 * second pass then reports each party id that has a group, with its member UUIDs, to QuestAPI.
 * Parties with occupied members are skipped and logged as conflicts, and any exception aborts the
 * run as an IllegalStateException.
 */
package com.chad.tensurateams.migration;

import com.chad.tensuraquests.api.QuestAPI;
import com.chad.tensurateams.TensuraTeams;
import com.chad.tensurateams.model.TeamLedger;
import com.chad.tensurateams.server.TeamSavedData;
import com.google.gson.Gson;
import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/** One-time conservative FTB Teams importer; originals are never removed. */
public final class LegacyTeamImporter {
    private LegacyTeamImporter() {}

    public static void migrate(MinecraftServer server, TeamSavedData data) {
        // Returns at once when TeamSavedData reports that an import has already happened.
        if (data.legacyTeamsImported()) return;
        try {
            // Resolved to its real path so the later startsWith checks compare real paths on both
            // sides.
            Path root = server.getWorldPath(LevelResource.ROOT).toRealPath();
            Path partyDir = root.resolve("ftbteams/party");
            if (!Files.exists(partyDir)) { data.legacyMigration(true, "No legacy persistent teams."); return; }
            // Rejects a linked directory or one whose real location lies outside the world root.
            if (Files.isSymbolicLink(partyDir) || !partyDir.toRealPath().startsWith(root)) {
                throw new IOException("Legacy team directory escapes the world");
            }
            List<Path> files;
            try (var stream = Files.list(partyDir)) {
                // Sorting fixes the processing order, which decides who keeps a contested member
                // and which team gets a numbered name.
                files = stream.filter(path -> path.getFileName().toString().endsWith(".snbt")).sorted().toList();
            }
            if (files.size() > 16_384) throw new IOException("Legacy team file count exceeds 16384");
            TeamLedger live = data.ledger();
            Gson gson = new Gson();
            // JSON round trip gives a separate copy. Every failure before the teams map is swapped
            // in leaves the live ledger unchanged.
            TeamLedger working = gson.fromJson(gson.toJson(live), TeamLedger.class);
            working.validate();
            List<String> conflicts = new ArrayList<>();
            int imported = 0;
            for (Path file : files) {
                CompoundTag tag = LegacySnbt.read(file, 2_000_000);
                if (!tag.getString("type").equals("party")) throw new IOException("Unexpected legacy team type in " + file.getFileName());
                UUID legacyId = UUID.fromString(tag.getString("id"));
                String id = legacyId.toString();
                // Already-known parties are skipped silently, so a repeat run neither adds them
                // again nor counts them as conflicts.
                if (working.teams.containsKey(id) || QuestAPI.hasMigratedPersistentTeamIdentity(server, legacyId)) continue;

                CompoundTag ranks = tag.getCompound("ranks");
                CompoundTag properties = tag.getCompound("properties");
                String owner = tag.getString("owner");
                // A blank owner field falls back to the first key found in ranks whose rank is
                // "owner".
                if (owner.isBlank()) owner = ranks.getAllKeys().stream().filter(key -> ranks.getString(key).equals("owner")).findFirst()
                        .orElseThrow(() -> new IOException("Legacy team has no owner"));
                String ownerUuid = UUID.fromString(owner).toString();
                Map<String, String> memberRanks = new LinkedHashMap<>();
                // Inserted first so the owner is always part of the roster, even without an entry
                // in ranks.
                memberRanks.put(ownerUuid, "owner");
                // Only owner, officer and member ranks are imported; keys with any other rank
                // string are dropped.
                for (String key : ranks.getAllKeys()) if (Set.of("owner", "officer", "member").contains(ranks.getString(key))) {
                    memberRanks.put(UUID.fromString(key).toString(), ranks.getString(key));
                }
                if (memberRanks.size() > 256) throw new IOException("Legacy roster exceeds native safety limit of 256");
                // Checked against the working copy, so a player listed in two parties joins only
                // the first in file order, and the second is logged as a conflict.
                List<String> occupied = memberRanks.keySet().stream().filter(player -> working.groupOf(false, player) != null).toList();
                if (!occupied.isEmpty()) { conflicts.add(id + ": " + occupied.size() + " member(s) already belong to native teams"); continue; }

                String displayName = name(properties.getString("ftbteams:display_name"), id, working);
                TeamLedger.Group group = new TeamLedger.Group(id, displayName, ownerUuid, playerName(root, server, ownerUuid));
                for (var entry : memberRanks.entrySet()) {
                    TeamLedger.Member member = new TeamLedger.Member(playerName(root, server, entry.getKey()));
                    // Officers get both invite and kick rights; owner and member entries get
                    // neither flag.
                    member.invite = member.kick = entry.getValue().equals("officer");
                    group.members.put(entry.getKey(), member);
                }
                working.teams.put(id, group);
                imported++;
            }
            working.validate();
            live.teams = working.teams;
            // Files are read again for their ids, and every id that now has a group in the ledger
            // is passed on, including groups that already existed.
            for (Path file : files) {
                String id = LegacySnbt.read(file, 2_000_000).getString("id");
                TeamLedger.Group group = live.teams.get(id);
                if (group == null) continue;
                QuestAPI.migratePersistentTeamIdentity(server, UUID.fromString(id), group.members.keySet().stream().map(UUID::fromString).toList());
            }
            String summary = "Imported " + imported + " legacy team(s); " + conflicts.size() + " unresolved membership conflict(s).";
            // Success is reported only when no party was left unresolved.
            data.legacyMigration(conflicts.isEmpty(), summary);
            TensuraTeams.LOG.info("{} Original FTB files are untouched.", summary);
            for (String conflict : conflicts) TensuraTeams.LOG.warn("Legacy team migration retained for administrator review: {}", conflict);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot safely migrate legacy team data; originals are untouched.", e);
        }
    }

    /**
     * Prefers a nonblank player_name of at most 64 characters from the legacy player file, then
     * the server profile cache. The last fallback is "Player " plus the first eight UUID
     * characters, e.g. "Player 1a2b3c4d".
     */
    private static String playerName(Path root, MinecraftServer server, String uuid) throws IOException {
        Path playerFile = root.resolve("ftbteams/player").resolve(uuid + ".snbt");
        if (Files.exists(playerFile)) {
            // The player file must resolve to a real path under the world root.
            if (!playerFile.toRealPath().startsWith(root)) throw new IOException("Legacy player file escapes the world");
            String name = LegacySnbt.read(playerFile, 2_000_000).getString("player_name");
            if (!name.isBlank() && name.length() <= 64) return name;
        }
        var cached = server.getProfileCache() == null ? Optional.<GameProfile>empty()
                : server.getProfileCache().get(UUID.fromString(uuid));
        return cached.map(GameProfile::getName).orElse("Player " + uuid.substring(0, 8));
    }

    private static String name(String raw, String legacyId, TeamLedger ledger) {
        // Drops § formatting pairs and control characters, then trims.
        String base = raw.replaceAll("§.", "").replaceAll("[\\p{Cntrl}]", "").strip();
        // An empty or one-character name becomes "Legacy team " plus the first eight characters of
        // the id.
        if (base.length() < 2) base = "Legacy team " + legacyId.substring(0, 8);
        if (base.length() > 40) base = base.substring(0, 40).strip();
        String candidate = base;
        int suffix = 1;
        Set<String> used = new HashSet<>();
        ledger.teams.values().forEach(group -> used.add(group.name.toLowerCase(Locale.ROOT)));
        // Compares case-insensitively against every team name, including teams added earlier in
        // this run. If "Guild" is taken this yields "Guild 2", then "Guild 3", with the base
        // shortened so the name stays within 40 characters.
        while (used.contains(candidate.toLowerCase(Locale.ROOT))) {
            String label = " " + (++suffix);
            candidate = base.substring(0, Math.min(base.length(), 40 - label.length())) + label;
        }
        return TeamLedger.title(candidate);
    }
}

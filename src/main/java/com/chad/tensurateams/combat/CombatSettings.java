/*
 * Holds the team-combat and duel settings read from a JSON file in the config directory. load
 * creates the file from DEFAULTS when it is missing, then reads and validates it. Only after
 * validation does it replace the shared values that get returns, so defaults apply until a load
 * succeeds.
 */
package com.chad.tensurateams.combat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

/** Strict team-combat configuration; invalid values make loading fail. */
public final class CombatSettings {
    public enum ShareMode { SHARE_FULL, SPLIT }

    public record Values(boolean epSharing, ShareMode epMode, double epRadius,
                         int maxRecipients, boolean perRecipientDecay,
                         boolean killerOnlySoulPoints, boolean requireRecentDamage,
                         int recentDamageTicks, boolean sharePlayerKills, boolean actionbarFeedback,
                         double arenaSide, int outsideGraceTicks, int inviteTicks) {}

    public static final Values DEFAULTS = new Values(true, ShareMode.SHARE_FULL, 48.0, 0, true,
            true, false, 200, false, true, 64.0D, 100, 600);
    /**
     * Replaced only after validation passes, so a failed load leaves the previous values in place.
     */
    private static Values values = DEFAULTS;
    private CombatSettings() {}
    public static Values get() { return values; }

    /**
     * Only the share mode and the numeric ranges are checked, and booleans are accepted as read;
     * the argument is returned so the call can wrap the parse.
     */
    public static Values validate(Values value) {
        if (value == null || value.epMode() == null) throw new IllegalArgumentException("Missing combat settings or EP sharing mode");
        if (!Double.isFinite(value.epRadius()) || value.epRadius() < 0 || value.epRadius() > 1024)
            throw new IllegalArgumentException("EP radius must be between 0 and 1024 blocks");
        if (value.maxRecipients() < 0 || value.maxRecipients() > 256)
            throw new IllegalArgumentException("EP recipient limit must be between 0 and 256");
        if (value.recentDamageTicks() < 10 || value.recentDamageTicks() > 6000)
            throw new IllegalArgumentException("Recent damage window must be between 10 and 6000 ticks");
        if (!Double.isFinite(value.arenaSide()) || value.arenaSide() < 16 || value.arenaSide() > 256)
            throw new IllegalArgumentException("Duel arena side must be between 16 and 256 blocks");
        if (value.outsideGraceTicks() < 20 || value.outsideGraceTicks() > 600)
            throw new IllegalArgumentException("Duel boundary grace must be between 20 and 600 ticks");
        if (value.inviteTicks() < 100 || value.inviteTicks() > 2400)
            throw new IllegalArgumentException("Duel invitation expiry must be between 100 and 2400 ticks");
        return value;
    }

    public static void load() {
        Path path = FMLPaths.CONFIGDIR.get().resolve("tensura_teams/combat.json");
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        try {
            // A first run writes the defaults with pretty printing, then reads the file back like
            // any existing one.
            if (!Files.exists(path)) { Files.createDirectories(path.getParent());
                Files.writeString(path, gson.toJson(DEFAULTS), StandardCharsets.UTF_8); }
            // Files over 16,000 bytes are rejected before they are read.
            if (Files.size(path) > 16_000) throw new IllegalArgumentException("Combat config exceeds 16 KB");
            // An empty file makes Gson return null, which validate rejects as missing settings.
            values = validate(gson.fromJson(Files.readString(path, StandardCharsets.UTF_8), Values.class));
        } catch (Exception error) {
            // Every failure, including a range error from validate, surfaces as an
            // IllegalStateException naming the path and keeping the cause.
            throw new IllegalStateException("Cannot load " + path + ": " + error.getMessage(), error);
        }
    }
}

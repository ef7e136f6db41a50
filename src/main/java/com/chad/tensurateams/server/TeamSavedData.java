/*
 * Keeps the team ledger and the legacy-migration flag and status as world saved data under one
 * storage key. get returns the stored instance or creates it, and load restores the ledger from
 * gzip-compressed UTF-8 JSON and validates it. save reverses that path, and both directions cap
 * the uncompressed JSON at 16,000,000 bytes.
 */
package com.chad.tensurateams.server;

import com.chad.tensurateams.model.TeamLedger;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class TeamSavedData extends SavedData {
    private static final Gson JSON = new Gson();
    private TeamLedger ledger = new TeamLedger();
    private boolean legacyTeamsImported;
    private String legacyMigrationStatus = "Pending legacy team check.";

    public TeamLedger ledger() { return ledger; }
    public boolean legacyTeamsImported() { return legacyTeamsImported; }
    public String legacyMigrationStatus() { return legacyMigrationStatus; }
    /**
     * Marks the data dirty so the new flag and status are written on the next save.
     */
    public void legacyMigration(boolean imported, String status) {
        legacyTeamsImported = imported;
        legacyMigrationStatus = status;
        setDirty();
    }

    /**
     * The lookup always uses the overworld's storage, so every dimension shares one instance;
     * missing data comes from the constructor and existing data from load.
     */
    public static TeamSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage()
            .computeIfAbsent(new Factory<>(TeamSavedData::new, TeamSavedData::load), "tensura_teams");
    }

    private static TeamSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        TeamSavedData state = new TeamSavedData();
        state.legacyTeamsImported = tag.getBoolean("legacyTeamsImported");
        if (tag.contains("legacyMigrationStatus")) state.legacyMigrationStatus = tag.getString("legacyMigrationStatus");
        // Without groups, the ledger stays empty while both migration fields are still read.
        if (!tag.contains("groups")) return state;
        try (GZIPInputStream input = new GZIPInputStream(new ByteArrayInputStream(tag.getByteArray("groups")))) {
            // One byte past the cap is requested, so a result of 16,000,001 bytes shows the JSON
            // exceeded the limit.
            byte[] encoded = input.readNBytes(16000000 + 1);
            if (encoded.length > 16000000) throw new IOException("Team ledger exceeds 16 MB");
            state.ledger = JSON.fromJson(new String(encoded, StandardCharsets.UTF_8), TeamLedger.class);
            state.ledger.validate();
            return state;
        } catch (Exception failure) {
            throw new IllegalStateException("Cannot read saved Tensura teams; preserve the save and restore its backup.", failure);
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        byte[] encoded = JSON.toJson(ledger).getBytes(StandardCharsets.UTF_8);
        // The same limit as load is checked before compression, so anything saved can be read
        // back.
        if (encoded.length > 16000000) throw new IllegalStateException("Team ledger exceeds 16 MB");
        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream();
             GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(encoded);
            // finish writes the gzip trailer before toByteArray; without it the stored bytes would
            // be incomplete.
            gzip.finish();
            // Schema 2 is written, but load does not read it.
            tag.putInt("schema", 2);
            tag.putByteArray("groups", bytes.toByteArray());
            tag.putBoolean("legacyTeamsImported", legacyTeamsImported);
            tag.putString("legacyMigrationStatus", legacyMigrationStatus);
            return tag;
        } catch (IOException failure) {
            throw new IllegalStateException(failure);
        }
    }
}

package com.chad.tensurateams.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import net.neoforged.fml.loading.FMLPaths;

public final class TeamsConfig {
    public static TeamsConfig CURRENT = new TeamsConfig();
    public int maxTeamMembers = 64;
    public int maxPartyMembers = 8;
    public int inviteLifetimeTicks = 1200;

    public static void load() {
        Path path = FMLPaths.CONFIGDIR.get().resolve("tensura_teams/groups.json");
        Gson json = new GsonBuilder().setPrettyPrinting().create();
        try {
            Files.createDirectories(path.getParent());
            if (Files.exists(path)) {
                if (Files.size(path) > 16_000) throw new IllegalArgumentException("Group settings exceed 16 KB");
                CURRENT = json.fromJson(Files.readString(path), TeamsConfig.class);
            } else Files.writeString(path, json.toJson(CURRENT) + "\n",
                StandardCharsets.UTF_8, StandardOpenOption.CREATE_NEW);
            if (CURRENT == null || CURRENT.maxTeamMembers < 2 || CURRENT.maxTeamMembers > 256
                || CURRENT.maxPartyMembers < 2 || CURRENT.maxPartyMembers > 32
                || CURRENT.inviteLifetimeTicks < 100 || CURRENT.inviteLifetimeTicks > 72_000)
                throw new IllegalArgumentException("Invalid group limits; teams 2..256, parties 2..32, invites 100..72000 ticks.");
        } catch (Exception exception) {
            throw new IllegalStateException("Cannot load " + path, exception);
        }
    }
}

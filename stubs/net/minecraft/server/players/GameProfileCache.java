// Stand-in for Minecraft's net.minecraft.server.players.GameProfileCache: names of players who have joined, kept in usercache.json.
package net.minecraft.server.players;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class GameProfileCache {
    private final Path file;
    private final Map<UUID, GameProfile> byId = new LinkedHashMap<>();

    public GameProfileCache(Path file) {
        this.file = file;
        if (Files.exists(file)) {
            try {
                for (JsonElement element : JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonArray()) {
                    JsonObject entry = element.getAsJsonObject();
                    UUID id = UUID.fromString(entry.get("uuid").getAsString());
                    byId.put(id, new GameProfile(id, entry.get("name").getAsString()));
                }
            } catch (IOException | RuntimeException ignored) {
                byId.clear(); // like the game: an unreadable cache starts empty
            }
        }
    }

    public void add(GameProfile profile) {
        byId.remove(profile.getId());
        byId.put(profile.getId(), profile);
        save();
    }

    public Optional<GameProfile> get(UUID id) { return Optional.ofNullable(byId.get(id)); }
    /**
     * Only cached names are found here; Minecraft's cache also asks the profile repository for a
     * name it lacks.
     */
    public Optional<GameProfile> get(String name) {
        return byId.values().stream().filter(profile -> profile.getName().toLowerCase(Locale.ROOT).equals(name.toLowerCase(Locale.ROOT))).findFirst();
    }

    public void save() {
        JsonArray array = new JsonArray();
        byId.values().forEach(profile -> {
            JsonObject entry = new JsonObject();
            entry.addProperty("name", profile.getName());
            entry.addProperty("uuid", profile.getId().toString());
            array.add(entry);
        });
        try {
            Files.writeString(file, new Gson().toJson(array), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Minecraft ignores a failed write here; this stub throws.
            throw new UncheckedIOException(e);
        }
    }
}

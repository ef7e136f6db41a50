// Stand-in for Minecraft's net.minecraft.world.level.storage.DimensionDataStorage: SavedData cached by name, read from and written to data/NAME.dat.
package net.minecraft.world.level.storage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DimensionDataStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger(DimensionDataStorage.class);
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Path dataFolder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    private Path getDataFile(String name) { return dataFolder.resolve(name + ".dat"); }

    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data != null) return data;
        T created = factory.constructor().get();
        set(name, created);
        return created;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null && !cache.containsKey(name)) {
            data = readSavedData(factory, name);
            cache.put(name, data);
        }
        return (T) data;
    }

    private <T extends SavedData> T readSavedData(SavedData.Factory<T> factory, String name) {
        try {
            Path file = getDataFile(name);
            // Reads the tag as stored, with no data-version upgrade, where Minecraft first runs it
            // through its data fixer.
            if (Files.exists(file)) return factory.deserializer().apply(NbtIo.read(file).getCompound("data"), registries);
        } catch (Exception exception) {
            LOGGER.error("Error loading saved data: {}", name, exception);
        }
        return null;
    }

    public void set(String name, SavedData data) { cache.put(name, data); }

    /** Writes every dirty SavedData to its file. */
    public void save() {
        cache.forEach((name, data) -> { if (data != null) data.save(getDataFile(name), registries); });
    }
}

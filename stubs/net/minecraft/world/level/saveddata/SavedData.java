// Stand-in for Minecraft's net.minecraft.world.level.saveddata.SavedData: world data written as NBT when dirty.
package net.minecraft.world.level.saveddata;

import java.nio.file.Path;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

public abstract class SavedData {
    public static final int DATA_VERSION = 3955;
    private boolean dirty;

    public abstract CompoundTag save(CompoundTag tag, HolderLookup.Provider registries);

    public void setDirty() { setDirty(true); }
    public void setDirty(boolean dirty) { this.dirty = dirty; }
    public boolean isDirty() { return dirty; }

    /** Writes {data: ..., DataVersion: ...} to the file when dirty, then clears the flag. */
    public void save(Path file, HolderLookup.Provider registries) {
        if (!isDirty()) return;
        CompoundTag root = new CompoundTag();
        root.put("data", save(new CompoundTag(), registries));
        root.putInt("DataVersion", DATA_VERSION);
        try {
            java.nio.file.Files.createDirectories(file.getParent());
            NbtIo.write(root, file);
        } catch (java.io.IOException e) {
            // Throws here and leaves the dirty flag set, unlike Minecraft, which logs the
            // IOException and still clears the flag.
            throw new java.io.UncheckedIOException("Could not save data " + file, e);
        }
        setDirty(false);
    }

    public record Factory<T extends SavedData>(Supplier<T> constructor, BiFunction<CompoundTag, HolderLookup.Provider, T> deserializer) {}
}

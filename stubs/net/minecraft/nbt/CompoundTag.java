// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag: named tags with Minecraft's lenient getters.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class CompoundTag implements Tag {
    /**
     * Keys keep insertion order here, so write and toString follow it. Minecraft's compound keeps
     * them in a HashMap, and its toString sorts the keys.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {}

    public Set<String> getAllKeys() { return tags.keySet(); }
    public boolean contains(String key) { return tags.containsKey(key); }
    public Tag put(String key, Tag tag) {
        if (tag == null) throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        return tags.put(key, tag);
    }

    public void putInt(String key, int value) { put(key, IntTag.valueOf(value)); }
    public void putString(String key, String value) { put(key, StringTag.valueOf(value)); }
    public void putBoolean(String key, boolean value) { put(key, ByteTag.valueOf(value)); }
    public void putByteArray(String key, byte[] value) { put(key, new ByteArrayTag(value)); }

    public boolean getBoolean(String key) { return tags.get(key) instanceof NumericTag tag && tag.getAsByte() != 0; }
    public String getString(String key) { return tags.get(key) instanceof StringTag tag ? tag.getAsString() : ""; }
    public byte[] getByteArray(String key) { return tags.get(key) instanceof ByteArrayTag tag ? tag.getAsByteArray() : new byte[0]; }
    public CompoundTag getCompound(String key) { return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag(); }

    @Override public byte getId() { return TAG_COMPOUND; }
    @Override public String getAsString() { return toString(); }
    @Override public void write(DataOutput output) throws IOException {
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            output.writeByte(entry.getValue().getId());
            output.writeUTF(entry.getKey());
            entry.getValue().write(output);
        }
        output.writeByte(TAG_END);
    }
    @Override public String toString() {
        StringBuilder out = new StringBuilder("{");
        tags.forEach((key, tag) -> out.append(out.length() == 1 ? "" : ",")
                .append(key.matches("[A-Za-z0-9._+-]+") ? key : StringTag.valueOf(key).toString()).append(':').append(tag));
        return out.append('}').toString();
    }
    @Override public boolean equals(Object other) { return other instanceof CompoundTag tag && tag.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
}

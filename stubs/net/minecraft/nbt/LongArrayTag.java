// Stand-in for Minecraft's net.minecraft.nbt.LongArrayTag: a long array value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class LongArrayTag implements Tag {
    private final long[] data;

    public LongArrayTag(long[] data) { this.data = data; }

    public long[] getAsLongArray() { return data; }

    @Override public byte getId() { return TAG_LONG_ARRAY; }
    @Override public String getAsString() { return toString(); }
    @Override public void write(DataOutput output) throws IOException {
        output.writeInt(data.length);
        for (long value : data) output.writeLong(value);
    }
    @Override public String toString() {
        StringBuilder out = new StringBuilder("[L;");
        for (int i = 0; i < data.length; i++) out.append(i == 0 ? "" : ",").append(data[i]).append('L');
        return out.append(']').toString();
    }
    @Override public boolean equals(Object other) { return other instanceof LongArrayTag tag && Arrays.equals(tag.data, data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
}

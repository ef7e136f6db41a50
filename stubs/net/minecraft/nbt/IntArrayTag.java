// Stand-in for Minecraft's net.minecraft.nbt.IntArrayTag: an int array value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * Unlike Minecraft's, which holds IntTag elements as a collection, this stub only exposes the
 * whole array.
 */
public final class IntArrayTag implements Tag {
    private final int[] data;

    public IntArrayTag(int[] data) { this.data = data; }

    public int[] getAsIntArray() { return data; }

    @Override public byte getId() { return TAG_INT_ARRAY; }
    @Override public String getAsString() { return toString(); }
    @Override public void write(DataOutput output) throws IOException {
        output.writeInt(data.length);
        for (int value : data) output.writeInt(value);
    }
    @Override public String toString() {
        StringBuilder out = new StringBuilder("[I;");
        for (int i = 0; i < data.length; i++) out.append(i == 0 ? "" : ",").append(data[i]);
        return out.append(']').toString();
    }
    @Override public boolean equals(Object other) { return other instanceof IntArrayTag tag && Arrays.equals(tag.data, data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
}

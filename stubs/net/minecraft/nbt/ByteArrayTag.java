// Stand-in for Minecraft's net.minecraft.nbt.ByteArrayTag: a byte array value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * Unlike Minecraft's, which holds ByteTag elements as a collection, this stub only exposes the
 * whole array.
 */
public final class ByteArrayTag implements Tag {
    private final byte[] data;

    public ByteArrayTag(byte[] data) { this.data = data; }

    public byte[] getAsByteArray() { return data; }

    @Override public byte getId() { return TAG_BYTE_ARRAY; }
    @Override public String getAsString() { return toString(); }
    @Override public void write(DataOutput output) throws IOException { output.writeInt(data.length); output.write(data); }
    @Override public String toString() {
        StringBuilder out = new StringBuilder("[B;");
        for (int i = 0; i < data.length; i++) out.append(i == 0 ? "" : ",").append(data[i]).append('B');
        return out.append(']').toString();
    }
    @Override public boolean equals(Object other) { return other instanceof ByteArrayTag tag && Arrays.equals(tag.data, data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
}

// Stand-in for Minecraft's net.minecraft.nbt.StringTag: a string value (modified UTF-8 on disk, as in Minecraft).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class StringTag implements Tag {
    private final String data;

    private StringTag(String data) { this.data = java.util.Objects.requireNonNull(data, "Null string not allowed"); }

    public static StringTag valueOf(String data) { return new StringTag(data); }

    @Override public byte getId() { return TAG_STRING; }
    @Override public String getAsString() { return data; }
    @Override public void write(DataOutput output) throws IOException { output.writeUTF(data); }
    /**
     * Always quotes with double quotes in this stub; Minecraft quotes with single quotes when the
     * first quote inside the text is a double quote.
     */
    @Override public String toString() { return '"' + data.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; }
    @Override public boolean equals(Object other) { return other instanceof StringTag tag && tag.data.equals(data); }
    @Override public int hashCode() { return data.hashCode(); }
}

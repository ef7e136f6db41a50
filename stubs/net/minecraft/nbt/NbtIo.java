// Stand-in for Minecraft's net.minecraft.nbt.NbtIo: the binary NBT format (a named root compound) to and from files.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class NbtIo {
    private NbtIo() {}

    public static void write(CompoundTag tag, Path path) throws IOException {
        // Creates any missing parent folders first in this stub; Minecraft's file write opens the
        // path directly and fails when the folder is missing.
        if (path.getParent() != null) Files.createDirectories(path.getParent());
        try (DataOutputStream output = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(path)))) {
            write(tag, output);
        }
    }

    public static CompoundTag read(Path path) throws IOException {
        if (!Files.exists(path)) return null;
        try (DataInputStream input = new DataInputStream(new BufferedInputStream(Files.newInputStream(path)))) {
            return read(input);
        }
    }

    public static void write(CompoundTag tag, DataOutput output) throws IOException {
        output.writeByte(Tag.TAG_COMPOUND);
        output.writeUTF("");
        tag.write(output);
    }

    public static CompoundTag read(DataInput input) throws IOException {
        byte type = input.readByte();
        if (type != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag");
        input.readUTF();
        return (CompoundTag) readPayload(type, input, 0);
    }

    private static Tag readPayload(byte type, DataInput input, int depth) throws IOException {
        // Only this depth limit is checked; Minecraft's reader also counts the bytes it reads
        // against a quota.
        if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
        switch (type) {
            case Tag.TAG_BYTE: return ByteTag.valueOf(input.readByte());
            case Tag.TAG_SHORT: return ShortTag.valueOf(input.readShort());
            case Tag.TAG_INT: return IntTag.valueOf(input.readInt());
            case Tag.TAG_LONG: return LongTag.valueOf(input.readLong());
            case Tag.TAG_FLOAT: return FloatTag.valueOf(input.readFloat());
            case Tag.TAG_DOUBLE: return DoubleTag.valueOf(input.readDouble());
            case Tag.TAG_STRING: return StringTag.valueOf(input.readUTF());
            case Tag.TAG_BYTE_ARRAY: {
                byte[] data = new byte[length(input)];
                input.readFully(data);
                return new ByteArrayTag(data);
            }
            case Tag.TAG_INT_ARRAY: {
                int[] data = new int[length(input)];
                for (int i = 0; i < data.length; i++) data[i] = input.readInt();
                return new IntArrayTag(data);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] data = new long[length(input)];
                for (int i = 0; i < data.length; i++) data[i] = input.readLong();
                return new LongArrayTag(data);
            }
            case Tag.TAG_LIST: {
                byte element = input.readByte();
                int size = length(input);
                if (element == Tag.TAG_END && size > 0) throw new IOException("Missing type on ListTag");
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) list.add(readPayload(element, input, depth + 1));
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                for (byte next; (next = input.readByte()) != Tag.TAG_END; ) {
                    String key = input.readUTF();
                    compound.put(key, readPayload(next, input, depth + 1));
                }
                return compound;
            }
            default: throw new IOException("Invalid tag id: " + type);
        }
    }

    private static int length(DataInput input) throws IOException {
        int length = input.readInt();
        // Rejects lengths above 64 MiB in this stub, where a negative or oversized length fails as
        // IOException. Minecraft has no such fixed cap and limits sizes through its byte quota.
        if (length < 0 || length > 64 * 1024 * 1024) throw new IOException("Invalid NBT length " + length);
        return length;
    }
}

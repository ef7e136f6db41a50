// Stand-in for Minecraft's net.minecraft.network.RegistryFriendlyByteBuf: a growable byte buffer with Minecraft's
// encodings (VarInt lengths, UTF-8 strings with their length limits, booleans, byte arrays).
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class RegistryFriendlyByteBuf {
    private byte[] bytes = new byte[64];
    private int readerIndex;
    private int writerIndex;

    public RegistryFriendlyByteBuf() {}

    public int readableBytes() { return writerIndex - readerIndex; }

    public RegistryFriendlyByteBuf copy() {
        RegistryFriendlyByteBuf copy = new RegistryFriendlyByteBuf();
        copy.bytes = Arrays.copyOfRange(bytes, readerIndex, Math.max(writerIndex, readerIndex + 1));
        copy.writerIndex = writerIndex - readerIndex;
        return copy;
    }

    private void writeByte(int value) {
        if (writerIndex == bytes.length) bytes = Arrays.copyOf(bytes, bytes.length * 2);
        bytes[writerIndex++] = (byte) value;
    }

    private byte readByte() {
        if (readerIndex >= writerIndex)
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(1) exceeds writerIndex(" + writerIndex + ")");
        return bytes[readerIndex++];
    }

    private void writeBytes(byte[] data) { for (byte value : data) writeByte(value); }

    private byte[] readBytes(int length) {
        if (length > readableBytes())
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + length + ") exceeds writerIndex(" + writerIndex + ")");
        byte[] data = Arrays.copyOfRange(bytes, readerIndex, readerIndex + length);
        readerIndex += length;
        return data;
    }

    private RegistryFriendlyByteBuf writeVarInt(int value) {
        while ((value & -128) != 0) {
            writeByte(value & 127 | 128);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    private int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte next = readByte();
            value |= (next & 127) << shift;
            if ((next & 128) == 0) return value;
        }
    }

    public RegistryFriendlyByteBuf writeBoolean(boolean value) {
        writeByte(value ? 1 : 0);
        return this;
    }

    public boolean readBoolean() { return readByte() != 0; }

    public RegistryFriendlyByteBuf writeByteArray(byte[] data) {
        writeVarInt(data.length);
        writeBytes(data);
        return this;
    }

    /**
     * Errors here are IllegalStateException, where Minecraft throws Netty's DecoderException. Code
     * that catches DecoderException won't see them in this stub, though both are
     * RuntimeExceptions.
     */
    public byte[] readByteArray(int maxLength) {
        int length = readVarInt();
        if (length > maxLength) throw new IllegalStateException("ByteArray with size " + length + " is bigger than allowed " + maxLength);
        if (length < 0) throw new IllegalStateException("ByteArray with negative size " + length);
        return readBytes(length);
    }

    /**
     * Oversized strings fail with IllegalArgumentException here, where Minecraft throws Netty's
     * EncoderException. readUtf likewise throws IllegalStateException in place of
     * DecoderException.
     */
    public RegistryFriendlyByteBuf writeUtf(String value, int maxLength) {
        if (value.length() > maxLength)
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        byte[] data = value.getBytes(StandardCharsets.UTF_8);
        int maxBytes = maxLength * 3;
        if (data.length > maxBytes)
            throw new IllegalArgumentException("String too big (was " + data.length + " bytes encoded, max " + maxBytes + ")");
        writeVarInt(data.length);
        writeBytes(data);
        return this;
    }

    public String readUtf(int maxLength) {
        int maxBytes = maxLength * 3;
        int length = readVarInt();
        if (length > maxBytes)
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxBytes + ")");
        if (length < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        String value = new String(readBytes(length), StandardCharsets.UTF_8);
        if (value.length() > maxLength)
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + value.length() + " > " + maxLength + ")");
        return value;
    }
}

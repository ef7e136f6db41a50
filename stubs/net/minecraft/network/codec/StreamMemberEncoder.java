// Stand-in for Minecraft's net.minecraft.network.codec.StreamMemberEncoder: writes a value (value first) to a buffer.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buffer);
}

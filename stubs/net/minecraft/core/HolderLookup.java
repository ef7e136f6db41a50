// Stand-in for Minecraft's net.minecraft.core.HolderLookup: only the Provider type that saved data passes along.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {}
}

// Stand-in for Minecraft's net.minecraft.tags.TagKey: the name of a tag of registry entries.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

/**
 * Unlike Minecraft's, these keys carry no registry, so location alone decides equality.
 */
public record TagKey<T>(ResourceLocation location) {
    public static <T> TagKey<T> create(ResourceLocation location) { return new TagKey<>(location); }

    @Override public boolean equals(Object o) { return o instanceof TagKey<?> other && other.location.toString().equals(location.toString()); }
    @Override public int hashCode() { return location.toString().hashCode(); }
    @Override public String toString() { return "TagKey[" + location + "]"; }
}

// Stand-in for Minecraft's net.minecraft.core.Registry: ids of registered values (a default id for unknown ones, as
// Minecraft's defaulted registries answer).
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<T, ResourceLocation> keys = new IdentityHashMap<>();
    private final ResourceLocation defaultKey;

    public Registry(ResourceLocation defaultKey) { this.defaultKey = defaultKey; }

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        synchronized (registry.keys) {
            if (registry.keys.containsValue(id)) throw new IllegalStateException("Duplicate registration " + id);
            registry.keys.put(value, id);
        }
        return value;
    }

    public ResourceLocation getKey(T value) {
        synchronized (keys) { return keys.getOrDefault(value, defaultKey); }
    }
}

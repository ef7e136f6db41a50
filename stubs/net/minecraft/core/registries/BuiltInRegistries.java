// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries: the entity type registry (default id
// minecraft:pig, as in Minecraft). Entity types are added with Registry.register.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

public final class BuiltInRegistries {
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(ResourceLocation.withDefaultNamespace("pig"));

    private BuiltInRegistries() {}
}

// Stand-in for NeoForge's net.neoforged.neoforge.common.Tags: the common tags Tensura Teams reads.
package net.neoforged.neoforge.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;

public final class Tags {
    private Tags() {}

    public static final class EntityTypes {
        public static final TagKey<EntityType<?>> BOSSES = TagKey.create(ResourceLocation.fromNamespaceAndPath("c", "bosses"));

        private EntityTypes() {}
    }
}

// Stand-in for Minecraft's net.minecraft.world.entity.EntityType: a registered kind of entity with its tags.
package net.minecraft.world.entity;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;

public final class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register(ResourceLocation.fromNamespaceAndPath("minecraft", "player"), Set.of());
    public static final EntityType<ItemEntity> ITEM = register(ResourceLocation.fromNamespaceAndPath("minecraft", "item"), Set.of());
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register(ResourceLocation.fromNamespaceAndPath("minecraft", "experience_orb"), Set.of());
    public static final EntityType<AbstractArrow> ARROW = register(ResourceLocation.fromNamespaceAndPath("minecraft", "arrow"), Set.of());

    private final Set<TagKey<EntityType<?>>> tags;

    private EntityType(Set<TagKey<EntityType<?>>> tags) { this.tags = Set.copyOf(tags); }

    /** Registers a new entity type under the id, in the given tags (as the game does when mods load). */
    public static <T extends Entity> EntityType<T> register(ResourceLocation id, Set<TagKey<EntityType<?>>> tags) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, id, new EntityType<T>(tags));
    }

    /**
     * Tags are fixed at registration in this stub; in the game they come from tag data bound to
     * the type's registry holder when data loads.
     */
    public boolean is(TagKey<EntityType<?>> tag) { return tags.contains(tag); }

    @Override public String toString() {
        ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return key == null ? "unregistered" : key.toString();
    }
}

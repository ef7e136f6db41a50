// Stand-in for Tensura's io.github.manasmods.tensura.util.SubordinateHelper: subordinate owners and allies.
package io.github.manasmods.tensura.util;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;

public final class SubordinateHelper {
    private static final Map<UUID, UUID> OWNERS = new ConcurrentHashMap<>();

    private SubordinateHelper() {
    }

    /** Makes {@code subordinate} serve {@code owner} (null frees it), as naming or taming a subordinate does. */
    public static void setSubordinateOwner(LivingEntity subordinate, UUID owner) {
        if (owner == null) OWNERS.remove(subordinate.getUUID());
        else OWNERS.put(subordinate.getUUID(), owner);
    }

    public static UUID getSubordinateOwnerUUID(LivingEntity entity) {
        UUID owner = OWNERS.get(entity.getUUID());
        return owner != null || !(entity instanceof OwnableEntity ownable) ? owner : ownable.getOwnerUUID();
    }

    /** The same entity, one the other's owner, or both serving the same owner. */
    public static boolean isAlly(LivingEntity entity, LivingEntity other) {
        if (entity == null || other == null) return false;
        if (entity == other) return true;
        UUID ownerA = getSubordinateOwnerUUID(entity), ownerB = getSubordinateOwnerUUID(other);
        return other.getUUID().equals(ownerA) || entity.getUUID().equals(ownerB)
                || ownerA != null && Objects.equals(ownerA, ownerB);
    }
}

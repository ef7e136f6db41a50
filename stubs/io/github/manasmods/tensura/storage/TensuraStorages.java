// Stand-in for Tensura's io.github.manasmods.tensura.storage.TensuraStorages: existence storage kept per entity UUID.
package io.github.manasmods.tensura.storage;

import io.github.manasmods.tensura.storage.ep.ExistenceStorage;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;

public final class TensuraStorages {
    private static final Map<UUID, ExistenceStorage> EXISTENCE = new ConcurrentHashMap<>();

    private TensuraStorages() {
    }

    public static IExistence getExistenceFrom(LivingEntity entity) {
        if (entity == null) return null;
        ExistenceStorage storage = EXISTENCE.computeIfAbsent(entity.getUUID(), id -> new ExistenceStorage(entity));
        storage.setOwner(entity);
        return storage;
    }
}

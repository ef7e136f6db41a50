// Stand-in for Minecraft's net.minecraft.world.entity.projectile.ProjectileDeflection: how a hit turns a projectile aside.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface ProjectileDeflection {
    ProjectileDeflection NONE = (projectile, entity) -> {};
    ProjectileDeflection REVERSE = (projectile, entity) -> projectile.setYRot(projectile.getYRot() + 180.0F);

    void deflect(Projectile projectile, Entity entity);
}

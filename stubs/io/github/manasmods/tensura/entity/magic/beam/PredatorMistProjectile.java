// Stand-in for Tensura's io.github.manasmods.tensura.entity.magic.beam.PredatorMistProjectile: the predator mist's
// hooks that Tensura Teams guards (combat/mixin/MixinPredationSafety). Plain: only devouring EP moves anything.
package io.github.manasmods.tensura.entity.magic.beam;

import io.github.manasmods.manascore.skill.api.EntityEvents;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class PredatorMistProjectile extends Projectile {
    public PredatorMistProjectile(EntityType<? extends PredatorMistProjectile> type, Level level) {
        super(type, level);
    }

    /** True when the mist takes the entity it touched; it never takes its own shooter. */
    public boolean hitEntity(Entity target, EntityEvents.ProjectileHitResult result) {
        return target != null && target != getOwner() && result != EntityEvents.ProjectileHitResult.PASS;
    }

    /** The attacker devours {@code amount} of the target's EP. */
    public void devourEP(LivingEntity target, LivingEntity attacker, float amount) {
        EnergyHelper.drainEnergy(target, attacker, amount, false, EnergyHelper.DrainType.EP, EnergyHelper.GainType.CURRENT);
    }

    public void devourAllSkills(LivingEntity target, LivingEntity attacker) {
    }

    public void devourRandomSkill(LivingEntity target, LivingEntity attacker, int amount) {
    }

    public void breakBlocks(Player owner, Vec3 position) {
    }

    public void consumeFluid(Player owner, Vec3 position) {
    }
}

// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity: health, status effects and the damage path with NeoForge's damage and death events.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private float health;
    protected boolean dead;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        setHealth(getMaxHealth());
    }

    /**
     * This is a fixed 20; the game reads the value from the max-health attribute.
     */
    public float getMaxHealth() { return 20.0F; }
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.clamp(health, 0.0F, getMaxHealth()); }
    public boolean isDeadOrDying() { return getHealth() <= 0; }
    @Override public boolean isAlive() { return !isRemoved() && getHealth() > 0; }

    /** The game's damage path: LivingIncomingDamageEvent (cancel = no damage), LivingDamageEvent.Pre (its new damage is applied), death at zero. */
    @Override public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide() || isRemoved() || isDeadOrDying()) return false;
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (incoming.isCanceled() || incoming.getAmount() <= 0) return false;
        actuallyHurt(source, incoming.getAmount());
        return true;
    }

    protected void actuallyHurt(DamageSource source, float amount) {
        LivingDamageEvent.Pre pre = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, amount));
        float damage = pre.getNewDamage();
        if (damage <= 0) return;
        setHealth(getHealth() - damage);
        if (isDeadOrDying()) die(source);
    }

    /** LivingDeathEvent first; when it is not cancelled the entity dies (a non-player leaves the level). */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
        // A non-player is discarded at once here; in the game a dead mob stays for about 20 ticks
        // of death animation before it is removed.
        if (!(this instanceof net.minecraft.world.entity.player.Player)) discard();
    }

    public void kill() { hurt(new DamageSource("genericKill"), Float.MAX_VALUE); }

    public boolean canAttack(LivingEntity target) { return target.isAlive() && target != this; }

    public Collection<MobEffectInstance> getActiveEffects() { return Collections.unmodifiableCollection(activeEffects.values()); }
    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect.value()); }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect.value()); }
    public boolean addEffect(MobEffectInstance effect) { return addEffect(effect, null); }
    public boolean addEffect(MobEffectInstance effect, Entity source) {
        MobEffectInstance existing = activeEffects.get(effect.getEffect().value());
        if (existing == null) { activeEffects.put(effect.getEffect().value(), effect); return true; }
        return existing.update(effect);
    }
    public void forceAddEffect(MobEffectInstance effect, Entity source) { activeEffects.put(effect.getEffect().value(), effect); }
    public boolean removeEffect(Holder<MobEffect> effect) { return activeEffects.remove(effect.value()) != null; }

    /** One game tick: burning and every effect count down; finished effects end. */
    @Override public void tick() {
        super.tick();
        for (Iterator<MobEffectInstance> it = activeEffects.values().iterator(); it.hasNext();) if (!it.next().tick()) it.remove();
    }
}

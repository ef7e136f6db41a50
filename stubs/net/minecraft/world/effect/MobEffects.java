// Stand-in for Minecraft's net.minecraft.world.effect.MobEffects: a few vanilla effects for the host to apply.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = register("slowness", MobEffectCategory.HARMFUL, 9154528);
    public static final Holder<MobEffect> POISON = register("poison", MobEffectCategory.HARMFUL, 8889187);
    public static final Holder<MobEffect> WITHER = register("wither", MobEffectCategory.HARMFUL, 7561558);
    public static final Holder<MobEffect> REGENERATION = register("regeneration", MobEffectCategory.BENEFICIAL, 13458603);

    private MobEffects() {}

    private static Holder<MobEffect> register(String id, MobEffectCategory category, int color) {
        // These are direct holders, not registry references as Minecraft registers them.
        return Holder.direct(new MobEffect(category, color).named(id));
    }
}

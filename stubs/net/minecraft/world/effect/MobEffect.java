// Stand-in for Minecraft's net.minecraft.world.effect.MobEffect: a kind of status effect with its category.
package net.minecraft.world.effect;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private String descriptionId = "effect.unregistered";

    public MobEffect(MobEffectCategory category, int color) { this.category = category; this.color = color; }

    public MobEffectCategory getCategory() { return category; }
    public String getDescriptionId() { return descriptionId; }
    MobEffect named(String id) { descriptionId = "effect.minecraft." + id; return this; }
}

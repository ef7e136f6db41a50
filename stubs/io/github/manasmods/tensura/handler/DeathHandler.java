// Stand-in for Tensura's io.github.manasmods.tensura.handler.DeathHandler: the EP payout of a kill.
// The host calls init() once, as Tensura does when it loads.
package io.github.manasmods.tensura.handler;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.architectury.event.EventResult;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public final class DeathHandler {
    /** Architectury's living-death event, fed by the game's (uncancelled) death event. */
    private static final Event<LivingDeath> LIVING_DEATH = EventFactory.createEventResult();
    private static boolean initialized;

    private DeathHandler() {
    }

    public interface LivingDeath {
        EventResult die(LivingEntity entity, DamageSource source);
    }

    public static void init() {
        if (initialized) return;
        initialized = true;
        // lambda$init$0
        NeoForge.EVENT_BUS.addListener((LivingDeathEvent event) -> LIVING_DEATH.invoker().die(event.getEntity(), event.getSource()));
        // lambda$init$1: the killer gains EP from the kill
        LIVING_DEATH.register((entity, source) -> {
            if (entity.level().isClientSide() || !(source.getEntity() instanceof LivingEntity attacker) || attacker == entity) {
                return EventResult.pass();
            }
            gainEPEntity(attacker, entity, EnergyHelper.getEPGain(entity, attacker, true));
            return EventResult.pass();
        });
    }

    /** Adds {@code amount} EP to the gainer, split like its magicules and aura; a Demon Lord seed also takes souls. */
    public static void gainEPEntity(LivingEntity gainer, LivingEntity dead, double amount) {
        IExistence existence = TensuraStorages.getExistenceFrom(gainer);
        if (existence == null || !(amount > 0.0)) return;
        double total = existence.getMaxMagicule() + existence.getMaxAura();
        double magicule = amount * (total > 0.0 ? existence.getMaxMagicule() / total : 0.5);
        double aura = amount - magicule;
        existence.setMaxMagicule(existence.getMaxMagicule() + magicule);
        existence.setMaxAura(existence.getMaxAura() + aura);
        existence.setMagicule(existence.getMagicule() + magicule);
        existence.setAura(existence.getAura() + aura);
        if (existence.isDemonLordSeed() && dead instanceof Player) {
            existence.setSoulPoints(existence.getSoulPoints() + 1000.0);
        } else if (existence.isDemonLordSeed()) {
            existence.setSoulPoints(existence.getSoulPoints() + 1.0);
        }
    }
}

// Stand-in for Tensura's io.github.manasmods.tensura.event.TensuraSkillEvents: the skill grief and plunder events.
package io.github.manasmods.tensura.event;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public final class TensuraSkillEvents {
    public static final Event<SkillGriefPre> SKILL_GRIEF_PRE = EventFactory.createEventResult();
    public static final Event<SkillPlunder> SKILL_PLUNDER = EventFactory.createEventResult();

    private TensuraSkillEvents() {
    }

    /** Before a skill edits terrain; {@code subject} is the acting entity, or null. */
    @FunctionalInterface
    public interface SkillGriefPre {
        EventResult griefPre(ManasSkillInstance skill, Level level, LivingEntity subject, int blockCount,
                int entityCount, double botaniumRequirement);
    }

    /** Before {@code user} steals from {@code target}. */
    @FunctionalInterface
    public interface SkillPlunder {
        EventResult plunder(LivingEntity user, LivingEntity target, boolean addToInventory, double reduction);
    }
}

/*
 * Plays duels end to end on one scripted session: hits that stop at 1 HP, decline and expiry,
 * eligibility refusals, and endings by leaving the square, the dimension or the server. It also
 * covers the lockout between duelists and outsiders for damage, containers and items, and the
 * restoration of pre-duel effects and fire. Skill, drain and spiritual-hit guards are called
 * through the mixin handlers, with SpellScope tracking the caster. The class keeps one session, so
 * each test joins players with names of its own.
 */
package com.chad.tensurateams.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.chad.tensurateams.combat.mixin.MixinEnergyPlunder;
import com.chad.tensurateams.combat.mixin.MixinSpiritualCombat;

import host.Session;

import io.github.manasmods.tensura.util.EnergyHelper.DrainType;
import io.github.manasmods.tensura.util.EnergyHelper.GainType;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DuelTest {
    /**
     * Alice and Bob join once for the class. The other tests join their own players.
     */
    @BeforeAll
    static void local() { Session.run("join Alice", "join Bob"); }

    @Test
    void duelToKnockout() {
        Session.run("Alice /duel challenge Bob", "Bob /duel accept", "Alice hit Bob 8");
        // The HUD outlines the duel square as a box 64 wide around the duelists.
        assertTrue(Session.run("hud").contains("lines: box (-31.50, 63.25, -31.50) to (32.50, 67.00, 32.50)"));
        String out = Session.run("Bob hit Alice 3", "Alice hit Bob 50", "tick 1");
        // Bob, already at 12 after the first hit of 8, takes only 11 of the 50, which stops him at
        // 1 HP and ends the duel. Alice's 3 lands in full.
        assertEquals(List.of("[hp Alice] 17.0/20.0 (-3.0)", "[hp Bob] 1.0/20.0 (-11.0)"), Kit.lines(out, "[hp"));
        assertTrue(out.contains("[to Bob] Duel ended: you reached 1 HP.") && out.contains("[to Alice] You won the duel."));
        // The outline disappears once the duel ends.
        assertFalse(Session.run("hud").contains("lines: box"));
    }

    @Test
    void declineAndExpiryTellBoth() {
        Session.run("join Cal", "join Dan", "Cal /duel challenge Dan");
        // Declining tells both players. The second challenge has not expired after 599 ticks.
        String out = Session.run("Dan /duel decline", "Cal /duel challenge Dan", "tick 599");
        assertTrue(out.contains("[to Cal] The duel invitation was declined or withdrawn.") && out.contains("[to Dan] The duel invitation was declined or withdrawn."));
        assertFalse(out.contains("expired"));
        // On the 600th tick it expires for both, so Dan's accept then finds nothing.
        out = Session.run("tick 1", "Dan /duel accept");
        assertTrue(out.contains("[to Cal] Duel invitation expired.") && out.contains("[to Dan] Duel invitation expired."));
        assertTrue(out.contains("[to Dan] You have no incoming duel challenge."));
    }

    @Test
    void eligibility() {
        Session.run("join Eve", "join Fay", "join Gus", "Eve spawn Slime tensura:slime");
        assertTrue(Session.run("Eve /duel challenge Eve").contains("You cannot duel yourself."));
        // Moving Fay 60 away puts her out of challenge range.
        assertTrue(Session.run("Fay move 60 0", "Eve /duel challenge Fay").contains("Move closer before challenging this player."));
        assertTrue(Session.run("Fay move 0 0", "Fay dimension the_nether", "Eve /duel challenge Fay").contains("Both duelists must be in the same dimension."));
        // Game mode is set on the player directly, and survival is restored before the next step.
        Kit.player("Fay").setGameMode(GameType.CREATIVE);
        assertTrue(Session.run("Fay dimension overworld", "Eve /duel challenge Fay").contains("Duels require survival or adventure mode."));
        Kit.player("Fay").setGameMode(GameType.SURVIVAL);
        Session.run("Eve /duel challenge Fay");
        // Fay holds Eve's pending challenge, so she cannot send one of her own.
        assertTrue(Session.run("Fay /duel challenge Eve").contains("Finish or decline the pending duel invitation first."));
        Session.run("Fay /duel accept");
        assertTrue(Session.run("Gus /duel challenge Eve").contains("A player is already in a duel."));
        // The slime's 19 leaves Gus at 1 HP, below what a duel needs.
        assertTrue(Session.run("Slime hit Gus 19", "Gus /duel challenge Eve").contains("Both duelists must be alive with more than 1 HP."));
    }

    @Test
    void leavingTheSquareDimensionOrServerEndsIt() {
        // Moving 40 away puts Hal outside the 32 half-width square.
        Session.run("join Hal", "join Ian", "Hal /duel challenge Ian", "Ian /duel accept", "Hal move 40 0");
        // 99 ticks outside do not end the duel. The 100th does.
        assertFalse(Session.run("tick 99").contains("Duel ended"));
        assertTrue(Session.run("tick 1").contains("[to Hal] Duel ended: you left the duel square for too long."));
        Session.run("Hal move 0 0", "Hal /duel challenge Ian", "Ian /duel accept");
        assertTrue(Session.run("Ian dimension the_nether").contains("[to Hal] You won the duel. Your opponent left the dimension."));
        Session.run("Ian dimension overworld", "Hal /duel challenge Ian", "Ian /duel accept");
        assertTrue(Session.run("Ian quit").contains("[to Hal] You won the duel. Your opponent disconnected."));
    }

    @Test
    void lootLockedOutsidersRefusedBossesAllowed() {
        Session.run("join Jon", "join Kai", "join Lee", "Lee spawn Ifrit tensura:ifrit boss", "Lee spawn Goblin tensura:goblin",
                "Jon /duel challenge Kai", "Kai /duel accept");
        // While dueling, Jon can neither open a chest nor pick up an item.
        String out = Session.run("Jon chest", "Jon touch minecraft:diamond");
        assertTrue(out.contains("[to Jon] Containers cannot be used during a duel.\n[menu Jon] no menu open"));
        assertTrue(out.contains("[item Jon] minecraft:diamond stays on the ground (0 in inventory)"));
        // An outside player's and an ordinary mob's hits on a duelist deal nothing, and so do the
        // duelist's hits on that mob. The boss both deals and takes damage.
        out = Session.run("Lee hit Jon 4", "Goblin hit Jon 2", "Ifrit hit Jon 2", "Jon hit Goblin 3", "Jon hit Ifrit 3");
        assertEquals(List.of("[hp Jon] 20.0/20.0 (no damage)", "[hp Jon] 20.0/20.0 (no damage)", "[hp Jon] 18.0/20.0 (-2.0)",
                "[hp Goblin] 20.0/20.0 (no damage)", "[hp Ifrit] 17.0/20.0 (-3.0)"), Kit.lines(out, "[hp"));
        // After forfeiting, Jon can use containers and items again, and Lee's hit lands, taking
        // him from 18 to 14.
        out = Session.run("Jon /duel forfeit", "Jon chest", "Jon touch minecraft:diamond", "Lee hit Jon 4");
        // Messages to players are filtered out, leaving only the menu, item and health lines.
        assertEquals(List.of("[menu Jon] chest open", "[item Jon] minecraft:diamond picked up (1 in inventory)", "[hp Jon] 14.0/20.0 (-4.0)"),
                Kit.lines(out, "[").stream().filter(line -> !line.startsWith("[to")).toList());
    }

    @Test
    void effectsAndFireFromBeforeAreRestored() {
        Session.run("join Max", "join Ned");
        ServerPlayer max = Kit.player("Max");
        // Poison, regeneration and fire are set before the duel, and poison is swapped for wither
        // during it.
        max.addEffect(new MobEffectInstance(MobEffects.POISON, 200));
        max.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200));
        max.setRemainingFireTicks(100);
        Session.run("Max /duel challenge Ned", "Ned /duel accept");
        max.removeEffect(MobEffects.POISON);
        max.addEffect(new MobEffectInstance(MobEffects.WITHER, 400));
        Session.run("tick 20", "Max /duel forfeit");
        // After 20 ticks the pre-duel effects return with 20 ticks used: 200 becomes 180 and fire
        // 100 becomes 80. Wither, gained in the duel, is gone.
        assertEquals(180, max.getEffect(MobEffects.POISON).getDuration());
        assertNull(max.getEffect(MobEffects.WITHER));
        assertEquals(180, max.getEffect(MobEffects.REGENERATION).getDuration());
        assertEquals(80, max.getRemainingFireTicks());
    }

    @Test
    void skillsDrainsAndSpiritualHitsRefusedForDuelists() throws Exception {
        Session.run("join Oda", "join Pia", "join Quin", "Oda /duel challenge Pia", "Pia /duel accept");
        ServerPlayer oda = Kit.player("Oda"), pia = Kit.player("Pia"), quin = Kit.player("Quin");
        // The dueling Oda may not use grief, and the outsider Quin may not plunder the duelist Pia
        // but may use grief.
        assertEquals("[skill Oda] grief refused\n[skill Quin] plunder refused\n[skill Quin] grief done\n",
                Session.run("Oda skill grief", "Quin skill plunder Pia", "Quin skill grief"));
        // Draining Pia's maximum EP into Oda's maximum answers false. A drain of current EP, or a
        // self-drain with no gain, answers null.
        assertEquals(false, Kit.answer(MixinEnergyPlunder.class, "tensuraTeams$noPermanentTheft", pia, oda, 50.0, false, DrainType.MAX_EP, GainType.MAX));
        assertNull(Kit.answer(MixinEnergyPlunder.class, "tensuraTeams$noPermanentTheft", pia, oda, 50.0, false, DrainType.EP, GainType.CURRENT));
        assertNull(Kit.answer(MixinEnergyPlunder.class, "tensuraTeams$noPermanentTheft", oda, oda, 50.0, false, DrainType.MAX_EP, GainType.NONE));
        // With the outsider Quin as caster, terrain is not blocked, yet draining the duelist Oda
        // still answers false.
        SpellScope.enter(quin);
        assertFalse(SpellScope.blocksTerrain());
        assertEquals(false, Kit.answer(MixinEnergyPlunder.class, "tensuraTeams$noPermanentTheft", oda, null, 50.0, false, DrainType.EP, GainType.CURRENT));
        // A spiritual hit on Oda with no damage source answers false. One with a mob source from
        // Pia answers null.
        assertEquals(false, Kit.answer(MixinSpiritualCombat.class, "tensuraTeams$spiritual", oda, null, null, 5f, 0f));
        assertNull(Kit.answer(MixinSpiritualCombat.class, "tensuraTeams$spiritual", oda, null, new DamageSource("mob", pia), 5f, 0f));
        // Entering Oda nests inside Quin's scope, and a duelist caster blocks terrain.
        SpellScope.enter(oda);
        assertTrue(SpellScope.blocksTerrain());
        // Each exit returns to the caster entered before.
        SpellScope.exit();
        assertSame(quin, SpellScope.caster());
        SpellScope.exit();
        // An exit on an already empty scope throws nothing, and the caster stays null.
        SpellScope.exit();
        assertNull(SpellScope.caster());
    }
}

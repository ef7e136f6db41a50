/*
 * Checks when one entity may hurt another. Teammates and party members are spared unless their
 * group turns PvP on, pets and projectiles act for their owner, and the server's PvP switch covers
 * players and their pets. Hits are issued as host commands and judged from the "[hp" lines. Owner
 * lookup and targeting are called on CombatService directly, and the mixin handlers through
 * Kit.answer, where null means the original code decides.
 */
package com.chad.tensurateams.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.chad.tensurateams.combat.mixin.MixinIronFriendlyCombat;
import com.chad.tensurateams.combat.mixin.MixinSubordinateAlly;

import host.Session;

import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;

import org.junit.jupiter.api.Test;

class TeamPvpTest {
    @Test
    void groupPvpDecidesMembersHits() {
        Session.run("join Ann", "join Ben", "join Cid");
        Session.group("tteam", "Tempest", "Ann", "Ben");
        // Ranga is Ann's pet. Ann and Ranga deal nothing to teammate Ben, and outsider Cid takes
        // him to 17. After Ann turns team PvP on, Ann and Ranga take him to 14 and then 11.
        String out = Session.run("Ann spawn Ranga tensura:tempest_wolf pet", "Ann hit Ben 3", "Ranga hit Ben 3", "Cid hit Ben 3",
                "Ann /tteam pvp true", "Ann hit Ben 3", "Ranga hit Ben 3");
        assertEquals(List.of("[hp Ben] 20.0/20.0 (no damage)", "[hp Ben] 20.0/20.0 (no damage)", "[hp Ben] 17.0/20.0 (-3.0)",
                "[hp Ben] 14.0/20.0 (-3.0)", "[hp Ben] 11.0/20.0 (-3.0)"), Kit.lines(out, "[hp"));
    }

    @Test
    void partyPvpAndServerPvp() {
        Session.run("join Dee", "join Eli", "join Flo");
        Session.group("tparty", "Wolves", "Dee", "Eli");
        // Dee's hit on party member Eli is blocked. Pochi, the pet of ungrouped Flo, still lands
        // its 3 on Dee.
        assertEquals(List.of("[hp Eli] 20.0/20.0 (no damage)", "[hp Dee] 17.0/20.0 (-3.0)"),
                Kit.lines(Session.run("Dee hit Eli 3", "Flo spawn Pochi tensura:wolf pet", "Pochi hit Dee 3"), "[hp"));
        Session.host().server.setPvpAllowed(false);
        // With server PvP off, Flo and Flo's pet cannot hurt Dee, and Dee cannot hurt the pet
        // either.
        assertEquals(List.of("[hp Dee] 17.0/20.0 (no damage)", "[hp Dee] 17.0/20.0 (no damage)", "[hp Pochi] 20.0/20.0 (no damage)"),
                Kit.lines(Session.run("Pochi hit Dee 3", "Flo hit Dee 3", "Dee hit Pochi 3"), "[hp"));
        // Turned back on because later tests share this host.
        Session.host().server.setPvpAllowed(true);
    }

    @Test
    void ownersOfPetsProjectilesAndSubordinates() throws Exception {
        Session.run("join Gil", "join Hoa", "Gil spawn Tama tensura:cat pet", "Hoa spawn Kumo tensura:spider", "Hoa spawn Ghost tensura:ghost");
        ServerPlayer gil = Kit.player("Gil"), hoa = Kit.player("Hoa");
        LivingEntity tama = Kit.mob("Tama", "Gil"), kumo = Kit.mob("Kumo", "Gil"), ghost = Kit.mob("Ghost", "Gil");
        AbstractArrow arrow = new AbstractArrow(EntityType.ARROW, gil.level()) {};
        // The arrow belongs to Gil's pet, so its owner resolves through Tama to Gil.
        arrow.setOwner(tama);
        SubordinateHelper.setSubordinateOwner(kumo, hoa.getUUID());
        // Ghost's owner id matches no player, so ownerId finds nobody for it.
        SubordinateHelper.setSubordinateOwner(ghost, UUID.randomUUID());
        assertEquals(gil.getUUID(), CombatService.ownerId(arrow));
        assertEquals(hoa.getUUID(), CombatService.ownerId(kumo));
        assertNull(CombatService.ownerId(ghost));
        assertNull(CombatService.ownerId(null));
        // A projectile may not target its own owner, yet Gil may target himself.
        assertFalse(CombatService.targetingAllowed(arrow, gil));
        assertTrue(CombatService.targetingAllowed(arrow, kumo));
        assertTrue(CombatService.targetingAllowed(gil, gil));
        assertEquals(true, Kit.answer(MixinSubordinateAlly.class, "tensuraTeams$nativeAllies", tama, gil));
        assertEquals(false, Kit.answer(MixinSubordinateAlly.class, "tensuraTeams$nativeAllies", tama, kumo));
        // Ghost's owner is unknown, so the handler leaves the result to Tensura.
        assertNull(Kit.answer(MixinSubordinateAlly.class, "tensuraTeams$nativeAllies", tama, ghost));
        assertEquals(false, Kit.answer(MixinIronFriendlyCombat.class, "tensuraTeams$ironFriendly", arrow, kumo));
        assertNull(Kit.answer(MixinIronFriendlyCombat.class, "tensuraTeams$ironFriendly", arrow, ghost));
        Session.group("tteam", "Nest", "Gil", "Hoa");
        // Once Gil and Hoa share a team, Gil's arrow may no longer target Hoa's subordinate.
        assertFalse(CombatService.targetingAllowed(arrow, kumo));
        assertEquals(true, Kit.answer(MixinIronFriendlyCombat.class, "tensuraTeams$ironFriendly", arrow, kumo));
        Session.run("Gil /duel challenge Hoa", "Hoa /duel accept");
        // An accepted duel between the owners lifts that protection.
        assertTrue(CombatService.targetingAllowed(arrow, kumo));
        assertEquals(true, Kit.answer(MixinIronFriendlyCombat.class, "tensuraTeams$ironFriendly", ghost, gil));
    }
}

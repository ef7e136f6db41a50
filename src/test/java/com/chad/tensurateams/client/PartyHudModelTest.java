/*
 * Checks how PartyHudModel turns a snapshot into the HUD's member rows and how it formats numbers,
 * resource labels and fractions. The member test builds a party with the viewer, a duplicate, an
 * offline member and members whose vitals are missing or unusable. It then reads back the order,
 * the labels and the unavailable reasons.
 */
package com.chad.tensurateams.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.chad.tensurateams.combat.DuelStatus;
import com.chad.tensurateams.model.TeamSnapshot;
import com.chad.tensurateams.model.TeamSnapshot.MemberView;
import com.chad.tensurateams.model.TeamSnapshot.Vitals;

import java.util.List;

import org.junit.jupiter.api.Test;

class PartyHudModelTest {
    /**
     * The fields after health are fixed: max health 20, magicules 250,000 of 1,000,000 and aura
     * 1500 of 1000, in the overworld.
     */
    static Vitals vitals(String id, boolean party, float health) {
        return new Vitals(id, id, false, party, health, 20, 0, 250_000, 1_000_000, 1500, 1000, "minecraft:overworld", 0, 0, 0, 0);
    }

    @Test
    void otherMembersInOrderWithTheirPartyVitals() {
        // Ann appears twice and Bo is marked offline by the third member field.
        var party = new TeamSnapshot.GroupView("p", "Band", "Me", false, List.of(new MemberView("Me", "Me", true, false, false),
                new MemberView("Ann", "Ann", true, false, false), new MemberView("Ann", "Ann", true, false, false),
                new MemberView("Bo", "Bo", false, false, false), new MemberView("Cy", "Cy", true, false, false),
                new MemberView("Di", "Di", true, false, false)));
        // Ann's vitals are usable. Cy's entry has its party flag false and Di's health is NaN.
        var snapshot = new TeamSnapshot("Me", null, party, List.of(), List.of(), List.of(vitals("Ann", true, 25), vitals("Cy", false, 5),
                vitals("Di", true, Float.NaN)), new DuelStatus("none", "", "", "", 0, 0, 0, 0, 0, 0, 100), "", 1);
        var members = PartyHudModel.members(snapshot);
        // The viewer is left out, the duplicate Ann collapses to one row, and the member order is
        // kept.
        assertEquals(List.of("Ann", "Bo", "Cy", "Di"), members.stream().map(PartyHudModel.Member::name).toList());
        var ann = members.getFirst();
        // Ann has 25 health against 20 and 1500 aura against 1000, yet the labels read 20 / 20 and
        // 1.0K / 1.0K. Current values above the maximum show as the maximum.
        assertEquals(List.of("", "20 / 20", "250K / 1.0M", "1.0K / 1.0K"), List.of(ann.unavailable(), ann.healthLabel(), ann.magiculeLabel(), ann.auraLabel()));
        assertEquals(1f, ann.health());
        // Bo is offline. Cy and Di have entries, but the party flag is false for Cy and the health
        // is NaN for Di, so both read as unavailable.
        assertEquals(List.of("Offline", "Vitals unavailable", "Vitals unavailable"), members.stream().skip(1).map(PartyHudModel.Member::unavailable).toList());
        // A member without vitals shows a dash for health.
        assertEquals("—", members.get(1).healthLabel());
    }

    @Test
    void numbersAndFractions() {
        // Negatives show as 0, small values keep one decimal only when needed, and thousands and
        // millions get K and M.
        assertEquals(List.of("0", "4.5", "20", "1.5K", "2.5M"), List.of(PartyHudModel.number(-1), PartyHudModel.number(4.5),
                PartyHudModel.number(20), PartyHudModel.number(1500), PartyHudModel.number(2_500_000)));
        // 999,600 rounds to 1.0M instead of staying in thousands, and 2e12 shows as 2.0T.
        assertEquals("1.0M / 2.0T", PartyHudModel.resourceLabel(999_600, 2e12));
        assertEquals("—", PartyHudModel.resourceLabel(Double.NaN, 10));
        // A zero maximum gives a fraction of 0, not a division by zero.
        assertEquals(0f, PartyHudModel.fraction(5, 0));
    }
}

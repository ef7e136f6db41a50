/*
 * Tests the pure helpers behind the companion screen against one fixed team and snapshots built
 * from it. It covers the attention counts that badge tabs and filters, who may kick or invite,
 * name rules, fallback selection, search over players and members, and page arithmetic. Every case
 * calls a static function on a hand-built TeamSnapshot, so no session or screen is involved.
 */
package com.chad.tensurateams.client;

import static com.chad.tensurateams.client.CompanionPresentation.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.chad.tensurateams.combat.DuelStatus;
import com.chad.tensurateams.model.TeamSnapshot;
import com.chad.tensurateams.model.TeamSnapshot.GroupView;
import com.chad.tensurateams.model.TeamSnapshot.InviteView;
import com.chad.tensurateams.model.TeamSnapshot.MemberView;
import com.chad.tensurateams.model.TeamSnapshot.PlayerOption;

import java.util.List;

import org.junit.jupiter.api.Test;

class CompanionPresentationTest {
    /**
     * Rimuru leads. Shion and Benimaru differ from the others only in the last member flag, and
     * the kick test shows mayKick refuses to let either of them remove the other.
     */
    static final GroupView TEAM = new GroupView("t", "Tempest", "Rimuru", false, List.of(new MemberView("Rimuru", "Rimuru", true, false, false),
            new MemberView("Shion", "Shion", true, false, true), new MemberView("Benimaru", "Benimaru", true, false, true),
            new MemberView("Gobta", "Gobta", true, false, false)));

    /**
     * Seen by the given player: TEAM as the team, no party, three online player options and a duel
     * status whose first field is the given state. Every other duel number stays fixed.
     */
    static TeamSnapshot snapshot(String self, List<InviteView> invites, String duel) {
        return new TeamSnapshot(self, TEAM, null, invites, List.of(new PlayerOption("Shion", "Shion"), new PlayerOption("Milim", "Milim"),
                new PlayerOption("Mjurran", "Mjurran")), List.of(), new DuelStatus(duel, "", "", "", 0, 0, 0, 0, 0, 30, 100), "", 1);
    }

    /**
     * The id is built from the tick count, so two invites made with the same arguments compare
     * equal. The invites assertion below depends on that.
     */
    static InviteView invite(boolean party, long ticks) { return new InviteView("i" + ticks, party, "g", "G", "F", ticks, false, ""); }

    @Test
    void attentionCountsLiveInvitesAndAnIncomingDuel() {
        // One team invite and one party invite last 100 ticks, and the other party invite lasts
        // only 10.
        var snapshot = snapshot("Shion", List.of(invite(false, 100), invite(true, 100), invite(true, 10)), "incoming");
        // At time 1000 the 10-tick invite no longer counts, which leaves one team invite, one
        // party invite and the incoming duel.
        Attention attention = attention(snapshot, 0, 1000);
        assertEquals(new Attention(1, 1, 1), attention);
        // Tabs 0 and 1 carry no badge, tab 2 shows the duel count and tab 3 the sum of both invite
        // counts. Filter 0 is that same sum, and filters 1 and 2 are the single counts.
        assertEquals(List.of(0, 0, 1, 2), List.of(attention.tab(0), attention.tab(1), attention.tab(2), attention.tab(3)));
        assertEquals(List.of(2, 1, 1), List.of(attention.filter(0), attention.filter(1), attention.filter(2)));
        // At 2000 the incoming duel drops out, while the 100-tick invites still count.
        assertEquals(new Attention(1, 1, 0), attention(snapshot, 0, 2000));
        // Only an incoming duel counts; an outgoing one gives 0.
        assertEquals(0, attention(snapshot("Shion", List.of(), "outgoing"), 0, 0).duel());
        assertEquals(Attention.NONE, attention(null, 0, 0));
    }

    @Test
    void leadersAndKickersRemoveOthersButNeverTheLeaderThemselvesOrAnotherKicker() {
        var kicker = snapshot("Shion", List.of(), "none");
        assertTrue(mayKick(kicker, TEAM, "Gobta"));
        // Shion may not remove another flagged member, the leader, or herself.
        assertFalse(mayKick(kicker, TEAM, "Benimaru") || mayKick(kicker, TEAM, "Rimuru") || mayKick(kicker, TEAM, "Shion"));
        assertTrue(mayKick(snapshot("Rimuru", List.of(), "none"), TEAM, "Benimaru"));
        assertFalse(mayInvite(kicker, TEAM));
        assertTrue(mayInvite(snapshot("Rimuru", List.of(), "none"), TEAM));
    }

    @Test
    void namesAreTwoToFortyOrdinaryCharacters() {
        assertTrue(validName("Ab") && validName("x".repeat(40)));
        // A section sign and a newline are refused as well as wrong lengths and null.
        assertFalse(validName(" a ") || validName("x".repeat(41)) || validName("a\u00a7b") || validName("a\nb") || validName(null));
    }

    @Test
    void selectionTargetsAndSearch() {
        assertEquals("Gobta", selection(TEAM, "Gobta"));
        // An unknown name falls back to Rimuru, who is both the leader and the first member.
        assertEquals("Rimuru", selection(TEAM, "Veldora"));
        assertEquals("", selection(null, "Gobta"));
        // The search is case-insensitive ("MJ" finds Mjurran). Shion is not offered, since she is
        // already on the team.
        assertEquals(List.of("Mjurran"), targets(snapshot("Rimuru", List.of(), "none"), TEAM, "MJ").stream().map(PlayerOption::name).toList());
        // The query is trimmed and matched case-insensitively anywhere in the name, so " B " finds
        // Benimaru and Gobta.
        assertEquals(List.of("Benimaru", "Gobta"), members(TEAM, " B ").stream().map(MemberView::name).toList());
        // Filter 2 keeps only the party invite.
        assertEquals(List.of(invite(true, 5)), invites(snapshot("Rimuru", List.of(invite(false, 5), invite(true, 5)), "none"), 2));
    }

    @Test
    void pagesStayInRangeAndFollowTheSelection() {
        // With 10 items and pages of 4, index 9 falls on the page starting at 8.
        assertEquals(8, pageStart(9, 10, 4));
        // An index past the end is held to the last page start, 8.
        assertEquals(8, pageStart(40, 10, 4));
        assertEquals(0, pageStart(3, 0, 4));
        // Selecting index 5 moves the page from 0 to the page starting at 4. A selection of -1
        // leaves the page where it is.
        assertEquals(4, selectedPage(0, 5, 10, 4));
        assertEquals(8, selectedPage(8, -1, 10, 4));
        // An invite that has run out reports 0 remaining, not a negative amount.
        assertEquals(0, remaining(invite(false, 10), 0, 1000));
    }
}

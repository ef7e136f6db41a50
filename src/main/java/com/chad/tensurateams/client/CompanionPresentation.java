/*
 * Pure helpers that derive what the companion screens show from a TeamSnapshot: badge counts,
 * group and member lookup, permission checks, search filters, invite countdowns and paging. A null
 * snapshot or group usually yields an empty list, null, false or an empty string rather than an
 * exception. Countdowns treat now - received as milliseconds at 50 per tick and subtract that from
 * the tick counts the snapshot carries.
 */
package com.chad.tensurateams.client;

import com.chad.tensurateams.combat.DuelStatus;
import com.chad.tensurateams.model.TeamSnapshot;

import java.util.List;
import java.util.Locale;

public final class CompanionPresentation {
	private CompanionPresentation() {
	}

	public record Attention(int team, int party, int duel) {
		public static final Attention NONE = new Attention(0, 0, 0);

		public int invites() {
			return team + party;
		}

		public int tab(int target) {
			// Tab 2 shows the duel badge, tab 3 the combined invite count, and any other tab shows
			// none.
			return target == 2 ? duel : target == 3 ? invites() : 0;
		}

		public int filter(int currentTab) {
			// Tab 1 counts team invites, tab 2 party invites, and any other tab counts both.
			return currentTab == 1 ? team : currentTab == 2 ? party : invites();
		}
	}

	public static Attention attention(TeamSnapshot snapshot, long received, long now) {
		if (snapshot == null)
			return Attention.NONE;
		int teams = 0, parties = 0;
		for (var invite : snapshot.invites())
			if (remaining(invite, received, now) > 0)
				if (invite.party())
					parties++;
				else
					teams++;
		DuelStatus duel = snapshot.duel();
		// The duel counts only while it is incoming and ticks remain after the elapsed time; for
		// example 120 ticks with 2000 ms elapsed uses 40 ticks, so the badge is 1.
		boolean attentionDuel = duel != null && duel.state().equals("incoming") && duel.remainingInviteTicks() > Math.max(0, now - received) / 50;
		return new Attention(teams, parties, attentionDuel ? 1 : 0);
	}

	public static TeamSnapshot.GroupView group(TeamSnapshot snapshot, int tab) {
		// Tab 1 maps to the party, and every other tab maps to the team.
		return snapshot == null ? null : tab == 1 ? snapshot.party() : snapshot.team();
	}

	public static TeamSnapshot.MemberView member(TeamSnapshot.GroupView group, String id) {
		return group == null ? null : group.members().stream().filter(m -> m.id().equals(id)).findFirst().orElse(null);
	}

	public static String selection(TeamSnapshot.GroupView group, String selected) {
		// Keeps the selected id while it is still a member and otherwise falls back to the first
		// member.
		return group == null || group.members().isEmpty() ? "" : member(group, selected) != null ? selected : group.members().getFirst().id();
	}

	public static boolean leader(TeamSnapshot snapshot, TeamSnapshot.GroupView group) {
		return snapshot != null && group != null && group.leader().equals(snapshot.self());
	}

	public static boolean mayInvite(TeamSnapshot snapshot, TeamSnapshot.GroupView group) {
		var self = snapshot == null ? null : member(group, snapshot.self());
		return leader(snapshot, group) || self != null && self.invite();
	}

	public static boolean mayKick(TeamSnapshot snapshot, TeamSnapshot.GroupView group, String id) {
		var target = member(group, id);
		var self = snapshot == null ? null : member(group, snapshot.self());
		// Nobody may kick themselves or the leader; the leader may kick anyone else, and a member
		// with the kick right may kick only members without it.
		return target != null && self != null && !target.id().equals(snapshot.self()) && !target.id().equals(group.leader())
				&& (leader(snapshot, group) || self.kick() && !target.kick());
	}

	public static TeamSnapshot.Vitals vitals(TeamSnapshot snapshot, String id) {
		return snapshot == null ? null : snapshot.related().stream().filter(v -> v.id().equals(id)).findFirst().orElse(null);
	}

	public static List<TeamSnapshot.InviteView> invites(TeamSnapshot snapshot, int filter) {
		return snapshot == null ? List.of()
				: snapshot.invites().stream().filter(invite -> filter == 0 || invite.party() == (filter == 2)).toList();
	}

	public static long remaining(TeamSnapshot.InviteView invite, long received, long now) {
		// For example, 100 ticks with 1500 ms elapsed leaves 70; the result is clamped at 0, and a
		// negative gap counts as no time passed.
		return Math.max(0, invite.ticks() - Math.max(0, now - received) / 50);
	}

	public static boolean validName(String value) {
		// Length is checked on the stripped text, but control characters and U+00A7 are rejected
		// anywhere in the raw value.
		return value != null && value.strip().length() >= 2 && value.strip().length() <= 40
				&& value.codePoints().noneMatch(point -> Character.isISOControl(point) || point == '\u00a7');
	}

	public static List<TeamSnapshot.PlayerOption> targets(TeamSnapshot snapshot, TeamSnapshot.GroupView group, String query) {
		return snapshot == null ? List.of()
				: snapshot.online().stream().filter(option -> !option.id().equals(snapshot.self()) && member(group, option.id()) == null
						&& option.name().toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))).toList();
	}

	public static List<TeamSnapshot.MemberView> members(TeamSnapshot.GroupView group, String query) {
		if (group == null)
			return List.of();
		String needle = query.strip().toLowerCase(Locale.ROOT);
		// A blank query returns the group's own member list unfiltered.
		return needle.isEmpty() ? group.members() : group.members().stream().filter(m -> m.name().toLowerCase(Locale.ROOT).contains(needle)).toList();
	}

	public static int pageStart(int requested, int count, int capacity) {
		// last is the start of the final page; for example count 10 with capacity 4 gives last 8,
		// so a request for 13 is clamped from 12 to 8, and count 0 gives 0.
		int last = Math.max(0, count - 1) / capacity * capacity;
		int start = requested / capacity * capacity;
		return Math.max(0, Math.min(last, start));
	}

	public static int selectedPage(int current, int selected, int count, int capacity) {
		int start = pageStart(current, count, capacity);
		// A selection outside the current page jumps to the page that holds it, and a negative
		// selection keeps the current page.
		return selected >= 0 && (selected < start || selected >= start + capacity) ? pageStart(selected, count, capacity) : start;
	}
}

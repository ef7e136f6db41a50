/*
 * Turns the client's latest team snapshot into the companion UI's pending-request list and sends
 * the player's answers back to the server. incoming() rebuilds team, party and duel invitations on
 * every call, converting tick counts into millisecond deadlines. respond() looks the answered
 * request up again in a fresh incoming() list, so it acts only on requests that still exist in
 * their current form.
 */
package com.chad.tensurateams.client;

import com.chad.tensuragui.client.ui.CompanionRequests;
import com.chad.tensurateams.combat.DuelStatus;
import com.chad.tensurateams.model.TeamSnapshot;
import com.chad.tensurateams.network.TeamsNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.Util;

final class InventoryRequestsBridge implements CompanionRequests.Provider {
	static void install() {
		CompanionRequests.register(new InventoryRequestsBridge());
	}

	@Override
	public List<CompanionRequests.Request> incoming() {
		TeamSnapshot snapshot = TeamsClient.state;
		if (snapshot == null)
			return List.of();
		// Deadlines use 50 ms per tick: with 40 ticks left, the deadline is now + 2000.
		long now = Util.getMillis();
		ArrayList<CompanionRequests.Request> requests = new ArrayList<>();
		for (TeamSnapshot.InviteView invite : snapshot.invites()) {
			long ticks = CompanionPresentation.remaining(invite, TeamsClient.receivedAt, now);
			// Invites whose remaining time has already run out are left out rather than shown as
			// expired.
			if (ticks > 0)
				requests.add(new CompanionRequests.Request(invite.id(), invite.party() ? CompanionRequests.Kind.PARTY : CompanionRequests.Kind.TEAM,
						invite.name(), invite.from(), now + ticks * 50L, TeamsClient.receivedAt, invite.regression(), Objects.requireNonNullElse(invite.warning(), "")));
		}
		DuelStatus duel = snapshot.duel();
		if (duel != null) {
			// Ticks that have passed since the snapshot arrived are subtracted, and a negative
			// elapsed time counts as zero. For example, 100 ticks with 1000 ms elapsed leaves 80.
			long duelTicks = duel.remainingInviteTicks() - Math.max(0, now - TeamsClient.receivedAt) / 50;
			if (duel.state().equals("incoming") && duelTicks > 0)
				requests.add(new CompanionRequests.Request("duel:" + duel.opponentId(), CompanionRequests.Kind.DUEL,
						"Duel challenge", duel.opponentName(), now + duelTicks * 50L, TeamsClient.receivedAt, false,
						"Ends at 1 HP. Terrain protected. Both players must agree."));
		}
		return List.copyOf(requests);
	}

	@Override
	public boolean respond(CompanionRequests.Request request, boolean accept, boolean consented) {
		CompanionRequests.Request current = incoming().stream()
				.filter(candidate -> candidate.id().equals(request.id()) && candidate.kind() == request.kind()).findFirst().orElse(null);
		// An accept is refused if the progress-reset flag or the warning has changed since the
		// request was shown, so the player never accepts terms they did not see. A decline still
		// goes through.
		if (current == null || accept && (current.resetsProgress() != request.resetsProgress()
				|| !current.warning().equals(request.warning())))
			return false;
		// Accepting an invite that resets progress also needs explicit consent.
		if (accept && current.resetsProgress() && !consented)
			return false;
		if (current.kind() == CompanionRequests.Kind.DUEL)
			TeamsNetwork.request(accept ? "duel_accept" : "duel_decline", false, "", "");
		else
			TeamsNetwork.request(accept ? current.resetsProgress() ? "accept_reset" : "accept" : "decline",
					current.kind() == CompanionRequests.Kind.PARTY, current.id(), "");
		return true;
	}
}

/*
 * Immutable record of one player's Teams screen: their team and party, pending invites, online
 * players to pick from, vitals of related players, duel status, a one-off message and a revision
 * counter. TeamsNetwork serialises it to JSON with Gson and rebuilds it on the client.
 */
package com.chad.tensurateams.model;

import com.chad.tensurateams.combat.DuelStatus;

import java.util.List;

public record TeamSnapshot(
        String self,
        GroupView team,
        GroupView party,
        List<InviteView> invites,
        List<PlayerOption> online,
        List<Vitals> related,
        DuelStatus duel,
        String message,
        long revision
) {
    public record GroupView(String id, String name, String leader, boolean pvp, List<MemberView> members) {}

    public record MemberView(String id, String name, boolean online, boolean invite, boolean kick) {}

    /**
     * ticks and the regression and warning fields belong to the invite as shown in the list.
     */
    public record InviteView(String id, boolean party, String groupId, String name, String from,
            long ticks, boolean regression, String warning) {}

    public record PlayerOption(String id, String name) {}

    public record Vitals(String id, String name, boolean team, boolean party, float health, float maxHealth,
            double ep, double magicules, double maxMagicules, double aura, double maxAura,
            String dimension, double x, double y, double z, float yaw) {}
}

/*
 * Bus event carrying a ServerPlayer, a member UUID, and old and new team UUIDs. Each has a plain
 * accessor. The constructor checks nothing, so any value, including null, is returned exactly as
 * it was given.
 */
package com.chad.tensurateams.api;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;

public final class TeamMembershipChangedEvent extends Event {
    private final ServerPlayer player;
    private final UUID member;
    private final UUID oldTeam;
    private final UUID newTeam;

    public TeamMembershipChangedEvent(ServerPlayer player, UUID member, UUID oldTeam, UUID newTeam) {
        this.player = player;
        this.member = member;
        this.oldTeam = oldTeam;
        this.newTeam = newTeam;
    }

    public ServerPlayer player() {
        return player;
    }

    public UUID member() {
        return member;
    }

    public UUID oldTeam() {
        return oldTeam;
    }

    public UUID newTeam() {
        return newTeam;
    }
}

/*
 * Bus event carrying only a team UUID, which team() returns unchanged.
 */
package com.chad.tensurateams.api;

import java.util.UUID;

import net.neoforged.bus.api.Event;

public final class TeamDeletedEvent extends Event {
    private final UUID team;

    public TeamDeletedEvent(UUID team) {
        this.team = team;
    }

    public UUID team() {
        return team;
    }
}

/*
 * Bus event holding the MinecraftServer it was constructed with, which server() returns unchanged.
 */
package com.chad.tensurateams.api;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

public final class TeamsReadyEvent extends Event {
    private final MinecraftServer server;

    public TeamsReadyEvent(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer server() {
        return server;
    }
}

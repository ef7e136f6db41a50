/*
 * Static facade in which every method delegates to TeamService. Overloads that take a ServerPlayer
 * convert it to its UUID first. alliedRecipients returns the same list as onlineRelated. Because
 * the ServerPlayer overloads call getUUID directly, passing null throws NullPointerException
 * before TeamService is reached.
 */
package com.chad.tensurateams.api;

import com.chad.tensurateams.server.TeamService;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class TeamsAPI {
    private TeamsAPI() {
    }

    public static MinecraftServer server() {
        return TeamService.server();
    }

    public static Optional<UUID> teamId(ServerPlayer player) {
        return TeamService.teamId(player.getUUID());
    }

    public static Optional<UUID> partyId(ServerPlayer player) {
        return TeamService.partyId(player.getUUID());
    }

    public static boolean sameTeam(UUID first, UUID second) {
        return TeamService.sameTeam(first, second);
    }

    public static boolean sameParty(UUID first, UUID second) {
        return TeamService.sameParty(first, second);
    }

    public static boolean friendlyFireAllowed(ServerPlayer first, ServerPlayer second) {
        return TeamService.friendlyFireAllowed(first.getUUID(), second.getUUID());
    }

    public static boolean friendlyFireAllowed(UUID first, UUID second) {
        return TeamService.friendlyFireAllowed(first, second);
    }

    public static List<ServerPlayer> onlineRelated(ServerPlayer player) {
        return TeamService.onlineRelated(player);
    }

    public static List<ServerPlayer> alliedRecipients(ServerPlayer player) {
        return onlineRelated(player);
    }

    public static List<ServerPlayer> onlineTeam(ServerPlayer player) {
        return TeamService.onlineTeam(player);
    }
}

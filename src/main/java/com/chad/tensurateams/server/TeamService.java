/*
 * Runs the server side of teams and parties: it binds the saved ledger when the server starts and
 * unbinds it when the server stops, and it handles player actions and chat routing. Every public
 * action first calls thread(), changes the ledger through TeamLedger, then calls changed(), which
 * bumps revision, marks the saved data dirty and pushes an update to every online player.
 * Invitations, chat channels and chat cooldowns live only in the static maps, and stopped() clears
 * them. Team changes (party == false) also run QuestAPI hooks and post membership and deletion
 * events; party changes do not. snapshot() builds the per-player view that the network layer
 * sends.
 */
package com.chad.tensurateams.server;

import com.chad.tensuraquests.api.QuestAPI;
import com.chad.tensuraquests.api.QuestJoinAssessment;
import com.chad.tensurateams.api.TeamDeletedEvent;
import com.chad.tensurateams.api.TeamMembershipChangedEvent;
import com.chad.tensurateams.api.TeamsReadyEvent;
import com.chad.tensurateams.combat.CombatService;
import com.chad.tensurateams.map.TeamsMapServer;
import com.chad.tensurateams.migration.LegacyTeamImporter;
import com.chad.tensurateams.model.TeamLedger;
import com.chad.tensurateams.model.TeamSnapshot;
import com.chad.tensurateams.network.TeamsNetwork;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Coordinates ledger, party chat, invitations and server-authoritative validation. */
public final class TeamService {
    /**
     * Pending invite. The party flag picks the party or team namespace, group, sender and target
     * hold UUID strings, and expiry is the overworld game time at which it lapses.
     */
    private record Invitation(String id, boolean party, String group, String sender, String target, long expiry) {}
    /**
     * Keyed by invitation id; insertion order makes snapshot() list a player's invites oldest
     * first.
     */
    private static final Map<String, Invitation> invitations = new LinkedHashMap<>();
    /**
     * Chat channel chosen per player ("team" or "party"); a missing entry means global, the
     * default chatEvent reads.
     */
    private static final Map<UUID, String> channels = new HashMap<>();
    /**
     * Game time of each player's last accepted team or party chat line, used for the 5-tick
     * cooldown.
     */
    private static final Map<UUID, Long> chatTimes = new HashMap<>();
    private static MinecraftServer server;
    private static TeamLedger ledger;
    /**
     * Change counter carried in every snapshot; changed(), invite, decline and the expiry sweep in
     * tick increment it.
     */
    private static long revision;
    private TeamService() {}

    public static void init() {
        // LOWEST priority makes started run after the other ServerStartedEvent listeners.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, TeamService::started);
        NeoForge.EVENT_BUS.addListener(TeamService::stopped);
        NeoForge.EVENT_BUS.addListener(TeamService::login);
        NeoForge.EVENT_BUS.addListener(TeamService::logout);
        NeoForge.EVENT_BUS.addListener(TeamService::tick);
        NeoForge.EVENT_BUS.addListener(TeamService::chatEvent);
    }

    public static MinecraftServer server() { return server; }
    /**
     * Throws before started has run and after stopped has cleared the field.
     */
    public static TeamLedger ledger() {
        if (ledger == null) throw new IllegalStateException("Teams are not ready.");
        return ledger;
    }

    /**
     * The ledger is bound before config load and migration; the quest providers are installed and
     * TeamsReadyEvent is posted last, so ready listeners see migrated data. The native team
     * provider maps a player to "tensura:" plus their team UUID.
     */
    private static void started(ServerStartedEvent event) {
        server = event.getServer();
        ledger = TeamSavedData.get(server).ledger();
        TeamsConfig.load();
        LegacyTeamImporter.migrate(server, TeamSavedData.get(server));
        revision++;
        QuestAPI.setNativeTeamProvider(player -> teamId(player.getUUID()).map(id -> "tensura:" + id));
        QuestAPI.setPartyProvider(TeamService::onlineParty);
        NeoForge.EVENT_BUS.post(new TeamsReadyEvent(server));
    }

    /**
     * Passing null to both QuestAPI setters removes the providers installed in started.
     */
    private static void stopped(ServerStoppedEvent event) {
        server = null; ledger = null; invitations.clear(); channels.clear(); chatTimes.clear();
        QuestAPI.setNativeTeamProvider(null); QuestAPI.setPartyProvider(null);
    }

    /**
     * Refreshes the stored display name of the player's team membership only. Party membership
     * never survives a logout, so there is no party entry to refresh. changed() broadcasts to
     * everyone even when the player has no team.
     */
    private static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (server != null && event.getEntity() instanceof ServerPlayer player) {
            TeamLedger.Group team = group(false, player);
            if (team != null) {
                team.members.get(id(player)).name = player.getGameProfile().getName();
                TeamSavedData.get(server).setDirty();
            }
            changed("A companion has returned."); TeamsMapServer.membershipChanged(player);
        }
    }

    /**
     * Logging out drops the player from any party. It also purges invites aimed at them and party
     * invites they sent. Team invites they sent stay, and valid() re-checks them later.
     */
    private static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (server != null && event.getEntity() instanceof ServerPlayer player) {
            TeamLedger.Group party = group(true, player);
            if (party != null) ledger.remove(true, party.id, id(player), id(player), true);
            invitations.values().removeIf(invite -> invite.target.equals(id(player))
                || (invite.party && invite.sender.equals(id(player))));
            channels.remove(player.getUUID()); chatTimes.remove(player.getUUID());
            // The empty message still bumps revision, saves and pushes fresh state to all players.
            changed("");
        }
    }

    /**
     * The server identity check ignores ticks from any other server instance. Once a second (every
     * 20 ticks) stale invitations are dropped, and revision moves only if something was removed.
     * Every 5 ticks every player gets a state push.
     */
    private static void tick(ServerTickEvent.Post event) {
        if (server == null || event.getServer() != server) return;
        if (server.getTickCount() % 20 == 0 && invitations.values().removeIf(value -> !valid(value))) revision++;
        if (server.getTickCount() % 5 == 0)
            for (ServerPlayer player : server.getPlayerList().getPlayers()) TeamsNetwork.send(player);
    }

    /**
     * Invite expiry and chat cooldown both use overworld game time, so server must be set.
     */
    private static long now() { return server.overworld().getGameTime(); }
    private static String id(ServerPlayer player) { return player.getUUID().toString(); }
    /**
     * Guard at the top of every public mutator. The player must belong to the active server, and
     * the call must run on that server's thread.
     */
    private static void thread(ServerPlayer player) {
        if (server == null || player.server != server || !server.isSameThread())
            throw new IllegalStateException("Use the active server thread.");
    }

    private static TeamLedger.Group group(boolean party, ServerPlayer player) {
        return ledger == null ? null : ledger.groupOf(party, id(player));
    }
    /**
     * Group ids are created with UUID.randomUUID().toString(), so the parse back to UUID succeeds
     * for groups made by create. Empty when the player has no team or teams are not loaded.
     */
    public static Optional<UUID> teamId(UUID player) {
        TeamLedger.Group group = ledger == null ? null : ledger.groupOf(false, player.toString());
        return group == null ? Optional.empty() : Optional.of(UUID.fromString(group.id));
    }
    public static Optional<UUID> partyId(UUID player) {
        TeamLedger.Group group = ledger == null ? null : ledger.groupOf(true, player.toString());
        return group == null ? Optional.empty() : Optional.of(UUID.fromString(group.id));
    }
    public static boolean sameTeam(UUID first, UUID second) {
        return ledger != null && ledger.same(false, first.toString(), second.toString());
    }
    public static boolean sameParty(UUID first, UUID second) {
        return ledger != null && ledger.same(true, first.toString(), second.toString());
    }
    /**
     * Returns true while no ledger is bound, so friendly fire is unrestricted before start and
     * after stop.
     */
    public static boolean friendlyFireAllowed(UUID first, UUID second) {
        return ledger == null || ledger.friendlyFireAllowed(first.toString(), second.toString());
    }
    public static List<ServerPlayer> onlineTeam(ServerPlayer player) { return online(player, false, false); }
    public static List<ServerPlayer> onlineParty(ServerPlayer player) { return online(player, true, false); }
    public static List<ServerPlayer> onlineRelated(ServerPlayer player) { return online(player, false, true); }

    /**
     * The source player is always included. Example: A shares team T with B and party P with C.
     * Then onlineTeam(A) is [A, B], onlineParty(A) is [A, C] and onlineRelated(A) is [A, B, C].
     */
    private static List<ServerPlayer> online(ServerPlayer source, boolean party, boolean related) {
        if (server == null) return List.of();
        return server.getPlayerList().getPlayers().stream().filter(candidate -> candidate == source
            || (related ? sameTeam(source.getUUID(), candidate.getUUID()) || sameParty(source.getUUID(), candidate.getUUID())
            : party ? sameParty(source.getUUID(), candidate.getUUID()) : sameTeam(source.getUUID(), candidate.getUUID())))
            .toList();
    }

    private static int limit(boolean party) {
        return party ? TeamsConfig.CURRENT.maxPartyMembers : TeamsConfig.CURRENT.maxTeamMembers;
    }
    /**
     * The exception message reaches the player, for example through chatEvent, so it is worded for
     * them.
     */
    private static TeamLedger.Group own(ServerPlayer player, boolean party) {
        TeamLedger.Group group = group(party, player);
        if (group == null) throw new IllegalArgumentException("You are not in a " + (party ? "party" : "team") + '.');
        return group;
    }

    /**
     * Tries the input as a UUID first; UUID.fromString throws IllegalArgumentException for a
     * non-UUID, which falls through to a name lookup. Only online players resolve.
     */
    public static ServerPlayer target(String input) {
        ServerPlayer player = null;
        try { player = server.getPlayerList().getPlayer(UUID.fromString(input)); } catch (IllegalArgumentException ignored) {}
        if (player == null) player = server.getPlayerList().getPlayerByName(input);
        if (player == null) throw new IllegalArgumentException("That player must be online.");
        return player;
    }

    /**
     * The name check ignores case, and each kind is capped at 16384 groups. For teams, quest
     * progress is seeded under the new id before the ledger entry exists. Afterwards a membership
     * event with no old team is posted.
     */
    public static void create(ServerPlayer player, boolean party, String requestedName) {
        thread(player); String name = TeamLedger.title(requestedName);
        if (group(party, player) != null) throw new IllegalArgumentException("Leave your current group first.");
        if (ledger.groups(party).size() >= 16384 || ledger.groups(party).values().stream().anyMatch(group -> group.name.equalsIgnoreCase(name)))
            throw new IllegalArgumentException("That name is taken or the server group limit was reached.");
        String groupId = UUID.randomUUID().toString();
        if (!party) QuestAPI.seedTeamProgress(player, "tensura:" + groupId);
        ledger.create(party, groupId, name, id(player), player.getGameProfile().getName());
        changed("Created " + name + '.'); membership(player);
        if (!party) membershipEvent(id(player), null, groupId);
    }

    public static void invite(ServerPlayer player, boolean party, String targetName) {
        thread(player); TeamLedger.Group group = own(player, party);
        if (!TeamLedger.mayInvite(group, id(player))) throw new IllegalArgumentException("You do not have invite privileges.");
        ServerPlayer target = target(targetName);
        // Checks run in order: privilege, target online, not already a member, room left, and the
        // target's total pending invites across all groups under 32.
        if (target == player || group.members.containsKey(id(target))) throw new IllegalArgumentException("That player is already in this group.");
        if (group.members.size() >= limit(party)) throw new IllegalArgumentException("This group is full.");
        if (invitations.values().stream().filter(value -> value.target.equals(id(target))).count() >= 32)
            throw new IllegalArgumentException("That player has too many pending invites.");
        // A repeat invite from the same group to the same target replaces the old one, which
        // renews its expiry.
        invitations.values().removeIf(old -> old.party == party && old.group.equals(group.id) && old.target.equals(id(target)));
        Invitation invitation = new Invitation(UUID.randomUUID().toString(), party, group.id, id(player), id(target),
            now() + TeamsConfig.CURRENT.inviteLifetimeTicks);
        invitations.put(invitation.id, invitation); revision++;
        TeamsNetwork.send(target, "Invited to " + group.name + ". Open Teams to review.");
        target.sendSystemMessage(Component.literal(player.getGameProfile().getName() + " invited you to " + (party ? "party " : "team ") + group.name + ". Use /tteam or /tparty to review."));
        TeamsNetwork.send(player, "Invitation sent.");
    }
    /**
     * An invite dies when it expires, when its group is gone, when the sender loses invite rights
     * or when the target has already joined. Revoking a sender's rights therefore voids their
     * outstanding invites.
     */
    private static boolean valid(Invitation invitation) {
        TeamLedger.Group group = ledger.groups(invitation.party).get(invitation.group);
        return invitation.expiry > now() && group != null && TeamLedger.mayInvite(group, invitation.sender)
            && !group.members.containsKey(invitation.target);
    }

    /**
     * If QuestAPI refuses a team join without the reset acknowledgement, the method returns with
     * nothing changed and the invite still pending, so the player can accept again with ack set.
     */
    public static void accept(ServerPlayer player, String invitationId, boolean ack) {
        thread(player); Invitation invitation = invitations.get(invitationId);
        if (invitation == null || !invitation.target.equals(id(player)) || !valid(invitation))
            throw new IllegalArgumentException("This invitation expired or was revoked.");
        TeamLedger.Group joined = ledger.group(invitation.party, invitation.group);
        // The size is checked again because the group may have filled after the invite was sent.
        if (joined.members.size() >= limit(invitation.party)) throw new IllegalArgumentException("This group is full.");
        if (!invitation.party && !QuestAPI.beforeTeamJoin(player, "tensura:" + joined.id, ack)) {
            TeamsNetwork.send(player, "Progress would be reset. Review the invitation and explicitly accept the reset.");
            return;
        }
        TeamLedger.Group previous = group(invitation.party, player);
        // The old group of the same kind is left before joining, so a player is never in two teams
        // or two parties. For teams the quest leave hook runs before the removal.
        if (previous != null) {
            if (!invitation.party) QuestAPI.beforeTeamLeave(player);
            ledger.remove(invitation.party, previous.id, id(player), id(player), true);
        }
        ledger.add(invitation.party, joined.id, id(player), player.getGameProfile().getName(), limit(invitation.party));
        // Joining clears every other pending invite of the same kind for this player.
        invitations.values().removeIf(value -> value.target.equals(id(player)) && value.party == invitation.party);
        membership(player);
        if (!invitation.party) {
            membershipEvent(id(player), previous == null ? null : previous.id, joined.id);
            // deletedEvent posts only if leaving emptied and removed the previous team.
            if (previous != null) deletedEvent(previous.id);
        }
        changed("Joined " + joined.name + ".");
    }

    /**
     * Only the target may decline. Validity is not checked, so an expired invite can still be
     * declined.
     */
    public static void decline(ServerPlayer player, String invitationId) {
        thread(player); Invitation invitation = invitations.get(invitationId);
        if (invitation == null || !invitation.target.equals(id(player))) throw new IllegalArgumentException("That invitation is not yours.");
        invitations.remove(invitationId); revision++; TeamsNetwork.send(player, "Invitation declined.");
    }

    /**
     * Runs the quest leave hook before a team removal. The online form takes the player; the
     * offline form needs the server, the UUID and the "tensura:" team key.
     */
    private static void retain(String uuid, TeamLedger.Group team) {
        ServerPlayer online = server.getPlayerList().getPlayer(UUID.fromString(uuid));
        if (online != null) QuestAPI.beforeTeamLeave(online);
        else QuestAPI.beforeOfflineTeamLeave(server, UUID.fromString(uuid), "tensura:" + team.id);
    }

    /**
     * The quest hook runs before the ledger removal. deletedEvent then posts only if the team no
     * longer exists, for example after its last member left.
     */
    public static void leave(ServerPlayer player, boolean party) {
        thread(player); TeamLedger.Group group = own(player, party);
        if (!party) QuestAPI.beforeTeamLeave(player);
        ledger.remove(party, group.id, id(player), id(player), true); membership(player);
        if (!party) { membershipEvent(id(player), group.id, null); deletedEvent(group.id); }
        changed("Left " + group.name + '.');
    }

    /**
     * The input may be a member UUID key or a member name.
     */
    public static void kick(ServerPlayer player, boolean party, String input) {
        thread(player); TeamLedger.Group group = own(player, party);
        String target = group.members.containsKey(input) ? input : memberId(group, input);
        // The actor needs kick rights, the target must not be the leader or the actor, and a
        // non-leader may not kick someone who also has kick rights. Example: a non-leader with
        // kick rights can remove a plain member but not a fellow kicker.
        if (!TeamLedger.mayKick(group, id(player)) || TeamLedger.leader(group, target) || target.equals(id(player))
            || (!TeamLedger.leader(group, id(player)) && TeamLedger.mayKick(group, target))) throw new IllegalArgumentException("You cannot kick that member.");
        // Quest progress is handled before removal; retain works for offline targets too.
        if (!party) retain(target, group);
        ledger.remove(party, group.id, id(player), target, false);
        // Only an online target gets the refresh and the removal message.
        ServerPlayer removed = server.getPlayerList().getPlayer(UUID.fromString(target));
        if (removed != null) {
            membership(removed);
            removed.sendSystemMessage(Component.literal("You were removed from " + group.name + "."));
        }
        if (!party) { membershipEvent(target, group.id, null); deletedEvent(group.id); }
        changed("Member removed.");
    }

    /**
     * Matches the stored member name ignoring case, takes the first match, and throws when nobody
     * matches.
     */
    private static String memberId(TeamLedger.Group group, String name) {
        return group.members.entrySet().stream().filter(entry -> entry.getValue().name.equalsIgnoreCase(name))
            .map(Map.Entry::getKey).findFirst().orElseThrow(() -> new IllegalArgumentException("That player is not a member."));
    }

    /**
     * Only membership is checked here; the ledger call gets the actor id together with the
     * resolved target id.
     */
    public static void transfer(ServerPlayer player, boolean party, String input) {
        thread(player); TeamLedger.Group group = own(player, party);
        ledger.transfer(party, group.id, id(player), group.members.containsKey(input) ? input : memberId(group, input));
        changed("Leadership transferred.");
    }

    public static void privileges(ServerPlayer player, boolean party, String input, boolean invite, boolean kick) {
        thread(player); TeamLedger.Group group = own(player, party);
        ledger.privileges(party, group.id, id(player), group.members.containsKey(input) ? input : memberId(group, input), invite, kick);
        changed("Member privileges updated.");
    }

    public static void pvp(ServerPlayer player, boolean party, boolean value) {
        thread(player); TeamLedger.Group group = own(player, party);
        ledger.pvp(party, group.id, id(player), value);
        changed(value ? "Group PvP enabled." : "Group PvP disabled.");
    }

    public static void rename(ServerPlayer player, boolean party, String newName) {
        thread(player); TeamLedger.Group group = own(player, party);
        ledger.rename(party, group.id, id(player), newName); changed("Group renamed.");
    }

    /**
     * Only the leader may disband. The member ids are copied before disbanding so they can still
     * be notified after the ledger drops the group. For teams every member's quest hook runs
     * first, including offline members.
     */
    public static void disband(ServerPlayer player, boolean party) {
        thread(player); TeamLedger.Group group = own(player, party); TeamLedger.requireLeader(group, id(player));
        List<String> members = List.copyOf(group.members.keySet());
        if (!party) members.forEach(uuid -> retain(uuid, group));
        ledger.disband(party, group.id, id(player));
        for (String uuid : members) {
            ServerPlayer member = server.getPlayerList().getPlayer(UUID.fromString(uuid));
            if (member != null) {
                membership(member);
            }
            if (!party) membershipEvent(uuid, group.id, null);
        }
        if (!party) deletedEvent(group.id);
        changed("Group disbanded.");
    }
    /**
     * The two-argument remove clears a channel only when it holds that exact value. Losing a team
     * resets a "team" channel but leaves a "party" channel in place.
     */
    private static void membership(ServerPlayer player) {
        if (group(false, player) == null) channels.remove(player.getUUID(), "team"); if (group(true, player) == null) channels.remove(player.getUUID(), "party");
        QuestAPI.teamMembershipChanged(player); TeamsMapServer.membershipChanged(player);
    }
    /**
     * The player may be offline, in which case the event gets a null player and only the UUID. A
     * null old or next id means no team on that side.
     */
    private static void membershipEvent(String player, String old, String next) {
        UUID playerId = UUID.fromString(player);
        NeoForge.EVENT_BUS.post(new TeamMembershipChangedEvent(server.getPlayerList().getPlayer(playerId),
            playerId, old == null ? null : UUID.fromString(old), next == null ? null : UUID.fromString(next)));
    }
    /**
     * Only ledger.teams is consulted, so this is called with team ids alone.
     */
    private static void deletedEvent(String group) {
        if (!ledger.teams.containsKey(group)) NeoForge.EVENT_BUS.post(new TeamDeletedEvent(UUID.fromString(group)));
    }

    /**
     * Broadcasts to all online players, not just group members, because each player's view can
     * change.
     */
    private static void changed(String message) {
        revision++; TeamSavedData.get(server).setDirty();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) TeamsNetwork.send(player, message);
    }

    /**
     * Any channel other than global requires membership in that kind of group, checked through
     * own().
     */
    public static void channel(ServerPlayer player, String value) {
        thread(player); if (!Set.of("team", "party", "global").contains(value)) throw new IllegalArgumentException("Choose team, party or global.");
        if (!value.equals("global")) own(player, value.equals("party")); channels.put(player.getUUID(), value);
        player.sendSystemMessage(Component.literal("Chat channel: " + value));
    }

    public static void chat(ServerPlayer player, boolean party, String message) {
        thread(player); TeamLedger.Group group = own(player, party);
        // Rejects blank text, text over 512 chars, control characters and 0xA7, the section sign
        // that Minecraft uses for legacy formatting codes.
        if (message == null || message.isBlank() || message.length() > 512 || message.codePoints().anyMatch(c -> Character.isISOControl(c) || c == 0xA7))
            throw new IllegalArgumentException("Use 1..512 ordinary characters.");
        // The default of Long.MIN_VALUE / 2 keeps now() - last from overflowing, so a first
        // message always passes. Example: last 97 and now 100 gives 3, which is under 5 and
        // rejected. Rejected messages do not reset the timer because the put comes after the
        // checks.
        long last = chatTimes.getOrDefault(player.getUUID(), Long.MIN_VALUE / 2); if (now() - last < 5) throw new IllegalArgumentException("Please wait before sending another message.");
        chatTimes.put(player.getUUID(), now());
        MutableComponent line = Component.literal("[" + (party ? "Party" : "Team") + " · " + group.name + "] " + player.getGameProfile().getName() + ": " + message);
        for (ServerPlayer receiver : party ? onlineParty(player) : onlineTeam(player)) receiver.sendSystemMessage(line);
    }

    /**
     * For a non-global channel the normal chat broadcast is canceled, and any validation error
     * goes only to the sender.
     */
    private static void chatEvent(ServerChatEvent event) {
        String channel = channels.getOrDefault(event.getPlayer().getUUID(), "global"); if (channel.equals("global")) return;
        event.setCanceled(true);
        try { chat(event.getPlayer(), channel.equals("party"), event.getRawText()); }
        catch (IllegalArgumentException exception) { event.getPlayer().sendSystemMessage(Component.literal(exception.getMessage())); }
    }

    /**
     * The online flag of each member is read from the live player list, not from the ledger.
     */
    private static TeamSnapshot.GroupView view(TeamLedger.Group group) {
        if (group == null) return null;
        return new TeamSnapshot.GroupView(group.id, group.name, group.leader, group.pvp,
            group.members.entrySet().stream().map(entry -> new TeamSnapshot.MemberView(entry.getKey(),
                entry.getValue().name, server.getPlayerList().getPlayer(UUID.fromString(entry.getKey())) != null,
                entry.getValue().invite, entry.getValue().kick)).toList());
    }

    /**
     * Lists only valid invites aimed at this player, with the remaining ticks as expiry minus now.
     * Team invites carry QuestAPI's assessment of whether joining would regress progress.
     */
    public static TeamSnapshot snapshot(ServerPlayer player, String message) {
        thread(player); List<TeamSnapshot.InviteView> invites = new ArrayList<>();
        for (Invitation invitation : invitations.values()) if (invitation.target.equals(id(player)) && valid(invitation)) {
            TeamLedger.Group group = ledger.group(invitation.party, invitation.group);
            QuestJoinAssessment assessment = invitation.party ? null : QuestAPI.inspectTeamJoin(player, "tensura:" + group.id);
            invites.add(new TeamSnapshot.InviteView(invitation.id, invitation.party, group.id, group.name,
                group.members.get(invitation.sender).name, invitation.expiry - now(),
                assessment != null && assessment.regression(), assessment == null ? "" : assessment.message()));
        }
        List<TeamSnapshot.Vitals> vitals = new ArrayList<>();
        // Vitals cover every online teammate and party member plus the player; a missing existence
        // record reads as zero magicule and aura.
        for (ServerPlayer related : onlineRelated(player)) {
            IExistence existence = TensuraStorages.getExistenceFrom(related);
            vitals.add(new TeamSnapshot.Vitals(id(related), related.getGameProfile().getName(),
                sameTeam(player.getUUID(), related.getUUID()), sameParty(player.getUUID(), related.getUUID()),
                related.getHealth(), related.getMaxHealth(), EnergyHelper.getMaxEP(related),
                existence == null ? 0.0 : existence.getMagicule(), EnergyHelper.getMaxMagicule(related),
                existence == null ? 0.0 : existence.getAura(), EnergyHelper.getMaxAura(related),
                related.level().dimension().location().toString(), related.getX(), related.getY(), related.getZ(), related.getYRot()));
        }
        // Player options exclude the requester and are capped at 128 entries; a null message
        // becomes an empty string.
        return new TeamSnapshot(id(player), view(group(false, player)), view(group(true, player)), List.copyOf(invites),
            server.getPlayerList().getPlayers().stream().filter(other -> other != player).limit(128)
                .map(other -> new TeamSnapshot.PlayerOption(id(other), other.getGameProfile().getName())).toList(),
            List.copyOf(vitals), CombatService.snapshot(player), message == null ? "" : message, revision);
    }
}

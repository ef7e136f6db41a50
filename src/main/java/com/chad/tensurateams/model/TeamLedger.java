/*
 * Keeps two separate registries of player groups: teams, which are meant to be saved, and parties,
 * which live only in memory. Both are keyed by group id, and each group holds a leader, a PvP flag
 * and an ordered roster with per-member invite and kick flags. The boolean party argument picks
 * which registry a call acts on. Each mutating method looks the group up through group(), checks
 * the actor's rights, validates input, then edits the maps in place. Every rejection is an
 * IllegalArgumentException whose message is shown to the player, and validate() re-checks a loaded
 * teams map and resets parties.
 */
package com.chad.tensurateams.model;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class TeamLedger {
    /**
     * Keyed by group id. Insertion order keeps iteration stable, so groupOf and the name checks
     * scan groups in creation order.
     */
    public Map<String, Group> teams = new LinkedHashMap<>();
    /** Parties are transient and never persisted. */
    public transient Map<String, Group> parties = new LinkedHashMap<>();

    /**
     * Created with its leader already in the roster, so a fresh group is never empty.
     */
    public static final class Group {
        public String id;
        public String name;
        public String leader;
        public boolean pvp;
        /**
         * Keyed by player id string. Insertion order decides who inherits leadership when the
         * leader leaves.
         */
        public Map<String, Member> members = new LinkedHashMap<>();

        public Group(String id, String name, String leader, String leaderName) {
            this.id = id;
            // Runs the same checks as create, so a blank, too long or control-character name
            // throws even when a Group is built directly.
            this.name = title(name);
            this.leader = leader;
            members.put(leader, new Member(leaderName));
        }
    }

    public static final class Member {
        public String name;
        /**
         * Both flags start false, so only the leader can invite or kick until privileges() grants
         * them.
         */
        public boolean invite;
        public boolean kick;

        public Member(String name) {
            this.name = name;
        }
    }

    public Map<String, Group> groups(boolean party) {
        // Guards against the transient parties field being unset, so every caller gets a usable
        // map.
        if (parties == null) parties = new LinkedHashMap<>();
        return party ? parties : teams;
    }

    /**
     * Linear scan that returns the first group listing the player, or null if none does.
     */
    public Group groupOf(boolean party, String player) {
        return groups(party).values().stream()
                .filter(g -> g.members.containsKey(player))
                .findFirst().orElse(null);
    }

    public Group group(boolean party, String id) {
        Group group = groups(party).get(id);
        if (group == null) {
            throw new IllegalArgumentException("That group no longer exists.");
        }
        return group;
    }

    /**
     * Strips outer whitespace, then requires 2 to 40 UTF-16 chars with no control characters and
     * no §, the game's text-formatting prefix. For example, "  Ab " returns "Ab", while "A" or
     * "Red§cTeam" throws.
     */
    public static String title(String raw) {
        if (raw == null) throw new IllegalArgumentException("Give your group a name.");
        String name = raw.strip();
        if (name.length() < 2 || name.length() > 40
                || name.codePoints().anyMatch(c -> Character.isISOControl(c) || c == '\u00a7')) {
            throw new IllegalArgumentException("Use a group name between 2 and 40 ordinary characters.");
        }
        return name;
    }

    /**
     * UUID.fromString throws IllegalArgumentException on a malformed id, so bad ids are rejected
     * before any limit or name check. Each registry holds at most 16,384 groups.
     */
    public Group create(boolean party, String id, String name, String player, String playerName) {
        UUID.fromString(id);
        UUID.fromString(player);
        if (groups(party).size() >= 16_384) {
            throw new IllegalArgumentException("The server has reached its group limit.");
        }
        if (groupOf(party, player) != null) {
            throw new IllegalArgumentException("Leave your current " + (party ? "party" : "team") + " first.");
        }
        String cleanName = title(name);
        // Rejects a reused id as well as a name that matches an existing one case-insensitively,
        // so "Wolves" blocks "wolves".
        if (groups(party).containsKey(id)
                || groups(party).values().stream().anyMatch(g -> g.name.equalsIgnoreCase(cleanName))) {
            throw new IllegalArgumentException("That group name is already taken.");
        }
        Group group = new Group(id, cleanName, player, playerName);
        groups(party).put(id, group);
        return group;
    }

    public static boolean leader(Group group, String player) {
        return group.leader.equals(player);
    }

    public static boolean mayInvite(Group group, String player) {
        Member member = group.members.get(player);
        // Non-members always get false. The leader passes without the flag.
        return member != null && (leader(group, player) || member.invite);
    }

    public static boolean mayKick(Group group, String player) {
        Member member = group.members.get(player);
        return member != null && (leader(group, player) || member.kick);
    }

    public static void requireLeader(Group group, String player) {
        if (!leader(group, player)) {
            throw new IllegalArgumentException("Only the group leader can change that setting.");
        }
    }

    /**
     * Invite rights are not checked here. size is the caller's cap and counts the leader, so with
     * size 4 a group of 4 members rejects a fifth.
     */
    public void add(boolean party, String id, String player, String playerName, int size) {
        UUID.fromString(player);
        Group group = group(party, id);
        if (groupOf(party, player) != null) {
            throw new IllegalArgumentException("Leave your current " + (party ? "party" : "team") + " first.");
        }
        if (group.members.size() >= size) {
            throw new IllegalArgumentException("This group is full.");
        }
        group.members.put(player, new Member(playerName));
    }

    public void remove(boolean party, String id, String actor, String target, boolean leaving) {
        Group group = group(party, id);
        if (!group.members.containsKey(target)) {
            throw new IllegalArgumentException("That player is not a member.");
        }
        // Leaving only requires acting for oneself, so the leader may leave too, which is handled
        // below.
        if (leaving) {
            if (!actor.equals(target)) {
                throw new IllegalArgumentException("You can only leave for yourself.");
            }
        } else if (!mayKick(group, actor)) {
            throw new IllegalArgumentException("You do not have kick privileges.");
        } else if (leader(group, target)) {
            throw new IllegalArgumentException("The leader cannot be kicked.");
        } else if (actor.equals(target)) {
            throw new IllegalArgumentException("Use Leave instead.");
        } else if (!leader(group, actor) && mayKick(group, target)) {
            throw new IllegalArgumentException("Only the leader can kick another member with kick privileges.");
        }
        group.members.remove(target);
        // The last member leaving deletes the group. If the leader left, the earliest remaining
        // member in join order takes over: with A (leader), B and C, A leaving makes B the leader.
        if (group.members.isEmpty()) {
            groups(party).remove(id);
        }
        else if (group.leader.equals(target)) {
            group.leader = group.members.keySet().iterator().next();
        }
    }

    public void transfer(boolean party, String id, String actor, String newLeader) {
        Group group = group(party, id);
        // The old leader stays a member. Naming oneself leaves nothing changed.
        requireLeader(group, actor);
        if (!group.members.containsKey(newLeader)) {
            throw new IllegalArgumentException("The new leader must be a member.");
        }
        group.leader = newLeader;
    }

    public void privileges(boolean party, String id, String actor, String target, boolean invite, boolean kick) {
        Group group = group(party, id);
        // Setting the leader's own flags is allowed but changes nothing, since the leader passes
        // mayInvite and mayKick regardless.
        requireLeader(group, actor);
        Member member = group.members.get(target);
        if (member == null) {
            throw new IllegalArgumentException("That player is not a member.");
        }
        member.invite = invite;
        member.kick = kick;
    }

    public void pvp(boolean party, String id, String actor, boolean enabled) {
        Group group = group(party, id);
        requireLeader(group, actor);
        group.pvp = enabled;
    }

    public void rename(boolean party, String id, String actor, String name) {
        Group group = group(party, id);
        requireLeader(group, actor);
        String cleanName = title(name);
        // The group itself is excluded, so changing only case, such as "wolves" to "Wolves", is
        // allowed.
        if (groups(party).values().stream().anyMatch(g -> g != group && g.name.equalsIgnoreCase(cleanName))) {
            throw new IllegalArgumentException("That name is taken.");
        }
        group.name = cleanName;
    }

    public void disband(boolean party, String id, String actor) {
        requireLeader(group(party, id), actor);
        // Drops the whole group, so its members become free to create or join another.
        groups(party).remove(id);
    }

    public boolean same(boolean party, String left, String right) {
        // Only left's group is checked. Returns false if left has no group of that kind.
        Group group = groupOf(party, left);
        return group != null && group.members.containsKey(right);
    }

    /**
     * Either a shared team or a shared party with PvP off blocks the hit. Example: if A and B
     * share a team with PvP on but a party with PvP off, this returns false.
     */
    public boolean friendlyFireAllowed(String attacker, String target) {
        if (attacker.equals(target)) return true;
        Group team = groupOf(false, attacker);
        if (team != null && team.members.containsKey(target) && !team.pvp) return false;
        Group party = groupOf(true, attacker);
        return party == null || !party.members.containsKey(target) || party.pvp;
    }

    /**
     * Checks only teams: each key equals a parseable id, names are unique ignoring case, rosters
     * hold 1 to 256 members including the leader, no player is in two teams, and member names are
     * at most 64 chars. Names are rewritten through title(), so stored whitespace is stripped.
     * UUID errors are IllegalArgumentException too, so every failure has one type.
     */
    public void validate() {
        if (teams == null || teams.size() > 16_384) {
            throw new IllegalArgumentException("Invalid team ledger.");
        }
        Set<String> players = new HashSet<>();
        Set<String> names = new HashSet<>();
        for (Map.Entry<String, Group> entry : teams.entrySet()) {
            Group group = entry.getValue();
            if (group == null || !entry.getKey().equals(group.id)) {
                throw new IllegalArgumentException("Invalid team identity.");
            }
            UUID.fromString(group.id);
            group.name = title(group.name);
            if (!names.add(group.name.toLowerCase(Locale.ROOT))) {
                throw new IllegalArgumentException("Duplicate team name.");
            }
            if (group.members == null || group.members.isEmpty() || group.members.size() > 256
                    || !group.members.containsKey(group.leader)) {
                throw new IllegalArgumentException("Invalid team roster.");
            }
            for (Map.Entry<String, Member> member : group.members.entrySet()) {
                UUID.fromString(member.getKey());
                if (member.getValue() == null || !players.add(member.getKey())) {
                    throw new IllegalArgumentException("Duplicate team membership.");
                }
                String name = member.getValue().name;
                if (name == null || name.length() > 64) {
                    throw new IllegalArgumentException("Invalid member name.");
                }
            }
        }
        // Discards all parties, since they are not meant to outlive a reload.
        parties = new LinkedHashMap<>();
    }
}

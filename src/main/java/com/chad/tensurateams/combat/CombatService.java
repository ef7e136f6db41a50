/*
 * Runs nonlethal one-on-one duels between players and decides which entities may damage or target
 * which. A challenge becomes an Invitation stored under both players' UUIDs. Accepting it, or
 * calling start directly, snapshots both players' harmful effects and fire, builds a square arena,
 * and registers one Duel under both UUIDs. Damage, death and health hooks hold a duelist at 1 HP
 * and queue them in knockedOut, and the server tick then ends those duels, expires invitations,
 * enforces the arena bounds and restores the snapshots. targetingAllowed resolves both sides to a
 * responsible player through ownerId, then applies duel pairing, server PvP and team friendly-fire
 * rules in that order.
 */
package com.chad.tensurateams.combat;

import com.chad.tensurateams.api.TeamsAPI;
import com.chad.tensurateams.server.TeamService;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Owns all duel state, PvP classification, and nonlethal duel enforcement. */
public final class CombatService {
    /**
     * expires is an absolute overworld game time from now(), not a duration; the invitation is
     * dead once now() reaches it.
     */
    private record Invitation(UUID sender, UUID receiver, String dimension, long expires) {}
    /**
     * Snapshot of a duelist's harmful effects and fire ticks, taken at duel start, so that debuffs
     * picked up during the fight can be undone when it ends.
     */
    private record Before(List<MobEffectInstance> harmful, int fire) {
        static Before capture(ServerPlayer player) {
            // Each kept effect is copied with the MobEffectInstance copy constructor, so later
            // ticking of the live effect does not change the snapshot.
            return new Before(player.getActiveEffects().stream().filter(effect -> effect.getEffect().value().getCategory() == MobEffectCategory.HARMFUL).map(MobEffectInstance::new).toList(), player.getRemainingFireTicks());
        }
        /**
         * Removes every harmful effect the player has now, then re-adds the snapshot, aged by the
         * ticks the duel lasted; a null player (offline) is skipped entirely.
         */
        void restore(ServerPlayer player, long elapsed) {
            if (player == null) return;
            // Iterates over a copy because removeEffect changes the live effect map during the
            // loop.
            for (MobEffectInstance effect : List.copyOf(player.getActiveEffects())) {
                if (effect.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) player.removeEffect(effect.getEffect());
            }
            for (MobEffectInstance old : harmful) {
                // A duration of -1 marks an infinite effect and is kept as-is; otherwise, for
                // example, 600 saved ticks after a 200 tick duel leave 400, and anything that ran
                // out becomes 0.
                int remaining = old.getDuration() == -1 ? -1 : (int) Math.max(0, old.getDuration() - elapsed);
                // Effects with 0 ticks left are dropped rather than re-added.
                if (remaining != 0) player.addEffect(new MobEffectInstance(old.getEffect(), remaining, old.getAmplifier(), old.isAmbient(), old.isVisible(), old.showIcon()));
            }
            // Fire is aged the same way, so 100 saved fire ticks after a 150 tick duel clamp to 0.
            player.setRemainingFireTicks((int) Math.max(0, fire - elapsed));
        }
    }
    /**
     * One live duel, shared by both players' entries in duels; "A" fields belong to firstId and
     * "B" fields to secondId.
     */
    private static final class Duel {
        final UUID firstId, secondId; final String dimension; final DuelArena arena; final Before beforeA, beforeB; final long started;
        /**
         * Per-player counters for time spent outside the arena, updated each tick by
         * DuelArena.outside and compared with outsideGraceTicks.
         */
        int outsideA, outsideB;
        Duel(ServerPlayer first, ServerPlayer second) {
            this.firstId = first.getUUID(); this.secondId = second.getUUID(); this.dimension = first.level().dimension().location().toString();
            // The square is built from both players' X/Z positions at start, with the side length
            // from the current settings.
            this.arena = DuelArena.between(first.getX(), first.getZ(), second.getX(), second.getZ(), CombatSettings.get().arenaSide());
            this.beforeA = Before.capture(first); this.beforeB = Before.capture(second); this.started = now();
        }
        /**
         * Assumes id is one of the two duelists; any other UUID returns firstId.
         */
        UUID other(UUID id) { return id.equals(firstId) ? secondId : firstId; }
    }

    /**
     * Each invitation is stored twice, under sender and under receiver, so either player can look
     * it up; a player can be in at most one invitation.
     */
    private static final Map<UUID, Invitation> invites = new HashMap<>();
    /**
     * Likewise each Duel is stored under both participants' UUIDs.
     */
    private static final Map<UUID, Duel> duels = new HashMap<>();
    /**
     * Duelists held at 1 HP since the last tick, in insertion order; the tick handler ends their
     * duels, so a knockout never ends a duel from inside a damage event.
     */
    private static final Set<UUID> knockedOut = new LinkedHashSet<>();
    /**
     * Callback used by sync to push a player's changed duel status; it starts as a no-op until
     * init supplies one.
     */
    private static Consumer<ServerPlayer> changed = player -> {};
    private static MinecraftServer server;
    private static boolean initialized;
    /**
     * Cached reflective lookups for the optional subordinate-owner and summoner APIs; the
     * Unavailable flags stop retries once a class or method is found missing.
     */
    private static Method subordinateOwner;
    private static boolean ownerLookupUnavailable;
    private static Class<?> ironSummonType;
    private static Method ironSummoner;
    private static boolean ironLookupUnavailable;

    private CombatService() {}

    /**
     * The change callback is replaced on every call, but listeners are registered only on the
     * first call, so calling it again does not duplicate event handlers.
     */
    public static void init(IEventBus bus, Consumer<ServerPlayer> onChange) {
        changed = Objects.requireNonNull(onChange);
        if (initialized) return; initialized = true;
        NeoForge.EVENT_BUS.addListener((ServerStartingEvent e) -> {
            // Settings are reloaded and all duel and invitation state is cleared on each server
            // start, so nothing carries over between worlds.
            server = e.getServer(); CombatSettings.load(); invites.clear(); duels.clear(); knockedOut.clear();
            EpSharing.initialize();
        });
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent e) -> { invites.clear(); duels.clear(); knockedOut.clear(); server = null; });
        NeoForge.EVENT_BUS.addListener(CombatService::tick);
        // HIGHEST lets the targeting rule cancel damage before other incoming-damage listeners act
        // on it.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, CombatService::incoming);
        // LOWEST runs after other listeners have adjusted the amount, so the nonlethal clamp sees
        // the final damage.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, CombatService::damage);
        // HIGHEST cancels a duelist's death before lower-priority death listeners run.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, CombatService::death);
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> { if (e.getEntity() instanceof ServerPlayer player) leave(player, "disconnected"); });
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerChangedDimensionEvent e) -> { if (e.getEntity() instanceof ServerPlayer player) leave(player, "left the dimension"); });
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, CombatService::blockUse);
        NeoForge.EVENT_BUS.addListener(CombatService::containerOpen);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, CombatService::pickup);
        EpSharing.registerEvents();
    }

    /**
     * Guards the public duel operations against being called off the server thread, since the maps
     * are plain HashMaps with no locking.
     */
    private static void thread(ServerPlayer player) {
        if (!player.server.isSameThread()) throw new IllegalStateException("Duel operations must run on the server thread");
    }
    private static void tell(ServerPlayer player, String message) { if (player != null) player.sendSystemMessage(Component.literal(message)); }
    private static ServerPlayer player(UUID id) { return server == null ? null : server.getPlayerList().getPlayer(id); }
    /**
     * Game time of the overworld is the single clock for invitation expiry and effect aging; it is
     * 0 when no server is running.
     */
    private static long now() { return server == null ? 0L : server.overworld().getGameTime(); }
    /**
     * Only online players are notified; offline UUIDs are skipped.
     */
    private static void sync(UUID id) { ServerPlayer player = player(id); if (player != null) changed.accept(player); }

    /**
     * Throws IllegalArgumentException with a player-facing message for the first failed rule;
     * callers pass that message on rather than returning a flag.
     */
    private static void eligible(ServerPlayer first, ServerPlayer second) {
        if (first == second || first.getUUID().equals(second.getUUID())) throw new IllegalArgumentException("You cannot duel yourself.");
        if (!first.isAlive() || !second.isAlive() || first.getHealth() <= 1 || second.getHealth() <= 1) throw new IllegalArgumentException("Both duelists must be alive with more than 1 HP.");
        if (first.isCreative() || second.isCreative() || first.isSpectator() || second.isSpectator()) throw new IllegalArgumentException("Duels require survival or adventure mode.");
        if (first.server != second.server || first.level() != second.level()) throw new IllegalArgumentException("Both duelists must be in the same dimension.");
        if (activeDuel(first.getUUID()) || activeDuel(second.getUUID())) throw new IllegalArgumentException("A player is already in a duel.");
        // Players must already fit inside the future arena with margin: with an arena side of 64
        // the limit is 56 blocks apart on each of X and Z.
        double limit = CombatSettings.get().arenaSide() - 8;
        if (Math.abs(first.getX() - second.getX()) > limit || Math.abs(first.getZ() - second.getZ()) > limit) throw new IllegalArgumentException("Move closer before challenging this player.");
    }

    public static void challenge(ServerPlayer sender, ServerPlayer receiver) {
        thread(sender); eligible(sender, receiver);
        // Blocks a new challenge if either player already appears in any pending invitation, as
        // sender or receiver.
        if (invites.containsKey(sender.getUUID()) || invites.containsKey(receiver.getUUID())) throw new IllegalArgumentException("Finish or decline the pending duel invitation first.");
        Invitation invite = new Invitation(sender.getUUID(), receiver.getUUID(), sender.level().dimension().location().toString(), now() + CombatSettings.get().inviteTicks());
        invites.put(invite.sender(), invite); invites.put(invite.receiver(), invite);
        tell(sender, "Duel challenge sent to " + receiver.getGameProfile().getName() + ".");
        tell(receiver, sender.getGameProfile().getName() + " challenged you to a nonlethal duel. Accept or decline in Tensura: Teams.");
        // Both sides get a status update so their screens show the new outgoing or incoming
        // invitation.
        sync(invite.sender()); sync(invite.receiver());
    }

    public static void accept(ServerPlayer player) {
        thread(player); Invitation invite = invites.get(player.getUUID());
        // Only the receiver may accept; a sender looking up their own invitation gets the "no
        // incoming challenge" error.
        if (invite == null || !invite.receiver().equals(player.getUUID())) throw new IllegalArgumentException("You have no incoming duel challenge.");
        if (now() >= invite.expires()) { removeInvite(invite); throw new IllegalArgumentException("This duel challenge expired."); }
        ServerPlayer sender = player(invite.sender()); if (sender == null) { removeInvite(invite); throw new IllegalArgumentException("The challenger is offline."); }
        if (!invite.dimension().equals(player.level().dimension().location().toString())) { removeInvite(invite); throw new IllegalArgumentException("The duel invitation belongs to another dimension."); }
        // Eligibility is checked again because health, mode, dimension or distance may have
        // changed since the challenge; the invitation is removed before start so start does not
        // remove it twice.
        eligible(sender, player); removeInvite(invite); start(sender, player);
    }

    /**
     * Either side may call this, so it serves both as a decline by the receiver and a withdrawal
     * by the sender.
     */
    public static void decline(ServerPlayer player) {
        thread(player); Invitation invite = invites.get(player.getUUID());
        if (invite == null) throw new IllegalArgumentException("You have no pending duel invitation.");
        tell(player(invite.sender()), "The duel invitation was declined or withdrawn.");
        tell(player(invite.receiver()), "The duel invitation was declined or withdrawn.");
        removeInvite(invite);
    }

    private static void removeInvite(Invitation invite) {
        // The two-argument remove only deletes an entry still mapped to this exact invitation,
        // leaving any other invitation under the same UUID untouched.
        invites.remove(invite.sender(), invite); invites.remove(invite.receiver(), invite);
        sync(invite.sender()); sync(invite.receiver());
    }

    /**
     * Public entry that can begin a duel without an invitation; it still runs the full eligibility
     * check and clears any pending invitations of both players.
     */
    public static void start(ServerPlayer first, ServerPlayer second) {
        thread(first); eligible(first, second);
        for (UUID id : List.of(first.getUUID(), second.getUUID())) { Invitation invite = invites.get(id); if (invite != null) removeInvite(invite); }
        Duel duel = new Duel(first, second); duels.put(duel.firstId, duel); duels.put(duel.secondId, duel);
        // Open menus are closed at start, matching the container bans enforced during the duel.
        first.closeContainer(); second.closeContainer();
        tell(first, "Duel started against " + second.getGameProfile().getName() + ". Stay inside the illuminated square; the duel ends at 1 HP.");
        tell(second, "Duel started against " + first.getGameProfile().getName() + ". Stay inside the illuminated square; the duel ends at 1 HP.");
        sync(duel.firstId); sync(duel.secondId);
    }

    /**
     * The forfeiting player is recorded as the loser.
     */
    public static void forfeit(ServerPlayer player) {
        thread(player); Duel duel = duels.get(player.getUUID());
        if (duel == null) throw new IllegalArgumentException("You are not dueling.");
        finish(duel, player.getUUID(), "forfeited");
    }

    /**
     * Called on logout and dimension change; the leaving player loses any running duel and their
     * pending invitation is dropped.
     */
    private static void leave(ServerPlayer player, String reason) {
        Invitation invite = invites.get(player.getUUID()); if (invite != null) removeInvite(invite);
        Duel duel = duels.get(player.getUUID()); if (duel != null) finish(duel, player.getUUID(), reason);
    }

    /**
     * Ends a duel once: the containsKey guard makes repeated calls for the same duel, for example
     * from two knockouts in one tick, do nothing after the first.
     */
    private static void finish(Duel duel, UUID loser, String reason) {
        if (!duels.containsKey(duel.firstId)) return;
        duels.remove(duel.firstId); duels.remove(duel.secondId); knockedOut.remove(duel.firstId); knockedOut.remove(duel.secondId);
        // Elapsed ticks feed the effect and fire aging in restore; clamped at 0 in case the clock
        // was reset.
        long elapsed = Math.max(0, now() - duel.started);
        // Players who are offline get no restore, because player returns null and restore ignores
        // null.
        duel.beforeA.restore(player(duel.firstId), elapsed); duel.beforeB.restore(player(duel.secondId), elapsed);
        ServerPlayer loserPlayer = player(loser), winnerPlayer = player(duel.other(loser));
        tell(loserPlayer, "Duel ended: you " + reason + ". Normal team and party combat rules are restored.");
        tell(winnerPlayer, "You won the duel. Your opponent " + reason + ". Normal combat rules are restored.");
        sync(duel.firstId); sync(duel.secondId);
    }

    public static boolean activeDuel(UUID id) { return duels.containsKey(id); }
    public static boolean opponents(UUID first, UUID second) { Duel duel = duels.get(first); return duel != null && duel.other(first).equals(second); }
    /**
     * Builds the status sent to a client: arena bounds and the player's own outside counter for an
     * active duel, or remaining invite ticks for a pending invitation, with NONE when neither
     * exists.
     */
    public static DuelStatus snapshot(ServerPlayer player) {
        Duel duel = duels.get(player.getUUID());
        if (duel != null) {
            UUID opponent = duel.other(player.getUUID()); ServerPlayer online = player(opponent);
            return new DuelStatus("active", opponent.toString(), online == null ? "Opponent" : online.getGameProfile().getName(), duel.dimension, duel.arena.minX(), duel.arena.minZ(), duel.arena.maxX(), duel.arena.maxZ(), player.getUUID().equals(duel.firstId) ? duel.outsideA : duel.outsideB, 0, CombatSettings.get().outsideGraceTicks());
        }
        Invitation invite = invites.get(player.getUUID()); if (invite == null) return DuelStatus.NONE;
        UUID opponent = invite.sender().equals(player.getUUID()) ? invite.receiver() : invite.sender(); ServerPlayer online = player(opponent);
        // The remaining time is expires minus now, clamped at 0, so 120 ticks before expiry
        // reports 120.
        return new DuelStatus(invite.receiver().equals(player.getUUID()) ? "incoming" : "outgoing", opponent.toString(), online == null ? "Player" : online.getGameProfile().getName(), invite.dimension(), 0, 0, 0, 0, 0, (int) Math.max(0, invite.expires() - now()));
    }

    /**
     * Runs after every server tick; each stage iterates over copies because finish and
     * removeInvite change the live collections.
     */
    private static void tick(ServerTickEvent.Post event) {
        if (server == null) return;
        // Invitations are deduplicated through a set since each appears under two keys.
        for (Invitation invite : new HashSet<>(invites.values())) if (now() >= invite.expires()) { tell(player(invite.sender()), "Duel invitation expired."); tell(player(invite.receiver()), "Duel invitation expired."); removeInvite(invite); }
        // Queued knockouts are resolved first. If both players of one duel are queued, the one
        // added first is the loser and the second finish call is ignored by its guard.
        for (UUID id : List.copyOf(knockedOut)) { Duel duel = duels.get(id); if (duel != null) finish(duel, id, "reached 1 HP"); } knockedOut.clear();
        for (Duel duel : new HashSet<>(duels.values())) {
            // Checks run in a fixed order (disconnect, death, dimension, 1 HP, arena), and only
            // the first failing check ends the duel, with firstId blamed when both fail the same
            // check.
            ServerPlayer a = player(duel.firstId), b = player(duel.secondId); if (a == null || b == null) { finish(duel, a == null ? duel.firstId : duel.secondId, "disconnected"); continue; }
            if (!a.isAlive() || !b.isAlive()) { finish(duel, !a.isAlive() ? duel.firstId : duel.secondId, "died"); continue; }
            if (!a.level().dimension().location().toString().equals(duel.dimension) || !b.level().dimension().location().toString().equals(duel.dimension)) { finish(duel, !a.level().dimension().location().toString().equals(duel.dimension) ? duel.firstId : duel.secondId, "left the dimension"); continue; }
            if (a.getHealth() <= 1 || b.getHealth() <= 1) { finish(duel, a.getHealth() <= 1 ? duel.firstId : duel.secondId, "reached 1 HP"); continue; }
            // Each counter is advanced or reset by DuelArena.outside depending on whether the
            // player's X/Z lies inside the square.
            duel.outsideA = DuelArena.outside(duel.outsideA, duel.arena.contains(a.getX(), a.getZ())); duel.outsideB = DuelArena.outside(duel.outsideB, duel.arena.contains(b.getX(), b.getZ()));
            if (duel.outsideA >= CombatSettings.get().outsideGraceTicks() || duel.outsideB >= CombatSettings.get().outsideGraceTicks()) { finish(duel, duel.outsideA >= CombatSettings.get().outsideGraceTicks() ? duel.firstId : duel.secondId, "left the duel square for too long"); continue; }
            // Duel status is pushed every 10 ticks and invitation status every 20, so clients see
            // counters and countdowns change without a packet every tick.
            if (server.getTickCount() % 10 == 0) { sync(duel.firstId); sync(duel.secondId); }
        }
        if (server.getTickCount() % 20 == 0) for (Invitation invite : new HashSet<>(invites.values())) { sync(invite.sender()); sync(invite.receiver()); }
    }

    /** Follows projectile, pet, summon and subordinate owners (up to 6 hops) to the responsible player's UUID. */
    public static UUID ownerId(Entity entity) {
        // visited stops the walk when an owner chain loops back to an entity already seen.
        if (entity == null) return null; Set<UUID> visited = new HashSet<>();
        // lastKnown holds the most recent owner UUID found; it is returned at the end only if it
        // belongs to a known player.
        Entity current = entity; UUID lastKnown = entity instanceof Player ? entity.getUUID() : null; int hops = 0;
        // hops++ < 6 allows at most six steps. For an arrow shot by a tamed wolf: arrow to wolf
        // via the projectile owner, wolf to player via the ownable owner, then the player's UUID
        // is returned.
        while (current != null && hops++ < 6 && visited.add(current.getUUID())) {
            if (current instanceof Player) return current.getUUID();
            Entity next = current instanceof Projectile p ? p.getOwner() : current instanceof OwnableEntity o ? o.getOwner() : null;
            // A summoner found through the optional spellbook API is tried when neither projectile
            // nor ownable owner is present.
            if (next == null) next = ironSummoner(current);
            // When no owner entity is loaded, an ownable entity's stored owner UUID is still used.
            UUID owner = next == null ? current instanceof OwnableEntity o ? o.getOwnerUUID() : null : next.getUUID();
            // Last resort for living entities: the optional subordinate API, looked up by
            // reflection on first use.
            if (owner == null && current instanceof LivingEntity living && !ownerLookupUnavailable) try {
                if (subordinateOwner == null) subordinateOwner = Class.forName("io.github.manasmods.tensura.util.SubordinateHelper").getMethod("getSubordinateOwnerUUID", LivingEntity.class);
                owner = (UUID) subordinateOwner.invoke(null, living);
            } catch (ClassNotFoundException | NoSuchMethodException | LinkageError e) { ownerLookupUnavailable = true; } catch (ReflectiveOperationException | RuntimeException ignored) {}
            // An owner UUID with no entity behind it ends the walk on the lastKnown check; note
            // lastKnown is updated only after that check.
            if (owner == null) return knownPlayer(lastKnown) ? lastKnown : null; lastKnown = owner;
            // A UUID is resolved first to an online player, then to any entity in the current
            // server level; if neither is found, the next pass ends the walk.
            if (next == null && current.level().getServer() != null) next = current.level().getServer().getPlayerList().getPlayer(owner);
            if (next == null && current.level() instanceof ServerLevel level) next = level.getEntity(owner);
            current = next;
        }
        return knownPlayer(lastKnown) ? lastKnown : null;
    }

    /**
     * Returns the entity's summoner when it implements the optional spellbook summon interface,
     * otherwise null; class and method are resolved once and cached.
     */
    private static Entity ironSummoner(Entity entity) {
        if (ironLookupUnavailable) return null; try {
            if (ironSummonType == null) { ironSummonType = Class.forName("io.redspace.ironsspellbooks.entity.mobs.IMagicSummon"); ironSummoner = ironSummonType.getMethod("getSummoner"); }
            return ironSummonType.isInstance(entity) ? (Entity) ironSummoner.invoke(entity) : null;
        } catch (ClassNotFoundException | NoSuchMethodException | LinkageError e) { ironLookupUnavailable = true; }
        catch (ReflectiveOperationException | RuntimeException ignored) {}
        return null;
    }
    /**
     * A UUID counts as a player if they are online, belong to a team, or appear in the server's
     * profile cache.
     */
    private static boolean knownPlayer(UUID id) { return id != null && server != null && (player(id) != null || TeamService.teamId(id).isPresent() || server.getProfileCache() != null && server.getProfileCache().get(id).isPresent()); }
    /**
     * Unlike ownerId, this returns only a player who is online now.
     */
    public static ServerPlayer rootPlayer(Entity entity) { UUID owner = ownerId(entity); return owner == null ? null : player(owner); }

    public static boolean damageAllowed(ServerPlayer source, ServerPlayer target) { return targetingAllowed(source, target); }

    /**
     * Returns true to allow. Null entities and self-targeting are always allowed, and otherwise
     * both entities are reduced to owning players first.
     */
    public static boolean targetingAllowed(Entity sourceEntity, Entity target) {
        if (sourceEntity == null || target == null || sourceEntity == target) return true; UUID source = ownerId(sourceEntity), victim = ownerId(target);
        // Entities with the same owner may not hurt each other, for example a player and their own
        // pet.
        if (source != null && victim != null && source.equals(victim)) return false;
        // Duel opponents may always fight, regardless of server PvP or team friendly-fire
        // settings.
        if (source != null && victim != null && opponents(source, victim)) return true;
        boolean inDuel = source != null && activeDuel(source) || victim != null && activeDuel(victim);
        // Anyone in a duel is shielded from, and barred from hitting, outsiders; the one exception
        // is a Tensura boss on the other side: the target if the source is dueling, else the
        // source.
        if (inDuel && !(source != null && activeDuel(source) ? isTensuraBoss(target) : isTensuraBoss(sourceEntity))) return false;
        // Environmental or unowned damage on either side, or a client-side level, skips the PvP
        // and team checks.
        if (source == null || victim == null || target.level().getServer() == null) return true; MinecraftServer local = target.level().getServer();
        if (!local.isPvpAllowed()) return false; return TeamsAPI.friendlyFireAllowed(source, victim);
    }
    /**
     * Entities owned by a dueling player may not damage terrain; unowned sources are allowed.
     */
    public static boolean terrainGriefAllowed(Entity source) { UUID owner = ownerId(source); return owner == null || !activeDuel(owner); }
    /**
     * Looting is refused if either side's owner is currently in a duel.
     */
    public static boolean plunderAllowed(Entity source, Entity target) {
        UUID sourceId = ownerId(source), targetId = ownerId(target);
        return (sourceId == null || !activeDuel(sourceId)) && (targetId == null || !activeDuel(targetId));
    }

    /**
     * Matches a boss by class name, walking the superclass chain and each class's directly
     * declared interfaces, so the optional mods need not be loaded.
     */
    public static boolean isTensuraBoss(Entity entity) {
        if (!(entity instanceof LivingEntity target)) return false;
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            if (type.getName().equals("com.github.hvnbael.trnightmare.main.entity.sentientboss.AbstractTrNightmareSentientBossEntity")) return true;
            for (Class<?> iface : type.getInterfaces()) if (iface.getName().equals("io.github.manasmods.tensura.entity.template.subclass.IArenaBoss")) return true;
        }
        String namespace = BuiltInRegistries.ENTITY_TYPE.getKey(target.getType()).getNamespace();
        // Fallback: the entity type must come from a listed mod namespace (or one starting with
        // "tensura") and also carry the common BOSSES tag.
        return (namespace.startsWith("tensura") || Set.of("trnightmare", "elitetensura", "ascension", "ronova", "tensuramoreoverlord").contains(namespace))
                && target.getType().is(Tags.EntityTypes.BOSSES);
    }

    private static void incoming(LivingIncomingDamageEvent event) {
        // The attacker is taken from the damage source's causing entity, then its direct entity,
        // then the caster held by SpellScope.
        Entity source = event.getSource().getEntity(); if (source == null) source = event.getSource().getDirectEntity(); if (source == null) source = SpellScope.caster();
        if (!targetingAllowed(source, event.getEntity())) event.setCanceled(true);
    }

    private static void damage(LivingDamageEvent.Pre event) {
        if (!(event.getEntity() instanceof ServerPlayer target) || !activeDuel(target.getUUID())) return;
        // nonlethal returns the damage allowed at this health; any reduction means the hit would
        // have dropped the duelist to 1 HP or below, so they are queued as knocked out.
        float guarded = DuelArena.nonlethal(target.getHealth(), event.getNewDamage());
        if (guarded < event.getNewDamage()) { event.setNewDamage(guarded); knockedOut.add(target.getUUID()); }
    }

    /**
     * Hook for health changes made outside the damage events: a duelist whose health would reach 1
     * or less is held at 1 and queued.
     */
    public static float guardHealth(LivingEntity entity, float health) {
        if (entity instanceof ServerPlayer player && activeDuel(player.getUUID()) && health <= 1) { knockedOut.add(player.getUUID()); return 1; }
        return health;
    }
    /**
     * Drops a duelist straight to 1 HP and queues the knockout; players not in a duel are
     * unaffected.
     */
    public static void spiritualKnockout(ServerPlayer player) { if (activeDuel(player.getUUID())) { player.setHealth(1); knockedOut.add(player.getUUID()); } }

    /**
     * Backstop when damage still proves lethal: the death is cancelled and the player is left at 1
     * HP for the tick handler to end the duel.
     */
    private static void death(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !activeDuel(player.getUUID())) return;
        event.setCanceled(true); player.setHealth(1); knockedOut.add(player.getUUID());
    }

    private static void blockUse(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !activeDuel(player.getUUID())) return;
        // Any block offering a menu or holding a container counts, so chests, furnaces and
        // crafting tables are all refused.
        if (event.getLevel().getBlockState(event.getPos()).getMenuProvider(event.getLevel(), event.getPos()) != null || event.getLevel().getBlockEntity(event.getPos()) instanceof Container) {
            event.setCanceled(true); tell(player, "Containers cannot be used during a duel.");
        }
    }
    /**
     * Any menu other than the player's own inventory is closed as soon as it opens, covering
     * openings not caused by a block click.
     */
    private static void containerOpen(PlayerContainerEvent.Open event) { if (event.getEntity() instanceof ServerPlayer player && activeDuel(player.getUUID()) && event.getContainer() != player.inventoryMenu) { player.closeContainer(); tell(player, "Containers cannot be used during a duel."); } }
    /**
     * Duelists cannot pick up dropped items for the whole duel.
     */
    private static void pickup(ItemEntityPickupEvent.Pre event) { if (event.getPlayer() instanceof ServerPlayer player && activeDuel(player.getUUID())) event.setCanPickup(TriState.FALSE); }
}

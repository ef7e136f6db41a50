package com.chad.tensurateams.combat;

import com.chad.tensurateams.api.TeamsAPI;

import dev.architectury.event.EventResult;

import io.github.manasmods.tensura.event.TensuraSkillEvents;
import io.github.manasmods.tensura.handler.DeathHandler;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.DoubleConsumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Team/party EP sharing on kill: the killer and nearby allied players each receive a share of the
 * kill's EP computed by {@link EpMath#share}. The killer's share goes through Tensura's normal
 * payout, the others' through {@code DeathHandler.gainEPEntity}. Gains are summed per player and
 * shown on the action bar.
 */
public final class EpSharing {
    /**
     * Set for the whole payout loop. While it is set, recipients returns nothing, so a kill
     * handled during a payout is not shared a second time.
     */
    private static final ThreadLocal<Boolean> PAYING =
            ThreadLocal.withInitial(() -> false);
    private static final ThreadLocal<Boolean> SUPPRESS_SOULS =
            ThreadLocal.withInitial(() -> false);

    /** mob -> (player -> last damage game-time), weak so dead or despawned mobs drop away. */
    private static final Map<LivingEntity, Map<UUID, Long>> DAMAGE =
            new WeakHashMap<>();

    private static final Map<UUID, Notice> NOTICES = new HashMap<>();
    private static boolean griefRegistered;

    private EpSharing() {
    }

    public static void initialize() {
        DAMAGE.clear();
        NOTICES.clear();
        // The flag keeps repeated initialize calls from registering the Tensura handlers twice.
        // The maps are still cleared on every call.
        if (!griefRegistered && ModList.get().isLoaded("tensura")) {
            // Skill terrain grief is allowed only if the acting entity (or, when there is none,
            // the current spell caster) may grief.
            TensuraSkillEvents.SKILL_GRIEF_PRE.register(
                    (skill, level, subject, blockCount, entityCount, botaniumRequirement) ->
                            CombatService.terrainGriefAllowed(subject == null
                                    ? SpellScope.caster() : subject)
                                    ? EventResult.pass() : EventResult.interruptFalse());

            // Skill plunder is cancelled whenever CombatService denies it.
            TensuraSkillEvents.SKILL_PLUNDER.register(
                    (user, target, addToInventory, reduction) ->
                            CombatService.plunderAllowed(user, target)
                                    ? EventResult.pass() : EventResult.interruptFalse());
            griefRegistered = true;
        }
    }

    public static void registerEvents() {
        NeoForge.EVENT_BUS.addListener(
                EventPriority.LOWEST, (LivingIncomingDamageEvent event) -> {
                    // At LOWEST priority, cancellations by other listeners are already visible.
                    // Cancelled hits and zero-damage hits never count as damage.
                    if (event.isCanceled() || event.getAmount() <= 0.0f) {
                        return;
                    }
                    ServerPlayer attacker = CombatService.rootPlayer(event.getSource().getEntity());
                    if (attacker != null) {
                        DAMAGE.computeIfAbsent(
                                        event.getEntity(), ignored -> new HashMap<>())
                                .put(attacker.getUUID(), attacker.server.overworld().getGameTime());
                    }
                });
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post event) -> {
            var server = event.getServer();
            long now = server.getTickCount();
            // The loop puts and removes entries, so it runs over a copy.
            for (var entry : List.copyOf(NOTICES.entrySet())) {
                Notice notice = entry.getValue();
                ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
                if (player == null) {
                    NOTICES.remove(entry.getKey());
                } else if (notice.amount() > 0.0 && now - notice.lastSent() >= 20) {
                    player.displayClientMessage(Component.literal("+" +
                            String.format(Locale.ROOT, "%,.0f", notice.amount())
                            + " EP · " + notice.members() + " team / party members"), true);
                    NOTICES.put(entry.getKey(), new Notice(0.0, notice.members(), now));
                } else if (notice.amount() <= 0.0 && now - notice.lastSent() > 600) {
                    NOTICES.remove(entry.getKey());
                }
            }
        });
        NeoForge.EVENT_BUS.addListener(
                (ServerStoppedEvent event) -> {
                    DAMAGE.clear();
                    NOTICES.clear();
                });
    }

    /** True while a non-killer recipient is being paid and soul points are killer-only. */
    public static boolean suppressSouls() {
        return SUPPRESS_SOULS.get();
    }

    /** Whether Tensura Rebalanced's EP gain preview scope is active; nothing is shared then. */
    private static boolean dryRun() {
        if (!ModList.get().isLoaded("tensura_rebalanced")) {
            return false;
        }
        try {
            Class<?> hook = Class.forName("com.chad.tensurarebalanced.eponkill.GainDryRun");
            // A non-null result from active() means a preview scope is open. A failed lookup
            // throws instead of guessing.
            return hook.getMethod("active").invoke(null) != null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(
                    "Cannot inspect Tensura EP preview scope", e);
        }
    }

    /** The killer first, then allied recipients within the radius; empty when nothing is shared. */
    public static List<ServerPlayer> recipients(LivingEntity killer, LivingEntity victim) {
        CombatSettings.Values settings = CombatSettings.get();
        if (!settings.epSharing() || PAYING.get() || dryRun()
                || !(killer instanceof ServerPlayer player) || player.level().isClientSide()) {
            return List.of();
        }
        // PvP always pays the killer; the shared config decides whether OTHER players share too.
        if (victim instanceof Player && !settings.sharePlayerKills()) {
            return List.of();
        }
        List<ServerPlayer> out = new ArrayList<>();
        out.add(player);
        double radiusSq = settings.epRadius() * settings.epRadius();
        // This is the same overworld game-time clock the damage listener records, so the two can
        // be compared.
        long now = player.server.overworld().getGameTime();
        // UUIDs already taken, so an ally reached twice is added only once.
        Set<UUID> seen = new HashSet<>();
        seen.add(player.getUUID()); // the killer is the primary, never a duplicate share
        for (ServerPlayer ally : TeamsAPI.alliedRecipients(player)) {
            if (!seen.add(ally.getUUID())) {
                continue; // same UUID reached via team and party
            }
            if (!ally.isAlive() || ally.isRemoved() || ally.isSpectator()
                    || ally.level() != player.level() || player.distanceToSqr(ally) > radiusSq) {
                continue;
            }
            if (settings.requireRecentDamage()) {
                // Far in the past, but without overflowing the subtraction below.
                long last = DAMAGE.getOrDefault(victim, Map.of()).getOrDefault(ally.getUUID(),
                        Long.MIN_VALUE / 2);
                if (now - last > settings.recentDamageTicks()) {
                    continue;
                }
            }
            out.add(ally);
        }
        // Only the allies are sorted, nearest first, and the killer stays at index 0. The cap then
        // drops the farthest allies. For example, with maxRecipients 3, the killer and four allies
        // become the killer and the two nearest allies.
        out.subList(1, out.size()).sort(Comparator.comparingDouble(player::distanceToSqr));
        if (settings.maxRecipients() > 0 && out.size() > settings.maxRecipients()) {
            out = new ArrayList<>(out.subList(0, settings.maxRecipients()));
        }
        // A list holding only the killer counts as no sharing, so the caller pays originalExp
        // unchanged.
        return out.size() < 2 ? List.of() : List.copyOf(out);
    }

    private static void notice(ServerPlayer player, double amount, int members) {
        if (!CombatSettings.get().actionbarFeedback() || amount <= 0.0) {
            return;
        }
        Notice current = NOTICES.getOrDefault(player.getUUID(),
                new Notice(0.0, members, player.server.getTickCount() - 20));
        NOTICES.put(player.getUUID(), new Notice(
                current.amount() + amount, members, current.lastSent()));
    }

    /** Pays the killer's share through the normal payout and every other recipient's share directly. */
    public static void shareNormalKill(LivingEntity killer, LivingEntity victim,
            double originalExp, DoubleConsumer primaryPayout) {
        List<ServerPlayer> recipients = recipients(killer, victim);
        if (recipients.isEmpty()) {
            primaryPayout.accept(originalExp);
            return;
        }
        ServerPlayer primary = recipients.getFirst();
        CombatSettings.Values settings = CombatSettings.get();
        // In SPLIT mode the chain length is the recipient count. Otherwise each share is computed
        // as if paid alone.
        int chainLength = settings.epMode() == CombatSettings.ShareMode.SPLIT
                ? recipients.size() : 1;
        // Every share is computed before any payout changes the players' EP.
        double baseMax = EnergyHelper.getEPGain(victim, null, false);
        double killerMeasured = EnergyHelper.getEPGain(victim, primary, true);
        double[] shares = new double[recipients.size()];
        for (int i = 0; i < shares.length; i++) {
            ServerPlayer recipient = recipients.get(i);
            shares[i] = EpMath.share(originalExp, chainLength, baseMax, killerMeasured,
                    EnergyHelper.getEPGain(victim, recipient, true),
                    settings.perRecipientDecay() && recipient != primary);
        }

        PAYING.set(true);
        try {
            for (int i = 0; i < recipients.size(); i++) {
                ServerPlayer recipient = recipients.get(i);
                double before = EnergyHelper.getBaseMaxEP(recipient);
                // Soul points are suppressed only for non-killer recipients, and only while their
                // own payout runs.
                boolean suppressed = settings.killerOnlySoulPoints()
                        && recipient != primary;
                SUPPRESS_SOULS.set(suppressed);
                try {
                    if (recipient == primary) {
                        primaryPayout.accept(shares[i]);
                    } else {
                        DeathHandler.gainEPEntity(recipient, victim, shares[i]);
                    }
                } finally {
                    SUPPRESS_SOULS.set(false);
                }
                // The notice shows the actual change in base max EP, which may differ from the
                // computed share.
                notice(recipient, EnergyHelper.getBaseMaxEP(recipient) - before, recipients.size());
            }
        } finally {
            PAYING.set(false);
            SUPPRESS_SOULS.set(false);
        }
    }

    /** Factor that scales the killer's HUD EP display in split mode. */
    public static double hudShareFactor(ServerPlayer killer, LivingEntity victim) {
        if (CombatSettings.get().epMode() != CombatSettings.ShareMode.SPLIT) {
            return 1.0;
        }
        List<ServerPlayer> recipients = recipients(killer, victim);
        // The factor mirrors the SPLIT divisor. For example, with 4 recipients the HUD shows 0.25
        // of the gain.
        return recipients.isEmpty() ? 1.0 : 1.0 / recipients.size();
    }

    private record Notice(double amount, int members, long lastSent) {
    }
}

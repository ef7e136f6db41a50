// Part of the example host: the combat lines (mobs, kills, chests, items, dimensions), in the form of shared/host.md.
package host;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.event.TensuraSkillEvents;
import io.github.manasmods.tensura.handler.DeathHandler;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

final class CombatLines {
    /** A mob of the game: a living entity with a name (its UUID comes from it, as a player's does) and, for a pet, an owner. */
    static final class Mob extends LivingEntity implements OwnableEntity {
        private final String name;
        private final UUID owner;

        Mob(EntityType<Mob> type, Level level, String name, UUID owner) {
            super(type, level);
            this.name = name;
            this.owner = owner;
            setUUID(Host.uuid(name));
        }

        @Override public UUID getOwnerUUID() { return owner; }
        @Override public Component getName() { return Component.literal(name); }
    }

    private static final Map<String, EntityType<Mob>> TYPES = new HashMap<>();
    private static final Map<String, Mob> MOBS = new HashMap<>();
    /** A spawned mob's own line: MOB hit TARGET AMOUNT. */
    private static final Host.Line MOB_LINE = (host, words) -> {
        Mob mob = MOBS.get(words[0]);
        if (mob == null || !mob.isAlive() || mob.getServer() != host.server) throw new IllegalArgumentException(words[0] + " is not here");
        if (!words[1].equals("hit")) throw new IllegalArgumentException("unknown line: " + String.join(" ", words));
        strike(host, mob, target(host, mob, words[2]), Float.parseFloat(words[3]));
    };

    private CombatLines() {}

    static void register() {
        DeathHandler.init();
        Host.PLAYER_LINES.put("hit", (host, player, words) -> strike(host, player, target(host, player, words[2]), Float.parseFloat(words[3])));
        Host.PLAYER_LINES.put("kill", (host, player, words) -> strike(host, player, target(host, player, words[2]), Float.MAX_VALUE));
        Host.PLAYER_LINES.put("spawn", (host, player, words) -> {
            String name = words[2], typeId = ResourceLocation.parse(words[3]).toString();
            List<String> flags = List.of(words).subList(4, words.length);
            if (!Set.of("boss", "pet").containsAll(flags)) throw new IllegalArgumentException("spawn takes boss and pet, not " + flags);
            if (Host.LINES.containsKey(name) && Host.LINES.get(name) != MOB_LINE || host.server.getPlayerList().getPlayerByName(name) != null)
                throw new IllegalArgumentException(name + " is taken");
            // Types are registered on first use, together with their tags, whereas the game
            // freezes its registries after startup and loads entity tags from data packs.
            EntityType<Mob> type = TYPES.computeIfAbsent(typeId, id -> EntityType.register(
                    ResourceLocation.parse(id), flags.contains("boss") ? Set.of(Tags.EntityTypes.BOSSES) : Set.of()));
            Mob mob = new Mob(type, player.level(), name, flags.contains("pet") ? player.getUUID() : null);
            mob.setPos(player.getX() + 1, player.getY(), player.getZ());
            if (!player.level().addFreshEntity(mob)) throw new IllegalArgumentException(name + " is already here");
            MOBS.put(name, mob);
            Host.LINES.put(name, MOB_LINE);
            System.out.println("[spawn] " + name + " (" + type + (type.is(Tags.EntityTypes.BOSSES) ? ", boss" : "")
                    + (mob.getOwnerUUID() != null ? ", pet of " + words[0] : "") + ")");
        });
        Host.PLAYER_LINES.put("skill", CombatLines::skill);
        Host.PLAYER_LINES.put("chest", (host, player, words) -> {
            Level level = player.level();
            BlockPos pos = new BlockPos(player.blockPosition().getX() + 1, player.blockPosition().getY(), player.blockPosition().getZ());
            if (!(level.getBlockEntity(pos) instanceof ChestBlockEntity)) {
                BlockState chest = new BlockState("minecraft:chest");
                level.setBlock(pos, chest, 3);
                level.setBlockEntity(new ChestBlockEntity(pos, chest));
            }
            if (!NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, pos)).isCanceled())
                player.openMenu(level.getBlockState(pos).getMenuProvider(level, pos));
            System.out.println("[menu " + words[0] + "] " + (player.containerMenu != player.inventoryMenu ? "chest open" : "no menu open"));
        });
        Host.PLAYER_LINES.put("touch", (host, player, words) -> {
            ItemEntity item = new ItemEntity(player.level(), player.getX(), player.getY(), player.getZ(), new ItemStack(words[2], 1));
            player.level().addFreshEntity(item);
            item.playerTouch(player);
            System.out.println("[item " + words[0] + "] " + words[2] + (item.isRemoved() ? " picked up" : " stays on the ground")
                    + " (" + player.getInventory().countItem(words[2]) + " in inventory)");
        });
        Host.PLAYER_LINES.put("dimension", (host, player, words) -> {
            ServerLevel target = host.server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(words[2])));
            if (target == null) throw new IllegalArgumentException("no dimension " + words[2]);
            player.teleportTo(target, player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
            if (host.isLocal(player)) {
                // The client's level and player are rebuilt directly here, where the game rebuilds
                // them when the client receives the server's respawn packet.
                host.client.level = new ClientLevel(target.dimension());
                host.client.player = new LocalPlayer(host.client.level, player.getGameProfile());
                host.moved(player);
            }
            System.out.println("[dimension " + words[0] + "] " + player.level().dimension().location());
        });
    }

    /** Tensura's skills, as far as they touch this mod: terrain grief and plunder ask their events first. */
    private static void skill(Host host, ServerPlayer player, String[] words) {
        ManasSkillInstance skill = new ManasSkillInstance();
        boolean allowed = switch (words[2]) {
            case "grief" -> !TensuraSkillEvents.SKILL_GRIEF_PRE.invoker().griefPre(skill, player.level(), player, 16, 0, 0).isFalse();
            case "plunder" -> {
                LivingEntity target = target(host, player, words[3]);
                yield !TensuraSkillEvents.SKILL_PLUNDER.invoker().plunder(player, target, true, 0.5).isFalse()
                        && EnergyHelper.drainEnergy(target, player, 100, false, EnergyHelper.DrainType.MAGICULE, EnergyHelper.GainType.CURRENT);
            }
            default -> throw new IllegalArgumentException("skill takes grief or plunder TARGET");
        };
        System.out.println("[skill " + words[0] + "] " + words[2] + (allowed ? " done" : " refused"));
    }

    /** A player, or a spawned mob, in the attacker's level. */
    private static LivingEntity target(Host host, LivingEntity attacker, String name) {
        LivingEntity target = host.server.getPlayerList().getPlayerByName(name);
        if (target == null) target = MOBS.get(name);
        if (target == null || !target.isAlive() || target.level() != attacker.level()) throw new IllegalArgumentException(name + " is not here");
        return target;
    }

    /** The game's attack: the target is hurt by the attacker; prints its health and every player's EP that changed. */
    private static void strike(Host host, LivingEntity attacker, LivingEntity target, float amount) {
        Map<ServerPlayer, Double> before = new LinkedHashMap<>();
        for (ServerPlayer player : host.server.getPlayerList().getPlayers()) before.put(player, EnergyHelper.getMaxEP(player));
        float health = target.getHealth();
        // The amount goes straight to hurt, with none of the attack cooldown, weapon or
        // enchantment scaling that a player's attack applies in the game.
        target.hurt(new DamageSource(attacker instanceof Player ? "player" : "mob", attacker), amount);
        System.out.println(String.format(Locale.ROOT, "[hp %s] %.1f/%.1f", target.getName().getString(), target.getHealth(), target.getMaxHealth())
                + (target.getHealth() < health ? String.format(Locale.ROOT, " (-%.1f)", health - target.getHealth()) : " (no damage)")
                + (target.isAlive() ? "" : " dead"));
        before.forEach((player, ep) -> {
            double gain = EnergyHelper.getMaxEP(player) - ep;
            if (gain != 0) System.out.println(String.format(Locale.ROOT, "[ep %s] %+,.0f EP (%,.0f)", player.getGameProfile().getName(), gain, ep + gain));
        });
    }
}

// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: a player on the server, with game mode, PvP check, menus and dimension change.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.OptionalInt;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private GameType gameMode = GameType.SURVIVAL;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        setPos(0.5, 64, 0.5);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    public GameType gameMode() { return gameMode; }
    public boolean setGameMode(GameType gameMode) {
        if (this.gameMode == gameMode) return false;
        this.gameMode = gameMode;
        return true;
    }
    @Override public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }
    @Override public boolean isCreative() { return gameMode == GameType.CREATIVE; }

    /** Players may hurt each other only while the server allows PvP. */
    @Override public boolean canHarmPlayer(Player other) { return server.isPvpAllowed() && super.canHarmPlayer(other); }

    @Override public boolean hurt(DamageSource source, float amount) {
        // Creative and spectator players take no damage from any source in this stub. In the game,
        // their invulnerability gives way to damage types tagged to bypass it, such as falling
        // into the void.
        if (isCreative() || isSpectator()) return false;
        var attacker = source.getEntity();
        if (attacker instanceof Player player && !canHarmPlayer(player)) return false;
        // Any projectile's owner is checked here, whereas the game checks only the owners of
        // arrows.
        if (source.getDirectEntity() instanceof Projectile projectile && projectile.getOwner() instanceof Player owner && !canHarmPlayer(owner)) return false;
        return super.hurt(source, amount);
    }

    /** Opens the provider's menu and posts PlayerContainerEvent.Open, as the game does. */
    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        // Returns empty without a message; the game tells a spectator that the container can't be
        // opened.
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Open(this, menu));
        return OptionalInt.of(containerCounter);
    }

    @Override public void closeContainer() {
        containerMenu.removed(this);
        super.closeContainer();
    }

    /** Moves the player; into another level this changes dimension and posts PlayerChangedDimensionEvent. */
    public void teleportTo(ServerLevel target, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = serverLevel();
        if (target == from) { moveTo(x, y, z, yRot, xRot); return; }
        ResourceKey<Level> fromKey = from.dimension();
        from.removePlayerImmediately(this);
        setLevel(target);
        moveTo(x, y, z, yRot, xRot);
        target.addFreshEntity(this);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, fromKey, target.dimension()));
    }
}

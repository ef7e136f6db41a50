// Stand-in for Minecraft's net.minecraft.world.entity.player.Player: profile, inventory and menus, experience, messages.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu inventoryMenu = new InventoryMenu(inventory);
    public AbstractContainerMenu containerMenu = inventoryMenu;
    public int totalExperience;

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
    }

    public GameProfile getGameProfile() { return gameProfile; }
    @Override public Component getName() { return Component.literal(gameProfile.getName()); }
    public Inventory getInventory() { return inventory; }
    /**
     * Both are always false here; in the game they follow the player's game mode.
     */
    public boolean isSpectator() { return false; }
    public boolean isCreative() { return false; }
    /**
     * This is always true here; the game refuses when both players are on a team that disallows
     * friendly fire.
     */
    public boolean canHarmPlayer(Player other) { return true; }
    /**
     * Only the total changes here; the game also moves the level and progress bar.
     */
    public void giveExperiencePoints(int amount) { totalExperience = Math.max(0, totalExperience + amount); }
    public void closeContainer() { containerMenu = inventoryMenu; }

    /** Chat line for this player: printed as [to NAME] text. */
    @Override public void sendSystemMessage(Component message) { System.out.println("[to " + gameProfile.getName() + "] " + message.getString()); }

    /** Action bar ([bar NAME] text) when overlay, otherwise a chat line. */
    public void displayClientMessage(Component message, boolean overlay) {
        if (overlay) System.out.println("[bar " + gameProfile.getName() + "] " + message.getString());
        else sendSystemMessage(message);
    }
}

// Stand-in for Minecraft's net.minecraft.world.entity.projectile.AbstractArrow: an arrow a player can pick up by touching it.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class AbstractArrow extends Projectile {
    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }

    protected ItemStack getPickupItem() { return new ItemStack("minecraft:arrow", 1); }

    /** On the server a touching player takes the arrow into the inventory. */
    public void playerTouch(Player player) {
        if (level().isClientSide() || isRemoved()) return;
        if (player.getInventory().add(getPickupItem())) discard();
    }
}

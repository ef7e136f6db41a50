// Stand-in for Minecraft's net.minecraft.world.entity.item.ItemEntity: an item on the ground, picked up through ItemEntityPickupEvent.Pre.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;

public class ItemEntity extends Entity {
    private final ItemStack item;
    private int pickupDelay;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(EntityType.ITEM, level);
        setPos(x, y, z);
        this.item = item;
    }

    public ItemStack getItem() { return item; }
    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }

    @Override public void tick() {
        super.tick();
        if (pickupDelay > 0) pickupDelay--;
    }

    /** On the server: ItemEntityPickupEvent.Pre decides; FALSE refuses, TRUE ignores the delay; what fits goes to the inventory. */
    public void playerTouch(Player player) {
        if (level().isClientSide() || isRemoved()) return;
        TriState canPickup = NeoForge.EVENT_BUS.post(new ItemEntityPickupEvent.Pre(player, this)).canPickup();
        if (canPickup.isFalse()) return;
        if ((pickupDelay == 0 || canPickup.isTrue()) && player.getInventory().add(item) && item.isEmpty()) discard();
    }
}

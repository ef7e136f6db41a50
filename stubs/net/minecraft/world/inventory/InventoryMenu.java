// Stand-in for Minecraft's net.minecraft.world.inventory.InventoryMenu: the player's own inventory menu (id 0).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class InventoryMenu extends AbstractContainerMenu {
    /**
     * Ignores the inventory and adds no slots, unlike Minecraft's menu.
     */
    public InventoryMenu(Inventory inventory) { super(0); }
}

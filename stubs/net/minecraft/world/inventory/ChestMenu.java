// Stand-in for Minecraft's net.minecraft.world.inventory.ChestMenu: a menu over a chest container and the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

public class ChestMenu extends AbstractContainerMenu {
    private final Container container;

    public ChestMenu(int containerId, Inventory playerInventory, Container container) {
        super(containerId);
        this.container = container;
    }

    public Container getContainer() { return container; }
}

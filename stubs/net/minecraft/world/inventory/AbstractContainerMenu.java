// Stand-in for Minecraft's net.minecraft.world.inventory.AbstractContainerMenu: an open container screen on the server.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;

public abstract class AbstractContainerMenu {
    public final int containerId;

    protected AbstractContainerMenu(int containerId) { this.containerId = containerId; }

    public void removed(Player player) {}
}

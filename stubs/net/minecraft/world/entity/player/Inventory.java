// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory: the player's 36 item slots.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    /**
     * This holds only the 36 main slots; the game's inventory also has four armour slots and an
     * offhand slot, for 41 in all.
     */
    private final ItemStack[] items = new ItemStack[36];
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(items, ItemStack.EMPTY);
    }

    @Override public int getContainerSize() { return items.length; }
    @Override public ItemStack getItem(int slot) { return items[slot]; }
    @Override public void setItem(int slot, ItemStack stack) { items[slot] = stack; }

    /** Merges into matching stacks, then empty slots; what fits is taken from the stack. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        int before = stack.getCount();
        for (ItemStack slot : items) {
            if (stack.isEmpty()) break;
            if (!slot.isEmpty() && ItemStack.isSameItem(slot, stack) && slot.getCount() < slot.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                slot.grow(moved); stack.shrink(moved);
            }
        }
        for (int i = 0; i < items.length && !stack.isEmpty(); i++) {
            if (items[i].isEmpty()) {
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
                items[i] = new ItemStack(stack.getItemId(), moved); stack.shrink(moved);
            }
        }
        return stack.getCount() < before;
    }

    public int countItem(String item) {
        int total = 0;
        for (ItemStack slot : items) if (!slot.isEmpty() && slot.getItemId().equals(item)) total += slot.getCount();
        return total;
    }
}

// Stand-in for Minecraft's net.minecraft.world.item.ItemStack: an item id and a count (64 to a stack).
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack("minecraft:air", 0);
    private final String item;
    private int count;

    public ItemStack(String item, int count) { this.item = item; this.count = count; }

    public String getItemId() { return item; }
    public boolean isEmpty() { return this == EMPTY || item.equals("minecraft:air") || count <= 0; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { if (this != EMPTY) this.count = count; }
    public void grow(int amount) { setCount(count + amount); }
    public void shrink(int amount) { grow(-amount); }
    /**
     * This is always 64; in the game each item sets its own limit, such as 16 or 1.
     */
    public int getMaxStackSize() { return 64; }
    public ItemStack copy() { return isEmpty() ? EMPTY : new ItemStack(item, count); }
    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.item.equals(b.item); }

    @Override public String toString() { return getCount() + " " + item; }
}

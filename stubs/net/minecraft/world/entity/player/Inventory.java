// Stand-in for Minecraft's Inventory (plain stand-in host, see README): 36 slots, the selected hotbar slot and the offhand.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final ItemStack[] items = new ItemStack[36];
    public ItemStack offhand = ItemStack.EMPTY;
    public int selected;

    public Inventory() { Arrays.fill(items, ItemStack.EMPTY); }

    public ItemStack getSelectedItem() { return items[selected]; }
    public void setSelectedItem(ItemStack stack) { items[selected] = stack; }

    /** Puts the stack in the selected slot if empty, else the first empty slot; false when full. */
    public boolean add(ItemStack stack) {
        int slot = items[selected].isEmpty() ? selected : Arrays.asList(items).indexOf(ItemStack.EMPTY);
        for (int i = 0; slot < 0 && i < items.length; i++) if (items[i].isEmpty()) slot = i;
        if (slot < 0) return false;
        items[slot] = stack;
        return true;
    }

    /** Back into the inventory; printed as a drop when it is full. */
    public void placeItemBackInInventory(ItemStack stack) {
        if (!add(stack)) host.Host.print("drop " + stack);
    }
}

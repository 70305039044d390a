// Stand-in for Minecraft's ItemCooldowns (plain stand-in host, see README): per-item cooldowns counted in the player's ticks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Integer> ends = new HashMap<>();
    private int tick;

    public boolean isOnCooldown(ItemStack stack) { return ends.getOrDefault(stack.getItem(), 0) > tick; }
    public void addCooldown(ItemStack stack, int ticks) { ends.put(stack.getItem(), tick + ticks); }

    public void tick() {
        tick++;
        ends.values().removeIf(end -> end <= tick);
    }
}

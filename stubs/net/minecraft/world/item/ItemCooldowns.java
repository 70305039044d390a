// Stand-in for Minecraft's ItemCooldowns (plain stand-in host, see README): a player's item cooldowns, by cooldown group
// (the item's id), counted down each player tick.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public class ItemCooldowns {
    private final Map<Identifier, Integer> cooldowns = new HashMap<>();

    public Identifier getCooldownGroup(ItemStack stack) { return BuiltInRegistries.ITEM.getKey(stack.getItem()); }
    public boolean isOnCooldown(ItemStack stack) { return cooldowns.getOrDefault(getCooldownGroup(stack), 0) > 0; }
    public void addCooldown(ItemStack stack, int ticks) { cooldowns.put(getCooldownGroup(stack), ticks); }
    public void removeCooldown(Identifier group) { cooldowns.remove(group); }

    public void tick() { cooldowns.replaceAll((group, left) -> left - 1); cooldowns.values().removeIf(left -> left <= 0); }
}

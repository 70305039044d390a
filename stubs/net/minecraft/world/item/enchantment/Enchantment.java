// Stand-in for Minecraft's Enchantment (plain stand-in host, see README): an enchantment's description.
package net.minecraft.world.item.enchantment;

import net.minecraft.network.chat.Component;

public record Enchantment(Component description, int maxLevel) {}

// Stand-in for Minecraft's Enchantment (plain stand-in host, see README): an enchantment, named; its effects are applied
// by the host where they act (Protection in LivingEntity's damage).
package net.minecraft.world.item.enchantment;

public record Enchantment(String name) {}

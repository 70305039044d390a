// Stand-in for Minecraft's EnchantmentHelper (plain stand-in host, see README): an item's level of an enchantment, read
// from its enchantments component (none unless set).
package net.minecraft.world.item.enchantment;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    private EnchantmentHelper() {}

    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) {
        Map<Holder<Enchantment>, Integer> levels = stack.getOrDefault(DataComponents.ENCHANTMENTS, Map.of());
        return levels.getOrDefault(enchantment, 0);
    }
}

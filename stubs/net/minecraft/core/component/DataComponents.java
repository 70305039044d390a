// Stand-in for Minecraft's DataComponents (plain stand-in host, see README): the component kinds the mod reads.
package net.minecraft.core.component;

import net.minecraft.world.item.component.CustomData;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>("minecraft:custom_data");
    private DataComponents() {}
    public static final DataComponentType<net.minecraft.world.item.component.Tool> TOOL = new DataComponentType<>("minecraft:tool");
    public static final DataComponentType<net.minecraft.world.item.component.Weapon> WEAPON = new DataComponentType<>("minecraft:weapon");
    public static final DataComponentType<net.minecraft.world.item.component.ItemAttributeModifiers> ATTRIBUTE_MODIFIERS =
            new DataComponentType<>("minecraft:attribute_modifiers");
    public static final DataComponentType<Integer> MAX_DAMAGE = new DataComponentType<>("minecraft:max_damage");
    public static final DataComponentType<Integer> DAMAGE = new DataComponentType<>("minecraft:damage");
    /**
     * Enchantments are a plain map from holder to level in this stub, while the game's
     * enchantments component holds an ItemEnchantments value.
     */
    public static final DataComponentType<java.util.Map<net.minecraft.core.Holder<net.minecraft.world.item.enchantment.Enchantment>, Integer>>
            ENCHANTMENTS = new DataComponentType<>("minecraft:enchantments");
    public static final DataComponentType<net.minecraft.world.item.component.BlocksAttacks> BLOCKS_ATTACKS = new DataComponentType<>("minecraft:blocks_attacks");
    public static final DataComponentType<net.minecraft.world.item.alchemy.PotionContents> POTION_CONTENTS = new DataComponentType<>("minecraft:potion_contents");
}

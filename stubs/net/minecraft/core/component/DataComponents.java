// Stand-in for Minecraft's DataComponents (plain stand-in host, see README): the component kinds the mod reads.
package net.minecraft.core.component;

import net.minecraft.world.item.component.CustomData;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>("minecraft:custom_data");
    private DataComponents() {}

    public static final DataComponentType<net.minecraft.world.item.component.BlocksAttacks> BLOCKS_ATTACKS = new DataComponentType<>("minecraft:blocks_attacks");
    public static final DataComponentType<net.minecraft.world.item.alchemy.PotionContents> POTION_CONTENTS = new DataComponentType<>("minecraft:potion_contents");
    public static final DataComponentType<net.minecraft.world.item.component.ItemEnchantments> ENCHANTMENTS = new DataComponentType<>("minecraft:enchantments");
}

// Stand-in for Minecraft's Stats (plain stand-in host, see README): the statistic kinds the code names.
package net.minecraft.stats;

import net.minecraft.world.item.Item;

public final class Stats {
    public static final StatType<Item> ITEM_USED = new StatType<>("minecraft:used");
    private Stats() {}
}

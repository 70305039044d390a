// Stand-in for Minecraft's Tool (plain stand-in host, see README): an item's mining rules, speed and wear per block.
package net.minecraft.world.item.component;

import java.util.List;

public record Tool(List<Object> rules, float defaultMiningSpeed, int damagePerBlock, boolean canDestroyBlocksInCreative) {}

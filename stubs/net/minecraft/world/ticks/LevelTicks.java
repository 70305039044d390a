// Stand-in for Minecraft's LevelTicks (plain stand-in host, see README): the scheduled block/fluid ticks of a level. The
// stand-in's fluids never flow, so nothing is ever scheduled.
package net.minecraft.world.ticks;

import net.minecraft.core.BlockPos;

public class LevelTicks<T> {
    public boolean hasScheduledTick(BlockPos pos, T type) { return false; }
}

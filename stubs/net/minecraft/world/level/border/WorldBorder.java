// Stand-in for Minecraft's WorldBorder (plain stand-in host, see README): the square the world ends at.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private final double size = 59999968;

    public boolean isWithinBounds(BlockPos pos) { return Math.abs(pos.getX() + 0.5) < size / 2 && Math.abs(pos.getZ() + 0.5) < size / 2; }
    public boolean isWithinBounds(double x, double z) { return Math.abs(x) <= size / 2 && Math.abs(z) <= size / 2; }
}

// Stand-in for Minecraft's WorldBorder (plain stand-in host, see README): a square centred on 0, 0 (59,999,968 wide).
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private double size = 5.9999968E7;

    public double getSize() { return size; }
    public void setSize(double size) { this.size = size; }

    public boolean isWithinBounds(double x, double z) { return Math.abs(x) <= size / 2 && Math.abs(z) <= size / 2; }
    public boolean isWithinBounds(BlockPos pos) { return isWithinBounds(pos.getX(), pos.getZ()) && isWithinBounds(pos.getX() + 1, pos.getZ() + 1); }
}

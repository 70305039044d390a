// Stand-in for Minecraft's BlockPos (plain stand-in host, see README): a block position, packed into a long as the game does.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Mth;

public class BlockPos extends Vec3i {
    public BlockPos(int x, int y, int z) { super(x, y, z); }

    public static BlockPos containing(double x, double y, double z) { return new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z)); }
    public static BlockPos containing(net.minecraft.world.phys.Vec3 v) { return containing(v.x, v.y, v.z); }
    /** 26 bits x, 26 bits z, 12 bits y. */
    public static long asLong(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
    }
    public static BlockPos of(long packed) {
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }
    public long asLong() { return asLong(x, y, z); }

    public BlockPos offset(int dx, int dy, int dz) { return new BlockPos(x + dx, y + dy, z + dz); }
    public BlockPos above() { return offset(0, 1, 0); }
    public BlockPos above(int n) { return offset(0, n, 0); }
    public BlockPos below() { return offset(0, -1, 0); }
    public BlockPos below(int n) { return offset(0, -n, 0); }
    public BlockPos relative(Direction d) { return offset(d.getStepX(), d.getStepY(), d.getStepZ()); }
    public BlockPos immutable() { return this; }
    public net.minecraft.world.phys.Vec3 getCenter() { return new net.minecraft.world.phys.Vec3(x + .5, y + .5, z + .5); }

    /**
     * This builds a list with a new position for each cell. The game's version walks lazily with
     * one reused mutable position, so callers must copy it.
     */
    public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) {
        List<BlockPos> out = new ArrayList<>();
        for (int i = Math.min(a.x, b.x); i <= Math.max(a.x, b.x); i++)
            for (int j = Math.min(a.y, b.y); j <= Math.max(a.y, b.y); j++)
                for (int k = Math.min(a.z, b.z); k <= Math.max(a.z, b.z); k++) out.add(new BlockPos(i, j, k));
        return out;
    }

    /** The first position (closest first: by squared distance, then y, x, z) within the box around center that matches. */
    public static java.util.Optional<BlockPos> findClosestMatch(BlockPos center, int horizontal, int vertical, java.util.function.Predicate<BlockPos> test) {
        List<BlockPos> box = new ArrayList<>();
        for (BlockPos pos : betweenClosed(center.offset(-horizontal, -vertical, -horizontal), center.offset(horizontal, vertical, horizontal))) box.add(pos);
        // This orders positions by squared straight-line distance. The game walks outward by
        // Manhattan distance, so among near ties it can return a different position.
        box.sort(java.util.Comparator.<BlockPos>comparingInt(p -> p.distSqr(center)).thenComparingInt(p -> Math.abs(p.y - center.y))
                .thenComparingInt(p -> p.y).thenComparingInt(p -> p.x).thenComparingInt(p -> p.z));
        for (BlockPos pos : box) if (test.test(pos)) return java.util.Optional.of(pos);
        return java.util.Optional.empty();
    }

    public int distSqr(BlockPos other) {
        int dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public net.minecraft.world.phys.Vec3 getBottomCenter() { return new net.minecraft.world.phys.Vec3(x + .5, y, z + .5); }
}

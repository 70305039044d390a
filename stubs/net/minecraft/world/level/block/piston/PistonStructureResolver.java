// Stand-in for Minecraft's PistonStructureResolver (plain stand-in host, see README): the blocks a piston pushes (a line
// of up to 12 solid blocks in front of it) and those it destroys (non-solid, non-air blocks in that line).
package net.minecraft.world.level.block.piston;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class PistonStructureResolver {
    private final Level level;
    private final BlockPos pistonPos;
    private final Direction pushDirection;
    private final List<BlockPos> toPush = new ArrayList<>(), toDestroy = new ArrayList<>();

    public PistonStructureResolver(Level level, BlockPos pistonPos, Direction pushDirection) {
        this.level = level;
        this.pistonPos = pistonPos;
        this.pushDirection = pushDirection;
    }

    /** False when the line is longer than 12 blocks. */
    public boolean resolve() {
        toPush.clear();
        toDestroy.clear();
        BlockPos at = pistonPos.relative(pushDirection);
        for (int i = 0; i <= 12; i++, at = at.relative(pushDirection)) {
            BlockState state = level.getBlockState(at);
            if (state.isAir()) return true;
            if (!state.blocksMotion()) {
                toDestroy.add(at);
                return true;
            }
            if (i == 12) return false;
            toPush.add(at);
        }
        return false;
    }

    public Direction getPushDirection() { return pushDirection; }
    public List<BlockPos> getToPush() { return toPush; }
    public List<BlockPos> getToDestroy() { return toDestroy; }
}

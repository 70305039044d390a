// Stand-in for NeoForge's BlockSnapshot (plain stand-in host, see README): a block state at a place, taken before a change.
package net.neoforged.neoforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockSnapshot {
    private final Level level;
    private final BlockPos pos;

    public BlockSnapshot(Level level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos.immutable();
    }

    public Level getLevel() { return level; }
    public BlockPos getPos() { return pos; }
}

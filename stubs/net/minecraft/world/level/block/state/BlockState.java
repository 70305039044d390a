// Stand-in for Minecraft's BlockState (plain stand-in host, see README): a block in the world.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }
    public boolean is(Block other) { return block == other; }
    public boolean isAir() { return block == Blocks.AIR; }
    public boolean blocksMotion() { return block.properties.solid && !isAir(); }

    @Override public String toString() { return block.toString(); }
}

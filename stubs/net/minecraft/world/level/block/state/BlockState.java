// Stand-in for Minecraft's BlockState (plain stand-in host, see README): a block in the world.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }
    public boolean is(Block other) { return block == other; }
    public boolean isAir() { return block == Blocks.AIR; }
    public boolean blocksMotion() { return block.properties.solid && !isAir(); }

    @Override public String toString() { return block.toString(); }

    private final java.util.Map<Property<?>, Object> values = new java.util.LinkedHashMap<>();

    /** A copy of this state with the property set. */
    public <T extends Comparable<T>> BlockState setValue(Property<T> property, T value) {
        BlockState state = new BlockState(block);
        state.values.putAll(values);
        state.values.put(property, value);
        return state;
    }
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) { return (T) values.get(property); }
    /** Full-cube solid blocks are sturdy on every face. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) { return blocksMotion(); }
}

// Stand-in for Minecraft's Block (plain stand-in host, see README): a block kind; solid blocks are full cubes.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour {
    private final BlockState defaultState;

    public Block(Properties properties) {
        super(properties);
        defaultState = new BlockState(this);
    }

    public BlockState defaultBlockState() { return defaultState; }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.BLOCK.getKey(this)); }
}

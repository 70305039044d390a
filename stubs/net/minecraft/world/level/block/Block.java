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
    public static final int UPDATE_CLIENTS = 2;

    /** A box in pixels (0 to 16) of the block's cell. */
    protected static net.minecraft.world.phys.shapes.VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return new net.minecraft.world.phys.shapes.VoxelShape(new net.minecraft.world.phys.AABB(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16));
    }

    protected static <B extends Block> com.mojang.serialization.MapCodec<B> simpleCodec(java.util.function.Function<Properties, B> factory) {
        return new com.mojang.serialization.MapCodec<>(factory);
    }

    protected com.mojang.serialization.MapCodec<? extends Block> codec() { return simpleCodec(Block::new); }
}

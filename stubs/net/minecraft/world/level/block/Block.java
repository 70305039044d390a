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

    // Ids and declared properties of blocks.
    private final java.util.List<net.minecraft.world.level.block.state.properties.Property<?>> declared = new java.util.ArrayList<>();
    private final java.util.Map<java.util.Map<net.minecraft.world.level.block.state.properties.Property<?>, Comparable<?>>, BlockState> states = new java.util.HashMap<>();

    protected void declare(net.minecraft.world.level.block.state.properties.Property<?> property) { declared.add(property); }
    public java.util.List<net.minecraft.world.level.block.state.properties.Property<?>> declaredProperties() { return declared; }

    /** The one state of this block with these values (the default state when they are all defaults). */
    public BlockState stateWith(java.util.Map<net.minecraft.world.level.block.state.properties.Property<?>, Comparable<?>> values) {
        java.util.Map<net.minecraft.world.level.block.state.properties.Property<?>, Comparable<?>> set = new java.util.LinkedHashMap<>(values);
        set.entrySet().removeIf(e -> e.getValue().equals(e.getKey().defaultValue()));
        return set.isEmpty() ? defaultBlockState() : states.computeIfAbsent(set, key -> new BlockState(this, java.util.Map.copyOf(key)));
    }

    /** The block's index in the block registry. */
    public static int getId(BlockState state) {
        return new java.util.ArrayList<>(BuiltInRegistries.BLOCK.keySet()).indexOf(BuiltInRegistries.BLOCK.getKey(state.getBlock()));
    }

    /** The state a block item places (pistons face the clicked face). */
    public BlockState getStateForPlacement(net.minecraft.world.item.context.UseOnContext context) { return defaultBlockState(); }

    /** Called after an entity placed this block. */
    public void onPlace(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos) {}
}

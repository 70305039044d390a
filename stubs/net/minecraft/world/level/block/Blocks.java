// Stand-in for Minecraft's Blocks (plain stand-in host, see README): the vanilla blocks the code names.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    /**
     * Air here is a plain Block that only lacks collision, where Minecraft uses its own AirBlock
     * class; isAir() checks identity with this constant.
     */
    public static final Block AIR = register("air", BlockBehaviour.Properties.of().noCollision());
    public static final Block STONE = register("stone", BlockBehaviour.Properties.of());
    private Blocks() {}

    private static Block register(String name, BlockBehaviour.Properties properties) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(name), new Block(properties));
    }
    public static final Block BARRIER = register("barrier", BlockBehaviour.Properties.of());
    public static final Block POLISHED_BLACKSTONE = register("polished_blackstone", BlockBehaviour.Properties.of());
    public static final Block POLISHED_BLACKSTONE_BRICKS = register("polished_blackstone_bricks", BlockBehaviour.Properties.of());
    public static final Block SEA_LANTERN = register("sea_lantern", BlockBehaviour.Properties.of());
    public static final Block CALCITE = register("calcite", BlockBehaviour.Properties.of());
    /**
     * Wood and pillar blocks declare no properties in this stub, so an axis value given to
     * withParsed leaves them unchanged, unlike Minecraft's RotatedPillarBlock with its axis.
     */
    public static final Block CHERRY_WOOD = register("cherry_wood", BlockBehaviour.Properties.of());
    public static final Block DARK_OAK_WOOD = register("dark_oak_wood", BlockBehaviour.Properties.of());
    public static final Block DARK_PRISMARINE = register("dark_prismarine", BlockBehaviour.Properties.of());
    public static final Block LODESTONE = register("lodestone", BlockBehaviour.Properties.of());
    public static final Block MOSS_BLOCK = register("moss_block", BlockBehaviour.Properties.of());
    public static final Block POLISHED_DIORITE = register("polished_diorite", BlockBehaviour.Properties.of());
    public static final Block PRISMARINE_BRICKS = register("prismarine_bricks", BlockBehaviour.Properties.of());
    public static final Block QUARTZ_PILLAR = register("quartz_pillar", BlockBehaviour.Properties.of());
    public static final Block ROOTED_DIRT = register("rooted_dirt", BlockBehaviour.Properties.of());
    public static final Block SMOOTH_QUARTZ = register("smooth_quartz", BlockBehaviour.Properties.of());
    public static final Block SNOW_BLOCK = register("snow_block", BlockBehaviour.Properties.of());
    public static final Block STRIPPED_CHERRY_WOOD = register("stripped_cherry_wood", BlockBehaviour.Properties.of());
    public static final Block WHITE_CONCRETE = register("white_concrete", BlockBehaviour.Properties.of());
    public static final Block WHITE_STAINED_GLASS = register("white_stained_glass", BlockBehaviour.Properties.of());
    public static final Block CHERRY_LEAVES = Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace("cherry_leaves"),
            new LeavesBlock(BlockBehaviour.Properties.of()));
    public static final Block PINK_PETALS = Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace("pink_petals"),
            new FlowerBedBlock(BlockBehaviour.Properties.of().noCollision()));

    // The blocks the Steve boss's files name.
    public static final Block COBBLESTONE = register("cobblestone", BlockBehaviour.Properties.of());
    /**
     * Cobweb, short grass, magma and powder snow are plain Blocks here with only flags set,
     * without the entity effects of their own classes in Minecraft.
     */
    public static final Block COBWEB = register("cobweb", BlockBehaviour.Properties.of().noCollision().sound(SoundType.COBWEB));
    /**
     * Water and lava are plain Blocks holding a fluid in this stub, where Minecraft builds them as
     * LiquidBlock.
     */
    public static final Block WATER = register("water", BlockBehaviour.Properties.of().liquid(net.minecraft.world.level.material.Fluids.WATER));
    public static final Block LAVA = register("lava", BlockBehaviour.Properties.of().liquid(net.minecraft.world.level.material.Fluids.LAVA).dangerous());
    public static final Block MAGMA_BLOCK = register("magma_block", BlockBehaviour.Properties.of().dangerous());
    public static final Block SHORT_GRASS = register("short_grass", BlockBehaviour.Properties.of().noCollision().replaceable().sound(SoundType.GRASS));
    public static final Block SNOW = Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace("snow"),
            new SnowLayerBlock(BlockBehaviour.Properties.of().noCollision().replaceable().sound(SoundType.SNOW)));
    public static final Block POWDER_SNOW = register("powder_snow", BlockBehaviour.Properties.of().noCollision().sound(SoundType.SNOW));
    public static final Block PISTON = Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace("piston"),
            new net.minecraft.world.level.block.piston.PistonBaseBlock(BlockBehaviour.Properties.of()));
    public static final Block REDSTONE_BLOCK = Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace("redstone_block"),
            new PoweredBlock(BlockBehaviour.Properties.of()));
}

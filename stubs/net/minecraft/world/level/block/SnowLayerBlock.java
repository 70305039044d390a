// Stand-in for Minecraft's SnowLayerBlock (plain stand-in host, see README): snow with 1 to 8 layers (default 1).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class SnowLayerBlock extends Block {
    public static final IntegerProperty LAYERS = IntegerProperty.create("layers", 1, 8);

    public SnowLayerBlock(Properties properties) {
        super(properties);
        declare(LAYERS);
    }
}

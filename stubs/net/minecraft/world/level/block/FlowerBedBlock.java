// Stand-in for Minecraft's FlowerBedBlock (plain stand-in host, see README): petals, 1 to 4 to a block.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class FlowerBedBlock extends Block {
    public static final IntegerProperty AMOUNT = IntegerProperty.create("flower_amount", 1, 4);

    public FlowerBedBlock(Properties properties) {
        super(properties);
        declare(AMOUNT);
    }
}

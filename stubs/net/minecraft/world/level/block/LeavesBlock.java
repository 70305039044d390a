// Stand-in for Minecraft's LeavesBlock (plain stand-in host, see README): leaves, with their persistent flag.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class LeavesBlock extends Block {
    public static final BooleanProperty PERSISTENT = BooleanProperty.create("persistent");

    public LeavesBlock(Properties properties) {
        super(properties);
        declare(PERSISTENT);
    }
}

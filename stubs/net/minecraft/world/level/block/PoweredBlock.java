// Stand-in for Minecraft's PoweredBlock (plain stand-in host, see README): a redstone block; placed, it powers the pistons
// beside it.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.piston.PistonBaseBlock;

public class PoweredBlock extends Block {
    public PoweredBlock(Properties properties) { super(properties); }

    @Override public void onPlace(Level level, BlockPos pos) {
        for (Direction side : Direction.values()) {
            BlockPos next = pos.relative(side);
            if (level.getBlockState(next).getBlock() instanceof PistonBaseBlock piston) piston.extend(level, next);
        }
    }
}

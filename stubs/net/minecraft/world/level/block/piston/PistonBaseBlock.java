// Stand-in for Minecraft's PistonBaseBlock (plain stand-in host, see README): placed facing away from the clicked face;
// powered (a redstone block placed beside it) it fires PistonEvent.Pre and, unless cancelled, pushes the line of blocks
// in front of it one block (breaking the non-solid one at its end); the head is not modelled.
package net.minecraft.world.level.block.piston;

import java.util.List;

import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.PistonEvent;

public class PistonBaseBlock extends Block {
    public static final EnumProperty<Direction> FACING = EnumProperty.create("facing", Direction.class, Direction.NORTH);

    public PistonBaseBlock(Properties properties) {
        super(properties);
        declare(FACING);
    }

    @Override public BlockState getStateForPlacement(UseOnContext context) {
        return defaultBlockState().setValue(FACING, context.getClickedFace());
    }

    public void extend(Level level, BlockPos pos) {
        Direction facing = level.getBlockState(pos).getValue(FACING);
        if (NeoForge.EVENT_BUS.post(new PistonEvent.Pre(level, pos, facing)).isCanceled()) {
            Host.print("piston at " + pos + ": cancelled");
            return;
        }
        PistonStructureResolver resolver = new PistonStructureResolver(level, pos, facing);
        if (!resolver.resolve()) {
            Host.print("piston at " + pos + ": too many blocks");
            return;
        }
        for (BlockPos broken : resolver.getToDestroy()) level.setBlock(broken, Blocks.AIR.defaultBlockState(), 3);
        List<BlockPos> push = resolver.getToPush();
        for (int i = push.size() - 1; i >= 0; i--) {
            level.setBlock(push.get(i).relative(facing), level.getBlockState(push.get(i)), 3);
            level.setBlock(push.get(i), Blocks.AIR.defaultBlockState(), 3);
        }
        Host.print("piston at " + pos + " pushed " + push.size() + " blocks " + facing.getName());
    }
}

// Stand-in for Minecraft's BlockItem (plain stand-in host, see README): used on a block face, it places its block in the
// air (or replaceable block) touching that face; the placement fires BlockEvent.EntityPlaceEvent and is undone if cancelled.
package net.minecraft.world.item;

import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.level.BlockEvent;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    @Override public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
        BlockState previous = level.getBlockState(pos);
        if (!previous.canBeReplaced() || level.isClientSide()) return InteractionResult.FAIL;
        level.setBlock(pos, block.getStateForPlacement(context), 3);
        var event = NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(new BlockSnapshot(level, pos, previous),
                level.getBlockState(context.getClickedPos()), context.getPlayer()));
        if (event.isCanceled()) {
            level.setBlock(pos, previous, 3);
            return InteractionResult.FAIL;
        }
        Host.print("placed " + block + " at " + pos);
        block.onPlace(level, pos);
        Player player = context.getPlayer();
        if (player == null || !player.isCreative()) context.getItemInHand().shrink(1);
        return InteractionResult.SUCCESS;
    }
}

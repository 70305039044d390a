/*
 * Keeps this block in place only while ZombossArena.hasTombstoneBase returns true for its
 * position: each scheduled tick either schedules the next check 40 ticks later or removes the
 * block. The class schedules ticks only from inside tick, so the cycle runs only once some caller
 * schedules a first tick.
 */
package net.pelmetra.myriadcalamity.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.pelmetra.myriadcalamity.world.ZombossArena;

public final class ZombossTombstoneBlock extends Block {
  private static final MapCodec<ZombossTombstoneBlock> CODEC = simpleCodec(ZombossTombstoneBlock::new);

  /**
   * box takes 0 to 16 pixel coordinates, so the outline spans 1 to 15 across and 0 to 8 high: the
   * centre 14 by 14 of the lower half.
   */
  private static final VoxelShape BASE = box(1.0, 0.0, 1.0, 15.0, 8.0, 15.0);

  public ZombossTombstoneBlock(BlockBehaviour.Properties properties) {
    super(properties);
  }

  @Override
  protected MapCodec<ZombossTombstoneBlock> codec() {
    return CODEC;
  }

  @Override
  protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
    return BASE;
  }

  @Override
  protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    if (ZombossArena.hasTombstoneBase(level, pos)) {
      // Rechecks every 40 game ticks, which is two seconds at the normal 20 ticks per second.
      level.scheduleTick(pos, this, 40);
    } else {
      // Passing false marks the removal as not part of a piston move.
      level.removeBlock(pos, false);
    }
  }
}

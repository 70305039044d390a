/*
 * These tests check the Lan Broadcast item's static placement helpers, which take plain positions,
 * predicates and block lookups, so no world is needed. inFrontOf picks a block a set distance
 * along the yaw, and findSpawnSpot searches around a preferred and then a fallback point using the
 * caller's test. canSummon gates on difficulty, and hasSafeBlocks judges a spot through a
 * position-to-state lookup.
 */
package net.pelmetra.myriadcalamity.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

class LanBroadcastItemTest {
    @Test
    void aimsSixAheadAndSearchesClosestFirstThenTheFallback() {
        // Yaw 0 faces +z and yaw 90 faces -x, so 6 ahead of (0.5, 64, 0.5) floors to z 6, and then
        // to x -6 (from -5.5).
        assertEquals(new BlockPos(0, 64, 6), LanBroadcastItem.inFrontOf(new Vec3(0.5, 64, 0.5), 0, 6));
        assertEquals(new BlockPos(-6, 64, 0), LanBroadcastItem.inFrontOf(new Vec3(0.5, 64, 0.5), 90, 6));
        BlockPos preferred = new BlockPos(0, 64, 6), fallback = new BlockPos(0, 64, 2);
        assertEquals(Optional.of(preferred), LanBroadcastItem.findSpawnSpot(preferred, fallback, pos -> true));
        // When only z 8 and z 2 pass, z 8 is returned, two past the preferred spot, so the area
        // around the preferred point is searched before the fallback.
        assertEquals(Optional.of(new BlockPos(0, 64, 8)),
                LanBroadcastItem.findSpawnSpot(preferred, fallback, pos -> pos.getZ() == 8 || pos.getZ() == 2));
        // A spot two blocks below the fallback is still found, so the fallback search also reaches
        // downward.
        assertEquals(Optional.of(fallback.below(2)), LanBroadcastItem.findSpawnSpot(preferred, fallback, pos -> pos.equals(fallback.below(2))));
        // Only positions with z above 8 pass here and the result is empty, so neither search
        // reaches beyond z 8.
        assertEquals(Optional.empty(), LanBroadcastItem.findSpawnSpot(preferred, fallback, pos -> pos.getZ() > 8));
        assertFalse(LanBroadcastItem.canSummon(Difficulty.PEACEFUL));
        assertTrue(LanBroadcastItem.canSummon(Difficulty.EASY));
    }

    @Test
    void needsSturdySafeGroundAndFreeFeetAndHead() {
        BlockPos feet = new BlockPos(0, 64, 0);
        // With no overrides the zombie stands on stone with air at its feet and head, which counts
        // as safe; each case below changes just one of those blocks.
        assertTrue(safe(Map.of()));
        assertFalse(safe(Map.of(feet.below(), Blocks.AIR.defaultBlockState())));
        assertFalse(safe(Map.of(feet.below(), Blocks.MAGMA_BLOCK.defaultBlockState())));
        assertFalse(safe(Map.of(feet, Blocks.WATER.defaultBlockState())));
        assertFalse(safe(Map.of(feet.above(), Blocks.COBWEB.defaultBlockState())));
        assertFalse(safe(Map.of(feet, Blocks.LAVA.defaultBlockState())));
    }

    /**
     * The lookup returns the map's override when there is one, and otherwise stone below y 64 and
     * air from y 64 up.
     */
    private static boolean safe(Map<BlockPos, BlockState> changed) {
        return LanBroadcastItem.hasSafeBlocks(pos -> changed.getOrDefault(pos,
                pos.getY() < 64 ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState()), EntityType.ZOMBIE, new BlockPos(0, 64, 0));
    }
}

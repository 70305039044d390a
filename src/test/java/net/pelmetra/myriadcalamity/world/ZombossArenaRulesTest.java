/*
 * These tests call the Zomboss arena's static room-geometry and outcome rules directly, and check
 * ZombossArenaData's victory countdown and its save round trip, all without a running world.
 */
package net.pelmetra.myriadcalamity.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

class ZombossArenaRulesTest {
    @Test
    void roomClampingKeepsBoxesInsideAndClipsParts() {
        // The box comes back at x 19.7, z -15.7 and y 129, which fits a room bounded at x 20 and z
        // -16 with its floor at 129, less the 0.3 half width.
        assertEquals(new Vec3(19.7, 129, -15.7), ZombossArena.clamp(new Vec3(25, 120, -30), 0.3, 0, 1.8));
        // A top a millionth past 20 still counts as enclosed, so a small margin applies; a bottom
        // 0.1 below the floor does not.
        assertTrue(ZombossArena.encloses(new AABB(19.4, 129, 0, 20.000001, 131, 1)));
        assertFalse(ZombossArena.encloses(new AABB(19.4, 128.9, 0, 20, 131, 1)));
        // Clipping keeps x as given and trims y to 129..143 and z to 14..16.
        assertEquals(new AABB(10, 129, 14, 12, 143, 16).toString(), ZombossArena.clipToRoom(new AABB(10, 120, 14, 12, 150, 30)).toString());
        // A box lying at z 20 and beyond has nothing inside the room, so clipping gives null.
        assertNull(ZombossArena.clipToRoom(new AABB(0, 129, 20, 1, 130, 21)));
    }

    @Test
    void protectionsAndOutcomes() {
        assertTrue(ZombossArena.canMineTombstone(true, true, true));
        assertFalse(ZombossArena.canMineTombstone(false, true, true));
        assertFalse(ZombossArena.canMineTombstone(true, false, true));
        assertTrue(ZombossArena.tombstoneSite(new BlockPos(19, 129, -16)));
        assertFalse(ZombossArena.tombstoneSite(new BlockPos(20, 129, 0)));
        assertEquals("victory", ZombossArena.resolveBossState(false, false, true, true, true));
        assertEquals("victory", ZombossArena.resolveBossState(false, true, true, true, false));
        assertNull(ZombossArena.resolveBossState(false, true, false, false, true));
        assertEquals("interrupted", ZombossArena.resolveBossState(false, false, false, false, true));
        // Both values fit ticks rounded up to whole 20-tick seconds: 381 is 19.05 and rounds up to
        // 20, and 380 is exactly 19.
        assertEquals(20, ZombossArena.victoryCountdownSeconds(381));
        assertEquals(19, ZombossArena.victoryCountdownSeconds(380));
    }

    @Test
    void victoryExitCountsDownOnceAndReturnPointsSurviveSaving() {
        var data = new ZombossArenaData();
        var id = UUID.randomUUID();
        // Counting from 2, the first tick reports false and the second true once; every later tick
        // stays false.
        data.startVictoryExit(id, 2);
        assertFalse(data.tickVictoryExit());
        assertTrue(data.tickVictoryExit());
        assertFalse(data.tickVictoryExit());
        data.built = true;
        data.tombstoneBases.add(new BlockPos(3, 129, 4));
        // After the double round trip the base at y 140 is gone while the one at y 129 stays.
        data.tombstoneBases.add(new BlockPos(3, 140, 4));
        data.returns.put(id, new ZombossArenaData.ReturnPoint("minecraft:overworld", new Vec3(1, 64, 2), 90, Float.NaN));
        // Loading, saving and loading again checks that the loaded data saves back unchanged; a
        // NaN pitch comes back as 0.
        var loaded = ZombossArenaData.load(ZombossArenaData.load(data.save()).save());
        assertTrue(loaded.built);
        assertEquals(Set.of(new BlockPos(3, 129, 4)), loaded.tombstoneBases);
        assertEquals(new ZombossArenaData.ReturnPoint("minecraft:overworld", new Vec3(1, 64, 2), 90, 0), loaded.returns.get(id));
    }
}

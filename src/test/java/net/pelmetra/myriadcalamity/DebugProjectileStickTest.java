/*
 * Exercises the debug projectile stick in a fresh host world per test. Each test gives the stick
 * to Dev, drives the host with console lines (commands, use, hit, sneak, tick) and asserts on the
 * log text that HostRun.run returns. Speed and damage are changed either by /myriad_debug_stick or
 * by sneak-clicking through presets. Hurt, particle and removal lines then show what the fired
 * projectile did. The last test restarts the host on the same folder to check that the stick's
 * settings come back from the save.
 */
package net.pelmetra.myriadcalamity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

class DebugProjectileStickTest {
    /**
     * JUnit makes a new test instance per method, so each test opens its own world in its own
     * temporary folder, and no zombies or stick settings carry over.
     */
    private final HostRun host = new HostRun();

    /**
     * The following use and hit lines expect the given stick to be the held item.
     */
    private String give() {
        return host.run("/give Dev myriad_calamity:debug_projectile_stick");
    }

    @Test
    void projectileFliesAndHurtsZombieFor20() {
        give();
        host.run("/summon minecraft:zombie 0.5 64 6.5");
        String out = host.run("use", "tick 20");
        // The expected line is a 20-point minecraft:thrown hit that takes the zombie from 20 to 0
        // health at its summon spot; the next check expects the projectile's removal in the same
        // log.
        assertTrue(out.contains("minecraft:zombie (0.50, 64.00, 6.50) -20.0 (minecraft:thrown) health 0.0/20.0"), out);
        assertTrue(out.contains("removed") && out.contains("debug_projectile"), out);
    }

    @Test
    void aStrongerShotWithinTheRecentHitDealsTheDifferenceAndAWeakerOneNothing() {
        give();
        host.run("/summon minecraft:zombie 0.5 64 6.5", "/myriad_debug_stick set 8 5", "use", "tick 3");
        // The command is set <speed> <damage>. The first shot dealt 5 (20 to 15), this damage-8
        // shot adds only 8 - 5 = 3 (15 to 12), and a damage-6 shot after it is below the recent 8
        // and hurts nothing.
        String out = host.run("/myriad_debug_stick set 8 8", "use", "tick 3");
        assertTrue(out.contains("-3.0 (minecraft:thrown) health 12.0/20.0"), out);
        assertFalse(host.run("/myriad_debug_stick set 8 6", "use", "tick 3").contains("hurt"));
    }

    @Test
    void sneakUseHitAndAirClickCyclePresets() {
        give();
        // Each sneaking click moves the speed one preset up: use gives 2.0, the block hit 3.0 and
        // the air click 4.0.
        assertTrue(host.run("sneak on", "use").contains("damage 50, speed 2.0"));
        assertTrue(host.run("hit 0 63 0").contains("damage 50, speed 3.0"));
        String air = host.run("hit air");
        // The air click reaches the stick through the myriad_calamity:debug_stick_adjust packet,
        // so the expected text names that packet as well as the new speed.
        assertTrue(air.contains("packet myriad_calamity:debug_stick_adjust") && air.contains("speed 4.0"), air);
        // The stick keeps the cycled values (its tooltip shows them), and the block clicked while cycling is not broken.
        assertTrue(host.run("status").contains("| Speed 4.0, damage 50"));
        assertEquals("minecraft:stone", Host.player().level().getBlockState(new BlockPos(0, 63, 0)).toString());
        // Presets wrap from the largest back to the first.
        assertTrue(host.run("/myriad_debug_stick speed 8", "hit air").contains("speed 0.5"));
        // Without sneaking neither click cycles.
        assertFalse(host.run("sneak off", "hit air").contains("overlay"));
    }

    @Test
    void commandSetsBothAndRefusesWithoutStickOrOutOfRange() {
        give();
        // The reply lists damage 50 and speed 3.0, so set takes the speed first and the damage
        // second.
        assertTrue(host.run("/myriad_debug_stick set 3 50").contains("damage 50, speed 3.0"));
        String tooltip = host.run("status");
        assertTrue(tooltip.contains("    | Speed 3.0, damage 50\n    | Use: fire a debug projectile"), tooltip);
        // Speed 20 is out of range, so the command fails and the stick keeps speed 3.0, as the
        // later damage reply shows.
        assertTrue(host.run("/myriad_debug_stick speed 20").contains("command failed"));
        // With the stick moved to the offhand, the damage command must still find it there.
        host.run("offhand");
        assertTrue(host.run("/myriad_debug_stick damage 2.5").contains("damage 2.5, speed 3.0"));
        // Swapping the stick back to slot 0 and then selecting slot 1 leaves neither hand holding
        // it, so the command is refused.
        host.run("offhand", "slot 1", "offhand");
        assertTrue(host.run("/myriad_debug_stick set 3 50")
                .contains("command failed: Hold a Debug Projectile Stick to change its settings"));
    }

    @Test
    void projectileStopsAtWallsAndSettingsSurviveRestart() {
        give();
        // Speed 1 and damage 20 are set here so that the post-restart cycle can be checked: it
        // must step to the next preset, 1.5, with damage 20 kept.
        host.run("/myriad_debug_stick set 1 20", "/summon minecraft:zombie 0.5 64 6.5");
        // A wall between the player and the zombie.
        for (int y = 64; y <= 66; y++) Host.player().level().setBlockAndUpdate(new BlockPos(0, y, 3),
                Blocks.STONE.defaultBlockState());
        String out = host.run("use", "tick 10");
        assertFalse(out.contains("hurt"), out);
        // The end_rod burst sits at z 3.00, the wall face nearest the player, instead of reaching
        // the zombie.
        assertTrue(out.contains("particles minecraft:end_rod x8 at (0.50, 65.53, 3.00)"), out);
        // Restart saves and reopens the same folder, so the stick's speed and damage must be read
        // back from the save.
        host.restart();
        assertTrue(host.run("sneak on", "hit air").contains("damage 20, speed 1.5"));
    }
}

/*
 * Tests the Zomboss fight in the myriad_calamity:zomboss_realm dimension. Using the challenge
 * letter takes Dev there, builds the room and starts the fight. The tests check the room's blocks,
 * the boss's parts and summons, the head-damage rule, victory, defeat, the realm's protections and
 * retreat, and a restart mid-fight. enter() gives and uses the letter, and boss() scans the
 * player's level for the Zomboss, returning null when there is none.
 */
package net.pelmetra.myriadcalamity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.pelmetra.myriadcalamity.entity.Zomboss;

class ZombossRealmTest {
    private final HostRun host = new HostRun();

    private String enter() {
        return host.run("/give Dev myriad_calamity:challenge_letter", "use");
    }

    private Zomboss boss() {
        for (Entity e : Host.player().level().getAllEntities()) if (e instanceof Zomboss boss) return boss;
        return null;
    }

    @Test
    void letterBuildsTheRoomAndStartsTheFight() {
        String out = enter();
        // Dev lands at (0.5, 129, 11.5), on the floor at y 128, right above the sea lantern at (0,
        // 128, 11).
        assertTrue(out.contains("player Dev (0.50, 129.00, 11.50) in myriad_calamity:zomboss_realm"), out);
        var level = Host.player().level();
        assertEquals("minecraft:polished_blackstone", level.getBlockState(new BlockPos(0, 128, 0)).toString());
        assertEquals("minecraft:sea_lantern", level.getBlockState(new BlockPos(0, 128, 11)).toString());
        assertEquals("minecraft:barrier", level.getBlockState(new BlockPos(20, 135, 0)).toString());
        // 260 ticks lets the boss's parts appear, its bar show, a stomp hurt Dev and the first
        // summon spawn.
        out = host.run("tick 260");
        assertTrue(out.contains("myriad_calamity:zomboss_part") && out.contains("bossbar Zomboss (") && out.contains("): shown to Dev"), out);
        // Stomp waves hurt Dev; the first summon brings a mutant.
        assertTrue(out.contains("player Dev") && out.contains("(minecraft:mob_attack)") && out.contains("spawn #"), out);
        assertTrue(out.matches("(?s).*spawn #\\d+ myriad_calamity:mutant_(zombie|skeleton).*"), out);
    }

    @Test
    void headHitsWinAQuarterPerEmergenceThenVictoryAndReturn() {
        // Creative keeps Dev alive through the long loop; the letter, given into slot 1, is used
        // from there, and slot 0 then holds the hammer.
        host.run("/gamemode creative", "/give Dev myriad_calamity:hulk_hammer", "slot 1", "/give Dev myriad_calamity:challenge_letter", "use", "slot 0");
        boolean exposedBefore = false;
        StringBuilder log = new StringBuilder();
        // Advances one tick per pass, for up to 4000 ticks or until the defeat chat appears.
        for (int tick = 0; tick < 4000 && !log.toString().contains("defeated!"); tick++) {
            Zomboss.Part head = null;
            for (Entity e : Host.player().level().getAllEntities()) if (e instanceof Zomboss.Part p && p.isHead() && p.exposed()) head = p;
            // Hits land only on ticks that are multiples of 11 and only while a head part is
            // exposed.
            if (head != null && tick % 11 == 0) log.append(host.run("attack " + head.getId()));
            // Runs on the first tick after the head stops being exposed, and only while the boss
            // lives with more than 1 health; 260, 195, 130 and 65 pass, any other value fails.
            if (exposedBefore && head == null && boss() != null && boss().getHealth() > 1) {
                // An emergence ended: the head took at most a quarter of 260.
                assertEquals(0, Math.round(boss().getHealth()) % 65, "health " + boss().getHealth());
            }
            // Remembered so the next pass can tell when an emergence has just ended.
            exposedBefore = head != null;
            log.append(host.run("tick 1"));
        }
        String out = log.toString();
        assertTrue(out.contains("chat: The Zomboss is defeated!") && out.contains("overlay: Returning in 20 s"), out);
        // The 20-second countdown runs out within 400 ticks and leaves Dev in the overworld.
        out = host.run("tick 400");
        assertTrue(out.contains("overlay: Returning in 1 s") && out.contains("in minecraft:overworld"), out);
    }

    @Test
    void deathInTheRealmIsCancelledAsDefeat() {
        enter();
        // Left alone for 1200 ticks, Dev is beaten; the death becomes a defeat that returns him
        // alive to (0.5, 64, 0.5).
        String out = host.run("tick 1200");
        assertTrue(out.contains("overlay: The Zomboss defeated you") && out.contains("player Dev (0.50, 64.00, 0.50) in minecraft:overworld"), out);
        assertTrue(Host.player().getHealth() > 0);
    }

    @Test
    void protectionsAndRetreatBySneakingWithTheLetter() {
        host.run("/give Dev minecraft:water_bucket", "slot 1");
        enter();
        // A command teleport out is refused during the fight.
        assertTrue(host.run("/tp minecraft:overworld 0 64 0").contains("command failed: Teleport refused"));
        // After 25 ticks a plain use of the letter is answered as sealed instead of leaving.
        assertTrue(host.run("tick 25", "use").contains("sealed"));
        assertTrue(host.run("hit 0 128 5").contains("break minecraft:polished_blackstone_bricks at [0, 128, 5]: cancelled"));
        // Slot 0 holds the water bucket, whose use is cancelled inside the realm.
        assertTrue(host.run("slot 0", "use").contains("use minecraft:water_bucket: cancelled"));
        // Sneaking with the letter retreats, and the move to the overworld follows on the next
        // tick.
        assertTrue(host.run("slot 1", "tick 20", "sneak on", "use").contains("overlay: You retreated from the Zomboss"));
        assertTrue(host.run("tick 1").contains("in minecraft:overworld"));
        // Once out, a command teleport into the realm does not succeed.
        assertFalse(host.run("/tp myriad_calamity:zomboss_realm 0 130 0").contains("Teleported"));
    }

    @Test
    void restartMidFightEndsItAndSendsDevHome() {
        enter();
        host.run("tick 100");
        // The restart reports the interruption while Dev is still in the realm; the return home
        // comes one tick later.
        assertTrue(host.restart().contains("overlay: The Zomboss fight was interrupted"));
        assertEquals("myriad_calamity:zomboss_realm", Host.player().level().dimension().identifier().toString());
        host.run("tick 1");
        String out = host.run("status");
        assertTrue(out.contains("in minecraft:overworld") && !out.contains("zomboss"), out);
        // The room stays built: the saved data says so and the letter opens it again.
        assertTrue(enter().contains("spawn #"));
        assertEquals("minecraft:barrier", Host.player().level().getBlockState(new BlockPos(20, 135, 0)).toString());
    }
}

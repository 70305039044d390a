/*
 * Drives the mutant content through a host world: the hulk hammer's seismic waves and cooldown,
 * the mutant zombie's throw, roar, slam and revivals, and the mutant skeleton's arrows, melee and
 * break-up into body parts. It also checks that both mutants walk toward the player. Most tests
 * read the log that HostRun.run returns and use spawnedId to take entity ids from spawn lines for
 * later attack or kill commands. The last test calls SeismicWave.createWaves, MutantCombat and
 * MutantSkeletonBodyPart directly on the player's level. It checks wave paths over terrain, room
 * checks, the loot table a part index maps to, and a head angle.
 */
package net.pelmetra.myriadcalamity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.pelmetra.myriadcalamity.mutant.MutantCombat;
import net.pelmetra.myriadcalamity.mutant.MutantRegistry;
import net.pelmetra.myriadcalamity.mutant.world.entity.MutantSkeletonBodyPart;
import net.pelmetra.myriadcalamity.mutant.world.level.SeismicWave;

class MutantTest {
    private final HostRun host = new HostRun();

    @Test
    void hulkHammerSendsOneWavePerTickThatHurtsWhatStandsOnIt() {
        host.run("/give Dev myriad_calamity:hulk_hammer", "/summon minecraft:zombie 0.5 64 5.5");
        assertTrue(host.run("use 0 63 0 up").contains("use myriad_calamity:hulk_hammer: CONSUME"));
        assertFalse(host.run("tick 3").contains("hurt"));
        // The waves spread one per tick, so the zombie 5.5 blocks out is unhurt for three ticks
        // and hurt on the fourth.
        assertTrue(host.run("tick 1").contains("(myriad_calamity:player_seismic_wave) health"));
        // A split gives one more piece than there are matches, so minus one counts three
        // block-particle bursts in three ticks, one per wave.
        assertEquals(3, host.run("tick 3").split("particles minecraft:block").length - 1);
        // An immediate second use is refused by the cooldown; after 20 more ticks it is accepted
        // again.
        assertTrue(host.run("use 0 63 0 up").contains("on cooldown"));
        assertTrue(host.run("tick 20", "use 0 63 0 up").contains("CONSUME"));
        // The hammer hits for 1 + 8.
        String zombie = HostRun.spawnedId(host.run("/summon minecraft:zombie 0.5 64 1.5"), "minecraft:zombie");
        assertTrue(host.run("attack " + zombie).contains("-9.0 (minecraft:player_attack)"));
    }

    @Test
    void mutantZombieThrowsRoarsSlamsAndRevivesUntilItsLivesRunOut() {
        String id = HostRun.spawnedId(host.run("/summon myriad_calamity:mutant_zombie 0.5 64 2.5"), "myriad_calamity:mutant_zombie");
        String out = host.run("tick 100");
        // The thrown motion points along -z, back toward Dev, who stands two blocks from the
        // zombie's summon spot at z 2.5.
        assertTrue(out.contains("motion=(0.00, 0.90, -1.20)]"), out);
        // Four pieces from the split mean exactly three minecraft:zombie spawns come with the
        // roar.
        assertTrue(out.contains("entity.mutant_zombie.roar") && out.split("spawn #\\d+ minecraft:zombie").length == 4, out);
        assertTrue(out.contains("(myriad_calamity:mutant_zombie_seismic_wave)"), out);
        // Three lives: after each kill the zombie revives within 140 ticks with a grunt, and
        // status shows it back at 150 health.
        for (int life = 3; life > 0; life--) {
            assertTrue(host.run("/kill " + id, "tick 140").contains("entity.mutant_zombie.grunt"));
            assertTrue(host.run("status").matches("(?s).*mutant_zombie \\(.*\\) health 150\\.0.*"));
        }
        // With the lives spent, the next kill is final: the body still shows after 199 ticks and
        // is removed as killed on the 200th.
        host.run("/kill " + id, "tick 199");
        assertTrue(host.run("status").contains("mutant_zombie"));
        assertTrue(host.run("tick 1").matches("(?s).*removed #" + id + " myriad_calamity:mutant_zombie .* \\(killed\\).*"));
    }

    @Test
    void mutantsFallToTheGroundAndWalkTowardDev() {
        host.run("/summon myriad_calamity:mutant_zombie 0.5 70 25.5", "/summon myriad_calamity:mutant_skeleton 6.5 70 25.5");
        String status = host.run("tick 20", "status");
        // Summoned six blocks up, both land on y 64 within 20 ticks and move toward Dev: the
        // zombie from z 25.5 to 20.56, the skeleton from (6.5, 25.5) to (5.74, 22.35).
        assertTrue(status.contains("mutant_zombie (0.50, 64.00, 20.56)") && status.contains("mutant_skeleton (5.74, 64.00, 22.35)"), status);
    }

    @Test
    void mutantSkeletonShootsStabsCrushesAndBreaksIntoParts() {
        String id = HostRun.spawnedId(host.run("/summon myriad_calamity:mutant_skeleton 0.5 64 12.5"), "myriad_calamity:mutant_skeleton");
        String out = host.run("tick 90");
        // A split length of 8 means seven mutant_arrow spawns in 90 ticks, and one arrow hurt Dev
        // for 7.2.
        assertTrue(out.contains("-7.2 (minecraft:arrow)") && out.split("spawn #\\d+ myriad_calamity:mutant_arrow").length == 8, out);
        out = host.run("/kill " + id);
        // Killing the skeleton spawns MutantSkeletonBodyPart.PARTS part entities, counted with the
        // same split rule.
        assertEquals(MutantSkeletonBodyPart.PARTS, out.split("spawn #\\d+ myriad_calamity:mutant_skeleton_body_part").length - 1);
        // The skull's id is the first part's id plus 19, so this relies on parts getting
        // consecutive ids with the skull as the twentieth.
        String skull = String.valueOf(Integer.parseInt(HostRun.spawnedId(out, "myriad_calamity:mutant_skeleton_body_part")) + 19);
        assertTrue(host.run("tick 30", "attack " + skull).matches("(?s).*spawn #\\d+ minecraft:item \\(.*\\) 1 minecraft:skeleton_skull.*"));
        // A second world with the skeleton only two blocks from Dev checks the close attacks: a
        // piercing melee hit and the shatter damage.
        HostRun close = new HostRun();
        close.run("/summon myriad_calamity:mutant_skeleton 0.5 64 2.5");
        out = close.run("tick 60");
        assertTrue(out.contains("(myriad_calamity:piercing_mob_attack)") && out.contains("(myriad_calamity:mutant_skeleton_shatter)"), out);
    }

    @Test
    void wavesFollowTheGroundAndPartsMapToTheirLoot() {
        var level = Host.player().level();
        // One stone block at (3, 64, 1) sits on the wave path, so the wave there rises to y 64
        // while the others stay at y 63.
        level.setBlockAndUpdate(new BlockPos(3, 64, 1), Blocks.STONE.defaultBlockState());
        List<SeismicWave> waves = new ArrayList<>();
        SeismicWave.createWaves(level, waves, 0, 0, 6, 3, 64);
        // Going from (0, 0) to (6, 3), the line takes one wave per x step and steps z at x 2, 4
        // and 6, seven waves in all.
        assertEquals(List.of(new BlockPos(0, 63, 0), new BlockPos(1, 63, 0), new BlockPos(2, 63, 1), new BlockPos(3, 64, 1),
                new BlockPos(4, 63, 2), new BlockPos(5, 63, 2), new BlockPos(6, 63, 3)).toString(), waves.toString());
        waves.clear();
        SeismicWave.createWaves(level, waves, 0, 0, 0, 2, 80);
        assertTrue(waves.isEmpty());
        // waveInsideRoom returns true for a spot in the plain overworld far from any built room.
        assertTrue(MutantCombat.waveInsideRoom(level, new BlockPos(100, 63, 100)));
        // Part index 20 has no loot table, while index 28 maps to the limb loot table.
        var part = new MutantSkeletonBodyPart(MyriadCalamity.MUTANT_SKELETON_PART.get(), level, Host.player(), 20);
        assertNull(part.lootTable());
        assertEquals(MutantRegistry.MUTANT_SKELETON_LIMB_LOOT_TABLE,
                new MutantSkeletonBodyPart(MyriadCalamity.MUTANT_SKELETON_PART.get(), level, Host.player(), 28).lootTable());
        Host.player().yHeadRot = 90;
        assertEquals(0F, MutantCombat.getHeadAngle(Host.player(), 1, 0));
    }
}

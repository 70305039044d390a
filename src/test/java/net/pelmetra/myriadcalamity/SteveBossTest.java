/*
 * Tests the Steve boss that the lan_broadcast item summons. It checks where and how Steve appears
 * and when the summon is refused. It also checks the fight with cobweb, fishing hook, shield
 * blocks and ender pearls, and the journal of temporary blocks he places. steve() scans the
 * player's level for the SteveBoss so tests can read its rotation, health and id, and devHurt
 * scans log lines for a mob attack on Dev. Two tests restart on the same folder to check that the
 * block journal file and the edited common config are read back.
 */
package net.pelmetra.myriadcalamity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import host.Host;
import net.minecraft.core.BlockPos;
import net.pelmetra.myriadcalamity.entity.SteveBoss;

class SteveBossTest {
    private final HostRun host = new HostRun();

    /**
     * Returns the first SteveBoss in the player's level, or null when there is none; callers
     * dereference it at once, so they call it only after a use has summoned Steve.
     */
    private SteveBoss steve() {
        for (var e : Host.player().level().getAllEntities()) if (e instanceof SteveBoss s) return s;
        return null;
    }

    private static boolean devHurt(String out) {
        // Matches per line, so the hurt must be of player Dev with minecraft:mob_attack on one
        // line.
        return out.lines().anyMatch(line -> line.matches("hurt #\\d+ player Dev .* \\(minecraft:mob_attack\\) .*"));
    }

    @Test
    void lanBroadcastSummonsSteveSixBlocksAheadFacingDev() {
        host.run("/give Dev myriad_calamity:lan_broadcast 3");
        String out = host.run("use");
        // Steve appears at (0.5, 64, 6.5), six blocks ahead of Dev.
        assertTrue(out.contains("spawn #") && out.contains("myriad_calamity:steve (0.50, 64.00, 6.50)"), out);
        assertTrue(out.contains("chat: Steve joined the game"), out);
        assertTrue(out.contains("bossbar Steve (blue): shown to Dev"), out);
        assertTrue(out.contains("sound minecraft:block.note_block.pling at (0.50, 64.50, 6.50)"), out);
        // A yaw of 180 in either sign faces along -z, back toward Dev.
        assertEquals(180.0F, Math.abs(steve().getYRot()), 0.01F);
        // 220 is the default steveHealth, the value the config test replaces in the file.
        assertEquals(220.0F, steve().getHealth());
        String status = host.run("status");
        // The survival use consumed one of the three items, leaving two.
        assertTrue(status.contains("slot 0*: 2 myriad_calamity:lan_broadcast") && status.contains("bossbar Steve 100.0%"), status);
    }

    @Test
    void summonRefusesOnPeacefulWithoutSpaceSilentlyOnCooldownAndCreativeKeepsTheItem() {
        host.run("/give Dev myriad_calamity:lan_broadcast 3");
        assertTrue(host.run("/difficulty peaceful", "use").contains("overlay: Nobody joins a peaceful world"));
        // At y 40, below the surface, there is no space for Steve, so the summon is refused with
        // an overlay.
        assertTrue(host.run("/difficulty normal", "/tp 0.5 40 0.5", "use").contains("overlay: There is no room for Steve to join here"));
        host.run("/tp 0.5 64 0.5", "/gamemode creative");
        assertTrue(host.run("use").contains("CONSUME"));
        // After 39 ticks the 40-tick cooldown still holds and refuses silently, with no overlay;
        // one more tick and the use succeeds.
        String again = host.run("tick 39", "use");
        assertTrue(again.contains("lan_broadcast: on cooldown") && !again.contains("overlay"), again);
        assertTrue(host.run("tick 1", "use").contains("CONSUME"));
        // In creative the two summons left the stack of three untouched.
        assertTrue(host.run("status").contains("slot 0*: 3 myriad_calamity:lan_broadcast"));
    }

    @Test
    void steveFightsWithWebRodMeleeShieldPearlsAndTemporaryBlocks() {
        host.run("/give Dev myriad_calamity:lan_broadcast", "use");
        int id = steve().getId();
        // The attacks at varied gaps give chances for shield blocks, and after the teleport 30
        // blocks away the last 60 ticks should show a steve_pearl and Steve's own teleport.
        String out = host.run("tick 20", "attack " + id, "tick 3", "attack " + id, "tick 8", "attack " + id, "tick 8",
                "attack " + id, "tick 5", "/tp 0.5 64 30.5", "tick 60");
        assertTrue(out.contains("block [0, 64, 0]: minecraft:air -> minecraft:cobweb"), out);
        // The web placed at [0, 64, 0] later turns back to air, so Steve's blocks are temporary.
        assertTrue(out.contains("block [0, 64, 0]: minecraft:cobweb -> minecraft:air"), out);
        assertTrue(out.contains("myriad_calamity:steve_hook") && out.contains("fishing_bobber.retrieve"), out);
        assertTrue(devHurt(out), out);
        assertTrue(out.contains("blocked minecraft:player_attack on #" + id), out);
        assertTrue(out.contains("myriad_calamity:steve_pearl") && out.contains("teleport #" + id), out);
    }

    @Test
    void journalSurvivesRestartAndItsBlocksStillRevertOrComeBackWhenBroken() {
        host.run("/give Dev myriad_calamity:lan_broadcast", "use", "tick 3", "/gamemode creative");
        // The restart writes the journal to data/myriad_calamity/steve_blocks.dat in the world
        // folder.
        host.restart();
        assertTrue(Files.isRegularFile(host.folder.resolve("data/myriad_calamity/steve_blocks.dat")));
        assertTrue(host.run("hit 0 64 0").contains("break minecraft:cobweb at [0, 64, 0]: cancelled, now minecraft:air"));
        host.run("/gamemode survival", "tick 3", "/gamemode creative");
        host.restart();
        String out = host.run("tick 100");
        // After the second restart, a web from the journal still reverts to air within 100 ticks,
        // with level event 2001 logged alongside.
        assertTrue(out.contains("block [0, 64, 0]: minecraft:cobweb -> minecraft:air") && out.contains("level event 2001"), out);
    }

    @Test
    void journalBlocksHoldAgainstPistonsAndExplosions() {
        host.run("/give Dev myriad_calamity:lan_broadcast", "/give Dev minecraft:cobblestone 8", "/give Dev minecraft:piston",
                "/give Dev minecraft:redstone_block", "use", "tick 3", "/gamemode creative");
        // A piston at [0, 64, -1] facing the web at [0, 64, 0] is powered by a redstone block placed beside it.
        String out = host.run("slot 1", "use 0 63 -2 up", "slot 2", "use 0 64 -2 south", "slot 3", "use 1 63 -1 up");
        assertTrue(out.contains("piston at [0, 64, -1]: cancelled"), out);
        // Vanilla TNT's 80-tick fuse runs out within 81 ticks, and the explosion three blocks away
        // leaves the web unchanged.
        out = host.run("/summon minecraft:tnt 3.5 64 0.5", "tick 81");
        assertTrue(out.contains("explosion at") && !out.contains("[0, 64, 0]: minecraft:cobweb ->"), out);
        assertEquals("minecraft:cobweb", Host.player().level().getBlockState(new BlockPos(0, 64, 0)).toString());
    }

    @Test
    void configFileSetsHealthAndStopsBlockPlacement() throws IOException {
        // The config file already exists in the world folder once the host has opened it, so its
        // text is edited in place and the restart loads the new values.
        var file = host.folder.resolve("config/myriad_calamity-common.toml");
        Files.writeString(file, Files.readString(file).replace("steveHealth = 220.0", "steveHealth = 100.0")
                .replace("steveBlockPlacement = true", "steveBlockPlacement = false"));
        host.restart();
        host.run("/give Dev myriad_calamity:lan_broadcast", "use");
        assertEquals(100.0F, steve().getMaxHealth());
        String out = host.run("tick 200");
        // No block change lines in 200 ticks means Steve placed nothing, while devHurt shows he
        // still fights.
        assertFalse(out.contains("block ["), out);
        assertTrue(devHurt(out), out);
    }
}

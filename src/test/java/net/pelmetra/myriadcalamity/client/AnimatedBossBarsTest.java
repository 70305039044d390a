package net.pelmetra.myriadcalamity.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import host.Host;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.world.BossEvent;
import net.pelmetra.myriadcalamity.HostRun;

class AnimatedBossBarsTest {
    private static final Pattern BAR = Pattern.compile("frame gui sprite minecraft:boss_bar/yellow_background 182x5 at [-\\d.]+,([-\\d.]+)");

    /** The top of the Cogwork Dancer's (yellow) bar in the frame's GUI output. */
    private static float barY(String frame) {
        Matcher m = BAR.matcher(frame);
        assertTrue(m.find(), frame);
        return Float.parseFloat(m.group(1));
    }

    @Test
    void frameSlidesTheCogworkDancersBarInAndDrawsItsTitleLetterByLetter() {
        HostRun host = new HostRun();
        host.run("/summon myriad_calamity:cogwork_dancer 0.5 64 8.5");
        String first = host.run("tick 1", "frame");
        assertTrue(first.contains("frame gui bossbar Cogwork Dancer (yellow, 1.00): vanilla bar cancelled"), first);
        // At the first frame the bar starts 20 pixels above its place (y 12), drifting 0.38 down: just above the screen.
        assertEquals(-7.62F, barY(first), 0.01F);
        // The title, 9 pixels above the bar, one letter at a time 6 pixels apart, each on its own wave and colour.
        assertTrue(first.contains("frame gui text: C 171.00,-17.00 #ffebdb88 | o 177.00,-17.51 #ffe2d072 | g 183.00,-17.81"), first);
        // The slide eases out (cubic): half way through its 580 ms it has only 20 x 0.5^3 = 2.5 pixels to go.
        assertTrue(barY(host.run("wait 290", "frame")) >= 12F - 2.5F - 0.46F);
        // Past the slide the bar sits at y 12, give or take its 0.45-pixel drift, and its title above it.
        String settled = host.run("wait 360", "frame");
        assertEquals(12F, barY(settled), 0.46F);
        assertTrue(Pattern.compile("frame gui text: C 171.00,[23]\\.\\d\\d #").matcher(settled).find(), settled);
    }

    @Test
    void aBarBackWithinOneAndAHalfSecondsKeepsItsPlaceLongerSlidesInAgainAndForeignBarsAreLeftToVanilla() {
        HostRun host = new HostRun();
        host.run("/summon myriad_calamity:cogwork_dancer 0.5 64 8.5", "tick 1", "frame", "wait 650");
        // Out of the bar's 48-block range for a moment: back on the next frame it is where it was.
        host.run("/tp 100 64 0.5", "tick 1", "frame", "/tp 0.5 64 0.5", "tick 1");
        assertEquals(12F, barY(host.run("frame")), 0.46F);
        // Unseen for over 1500 ms it starts its slide again.
        host.run("/tp 100 64 0.5", "tick 1", "wait 1600", "/tp 0.5 64 0.5", "tick 1");
        assertEquals(-7.62F, barY(host.run("frame")), 0.01F);

        ServerBossEvent wither = new ServerBossEvent(Component.literal("Wither"), BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.PROGRESS);
        wither.addPlayer(Host.player());
        String frame = host.run("tick 1", "frame");
        assertTrue(frame.contains("frame gui bossbar Wither (purple, 1.00): vanilla bar drawn"), frame);
        assertTrue(frame.contains("frame gui sprite minecraft:boss_bar/purple_background 182x5 at 122.00,50.00"), frame);
        assertFalse(frame.contains("frame gui text: W "), frame);
    }
}

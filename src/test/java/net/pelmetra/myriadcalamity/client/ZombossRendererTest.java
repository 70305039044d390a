package net.pelmetra.myriadcalamity.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.geckolib.cache.GeckoLibResources;
import com.geckolib.cache.model.GeoBone;

import net.pelmetra.myriadcalamity.HostRun;
import net.pelmetra.myriadcalamity.MyriadCalamity;

class ZombossRendererTest {
    private static final Pattern DRAWN = Pattern.compile("frame #\\d+ \\S+ \\([^)]*\\) (\\w+): \\w+\\(myriad_calamity:textures/entity/(\\w+)\\.png\\) (\\d+); extent ([\\d.]+ x [\\d.]+ x [\\d.]+)");

    @Test
    void legsHeadTombstonesAndProjectilesDrawAsTheFightGoesOn() {
        HostRun host = new HostRun();
        host.run("/give Dev myriad_calamity:challenge_letter", "/gamemode creative", "use");
        // The legs start outside the room, so the room clips them away; the controller draws nothing.
        String first = host.run("tick 5", "frame");
        assertTrue(first.contains("zomboss_part (6.00, 129.00, -18.55) PartRenderer: nothing"), first);
        assertTrue(first.contains("myriad_calamity:zomboss (0.50, 129.00, -4.00) NoopRenderer: nothing"), first);
        // What each texture drew over the fight: vertex counts and extents.
        Map<String, Set<String>> seen = new HashMap<>();
        for (int tick = 5; tick < 3000 && !(seen.containsKey("zomboss_leg") && seen.getOrDefault("zomboss_head", Set.of()).size() > 2
                && seen.getOrDefault("tombstone", Set.of()).size() > 1 && seen.containsKey("zomboss_palette")
                && seen.containsKey("zomboss_rv")); tick += 2) {
            String frame = host.run("tick 2", "frame");
            assertFalse(frame.contains("error"), frame);
            Matcher m = DRAWN.matcher(frame);
            while (m.find()) {
                // The three kinds of tombstone share one shape.
                String texture = m.group(2).startsWith("zomboss_tombstone") ? "tombstone" : m.group(2);
                seen.computeIfAbsent(texture, k -> new TreeSet<>()).add(m.group(3) + " " + m.group(4));
            }
        }
        // The head comes in through the south wall, cut by it for two ticks until it is inside (fewer vertices, then all 48).
        assertTrue(seen.get("zomboss_head").stream().anyMatch(s -> !s.startsWith("48 ")), seen::toString);
        assertTrue(seen.get("zomboss_head").stream().anyMatch(s -> s.startsWith("48 ")), seen::toString);
        // A tombstone grows out of its base while it emerges: its extent changes.
        assertTrue(seen.get("tombstone").size() > 1, seen::toString);
        assertTrue(seen.containsKey("zomboss_leg") && seen.containsKey("zomboss_rv") && seen.containsKey("zomboss_palette"), seen::toString);
    }

    @Test
    void anElementalBallTurnsFromFrameToFrameAsItRolls() {
        HostRun host = new HostRun();
        host.run("/give Dev myriad_calamity:challenge_letter", "use", "/gamemode creative", "tick 500");
        // The client copy takes the server's positions through its interpolation, which adds the roll: each frame's extent differs.
        Set<String> extents = new TreeSet<>();
        for (int i = 0; i < 4; i++) {
            Matcher m = DRAWN.matcher(host.run("tick 2", "frame"));
            while (m.find()) if (m.group(2).equals("zomboss_palette")) extents.add(m.group(4));
        }
        assertEquals(4, extents.size(), extents::toString);
    }

    @Test
    void aLegStepIsPosedFromTheKeyframesAroundTheTime() {
        var step = new ZombossGeoRenderer.TrackClip(GeckoLibResources.getBakedAnimations().cache()
                .get(MyriadCalamity.id("entity/zomboss_leg")).getAnimation("walk_step"));
        GeoBone leg = GeckoLibResources.getBakedModels().cache().get(MyriadCalamity.id("entity/zomboss_leg")).topLevelBones().getFirst();
        // The leg swings to -25° at 0.4 s and back to 0 at 0.8 s: a quarter of each way at 0.1 s and 0.5 s.
        ZombossGeoRenderer.applyTrack(leg, step, 0.1f, 0, 0);
        assertEquals(Math.toRadians(-6.25), leg.frameSnapshot.getRotX(), 1e-5);
        ZombossGeoRenderer.applyTrack(leg, step, 0.5f, 0, 0);
        assertEquals(Math.toRadians(-18.75), leg.frameSnapshot.getRotX(), 1e-5);
    }
}

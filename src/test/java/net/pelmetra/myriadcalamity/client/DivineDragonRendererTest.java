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

import host.Host;
import net.pelmetra.myriadcalamity.HostRun;
import net.pelmetra.myriadcalamity.entity.DivineDragon;

class DivineDragonRendererTest {
    private static final Pattern DRAWN = Pattern.compile("frame #\\d+ myriad_calamity:(\\w+) \\([^)]*\\) \\w+: (.*)");
    private static final Set<String> ATTACKS = Set.of("sakura_feather_blade", "sakura_wind_blade", "sakura_ring_wave",
            "sakura_tornado", "divine_thunder_hazard");

    @Test
    void dragonAndItsAttacksDrawThroughTheFightThenTheDragonDissolves() {
        HostRun host = new HostRun();
        host.run("/give Dev myriad_calamity:everblossom_branch", "/give Dev myriad_calamity:debug_projectile_stick", "slot 1",
                "/myriad_debug_stick set 8 300", "slot 0", "tick 1", "use");
        // The intro's storm conceals the dragon at first; its parts draw nothing.
        String intro = host.run("tick 5", "frame");
        assertTrue(intro.contains("DivineDragonRenderer: nothing") && intro.contains("divine_dragon_part"), intro);
        assertTrue(intro.contains("divine_dragon_part (0.50, 179.25, 12.50) NoopRenderer: nothing"), intro);
        String shown = host.run("tick 185", "frame");
        assertTrue(shown.contains("DivineDragonRenderer: entity_cutout(myriad_calamity:textures/entity/divine_dragon.png) 168, "
                + "entity_translucent_cull_item_target(myriad_calamity:textures/entity/divine_dragon.png) 24, debug_quads"), shown);
        // Dev stays the dragon's target but is spared in creative; after 300 ticks shots take the dragon into its second phase.
        host.run("/gamemode creative", "slot 1", "look 180 -25");
        Map<String, Set<String>> seen = new HashMap<>();
        boolean second = false;
        for (int tick = 0; tick < 4000 && !allDrawn(seen); tick += 5) {
            if (tick >= 300 && !second) second = host.run("use", "tick 25").contains("Heaven's Wrath");
            String frame = host.run("tick 5", "frame");
            assertFalse(frame.contains("error"), frame);
            Matcher m = DRAWN.matcher(frame);
            // What each drew (vertices per type; extent), when in view.
            while (m.find()) if (m.group(2).contains("extent")) seen.computeIfAbsent(m.group(1), k -> new TreeSet<>()).add(m.group(2));
        }
        // Each attack drew; a feather blade draws more once it launches, the ring wave widens as it spreads.
        assertTrue(allDrawn(seen), seen::toString);
        // Killed, the dragon dissolves: its body turns translucent and its floor rings are gone.
        for (var e : Host.player().level().getAllEntities()) if (e instanceof DivineDragon dragon) host.run("/kill " + dragon.getId());
        String dissolving = host.run("tick 20", "frame");
        assertTrue(dissolving.contains("DivineDragonRenderer: entity_translucent(myriad_calamity:textures/entity/divine_dragon.png) 168, "
                + "entity_translucent_cull_item_target(myriad_calamity:textures/entity/divine_dragon.png)"), dissolving);
    }

    @Test
    void aClipIsSampledBetweenItsKeyframes() {
        // The body tips to 30° over the 6 s dissolve: halfway at 3 s.
        assertEquals(15, new BossGeoAnimations("divine_dragon").get("death_dissolve").sample("body", 3).rotation()[0], 1e-4);
    }

    private static boolean allDrawn(Map<String, Set<String>> seen) {
        return seen.keySet().containsAll(ATTACKS) && seen.get("sakura_ring_wave").size() > 1
                && seen.get("sakura_feather_blade").stream().map(s -> s.split(";")[0]).distinct().count() > 1;
    }
}

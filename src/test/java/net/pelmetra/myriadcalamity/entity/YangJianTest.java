package net.pelmetra.myriadcalamity.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.pelmetra.myriadcalamity.HostRun;
import net.pelmetra.myriadcalamity.config.MyriadConfig;

class YangJianTest {
    private final HostRun host = new HostRun();

    /** Dev 10 blocks in front of a freshly summoned Yang Jian on the cloud platform. */
    private void arena() {
        host.run("/tp myriad_calamity:cloud_realm 0.5 129 10.5", "look 180 0", "/summon myriad_calamity:yang_jian 0.5 129 0.5");
    }

    /** In creative (not targeted), two stick shots bring it to phase 2, then to phase 3: the transition starts. */
    private void startTransition() {
        host.run("/gamemode creative", "/give Dev myriad_calamity:debug_projectile_stick", "/myriad_debug_stick set 3 120",
                "use", "tick 20", "/myriad_debug_stick set 3 100", "use", "tick 4", "/gamemode survival");
    }

    @Test
    void bossChargesSwordsThenThrowsABladeAtDev() {
        arena();
        String out = host.run("tick 70");
        assertTrue(out.contains("spawn #") && out.contains("myriad_calamity:divine_flying_sword (1.80, 132.90, 0.50)"), out);
        assertTrue(out.contains("player Dev (0.50, 129.00, 10.50) -3.0 (minecraft:thrown) health 17.0/20.0"), out);
        assertTrue(out.contains("myriad_calamity:tri_pointed_blade") && out.contains("-4.5 (minecraft:thrown) health 12.5/20.0"), out);
        // The platform holds the boss up.
        assertTrue(host.run("status").contains("myriad_calamity:yang_jian (0.50, 129.00, 0.50) health 300.0"));
    }

    @Test
    void phaseThresholdStartsTheTransitionWhoseImpactAt72HurtsDevAndTheStormFollows() {
        arena();
        startTransition();
        assertTrue(host.run("status").contains("weather: rain 0.43, thunder 0.00"));
        // It rises to 5 blocks above the centre at age 40, and is down again at the impact.
        assertTrue(host.run("tick 40", "status").contains("yang_jian (0.50, 134.00, 0.50) health 87.0"));
        assertFalse(host.run("/summon minecraft:zombie 0.5 129 13.5", "tick 31").contains("mob_attack"));
        String impact = host.run("tick 1");
        assertTrue(impact.contains("player Dev (0.50, 129.00, 10.50) -8.0 (minecraft:mob_attack) health 12.0/20.0"), impact);
        // 13 blocks out, past the radius of 12, the zombie is spared.
        assertFalse(impact.contains("minecraft:zombie"), impact);
        assertTrue(host.run("status").contains("weather: rain 0.72, thunder 0.50"));
        assertTrue(host.run("tick 72", "status").contains("weather: rain 1.00, thunder 1.00"));
    }

    @Test
    void frameShowsStormWispsTransitionAndTrailsAndTheConfigHidesTheGroundWarning() {
        arena();
        String volley = host.run("tick 44", "frame", "tick 1", "frame");
        // The charging sword's flare, then a flying sword's trail growing frame by frame.
        assertTrue(volley.contains("(-0.80, 132.90, 0.50) DivineFlyingSwordRenderer: debug_quads 128"), volley);
        assertTrue(volley.contains("DivineFlyingSwordRenderer: debug_quads 416") && volley.contains("debug_quads 440"), volley);
        assertTrue(volley.contains("frame particles: {minecraft:cloud="), volley);
        String blade = host.run("tick 19", "frame", "tick 1", "frame");
        assertTrue(blade.contains("TriPointedBladeRenderer: debug_quads 512") && blade.contains("debug_quads 536"), blade);
        assertFalse(blade.contains("frame level"), blade);
        startTransition();
        String warned = host.run("tick 50", "frame");
        assertTrue(warned.contains("frame level: debug_quads"), warned);
        try {
            String hidden = host.run("config showYangJianAttackIndicators false", "frame");
            assertEquals(quads(warned) - 3072, quads(hidden), hidden);
        } finally {
            MyriadConfig.SHOW_YANG_JIAN_ATTACK_INDICATORS.set(true);
        }
        // The impact's strike bolts, and the storm's bolt flashes.
        assertTrue(host.run("tick 23", "frame").contains("dragon_rays"));
    }

    /** The boss's debug_quads in the frame's output. */
    private static int quads(String frame) {
        String line = frame.lines().filter(l -> l.contains("YangJianRenderer")).findFirst().orElseThrow();
        return Integer.parseInt(line.replaceAll(".*debug_quads (\\d+).*", "$1"));
    }
}

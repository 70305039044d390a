package net.pelmetra.myriadcalamity.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.pelmetra.myriadcalamity.HostRun;
import net.pelmetra.myriadcalamity.world.PixelFx;

class RealmEffectsTest {
    private static final String OPEN_AIR = "frame fog: colour 0.700 0.800 1.000, 176.0 to 192.0 blocks";
    private static final String PX = "myriad_calamity:textures/effect/pixelfx/px_";

    @Test
    void zombossFightFramesShowBlackFogStompShakeTheBarAndPixelEffectsThatExpire() {
        HostRun host = new HostRun();
        host.run("/give Dev myriad_calamity:challenge_letter");
        String outside = host.run("frame");
        assertTrue(outside.contains(OPEN_AIR) && outside.contains("roll 0.00") && !outside.contains("frame level"), outside);
        host.run("use");
        // A leg stomps: the camera shakes, the ring and the dust it sent show on the level.
        String stomp = host.run("tick 15", "frame");
        assertTrue(stomp.contains("frame fog: colour 0.000 0.000 0.000, 56.0 to 72.0 blocks"), stomp);
        assertTrue(stomp.contains("frame camera: yaw 180.39, pitch 0.44, roll -0.72"), stomp);
        assertTrue(stomp.contains("frame level: entity_translucent(" + PX + "shockwave_ring.png) 4"), stomp);
        assertTrue(host.run("tick 80", "frame").contains("frame gui bossbar Zomboss (green, 1.00): vanilla bar cancelled"));
        // Between stomps every effect has run its course and the camera is still.
        String still = host.run("tick 65", "frame");
        assertTrue(still.contains("roll 0.00") && !still.contains("frame level"), still);
        // The summons come through portals, which close after their 24 ticks.
        assertTrue(host.run("tick 50", "frame").contains("eyes(" + PX + "portal_rift.png)"));
        assertFalse(host.run("tick 22", "frame").contains("portal_rift"));
    }

    @Test
    void divineIntroFramesShowMistShakeStormAndFlashThenTheRealmFog() {
        HostRun host = new HostRun();
        host.run("/give Dev myriad_calamity:everblossom_branch", "tick 1", "use");
        // Intro age 23: full mist pulls the fog in to 14-98 and tints it (0.28, 0.34, 0.44); the storm is drawn.
        String mist = host.run("tick 23", "frame");
        assertTrue(mist.contains("frame fog: colour 0.280 0.340 0.440, 14.0 to 98.0 blocks"), mist);
        assertTrue(mist.contains("frame level: debug_quads "), mist);
        // Age 93, the reveal: the white flash (alpha 0.98) over the GUI, the camera shaken, the fog blended to white.
        String reveal = host.run("tick 70", "frame");
        assertTrue(reveal.contains("frame gui fill 427x240 at 0.00,0.00 #f9ffffff"), reveal);
        assertFalse(reveal.contains("yaw 180.00, pitch -20.00, roll 0.00"), reveal);
        assertTrue(reveal.contains("frame fog: colour 0.9"), reveal);
        // Age 121: the mist is half gone, the fog half way back (71-183).
        assertTrue(host.run("tick 28", "frame").contains("71.0 to 183.0 blocks"));
        // After the intro: the realm's own fog, no storm, no flash, no shake.
        String after = host.run("tick 65", "frame");
        assertTrue(after.contains(", 128.0 to 268.0 blocks") && after.contains("yaw 180.00, pitch -20.00, roll 0.00"), after);
        assertFalse(after.contains("frame level") || after.contains("gui fill"), after);
    }

    @Test
    void divineFogDarkensWithTheClientsWeatherAndLeavesFluidFogAlone() {
        HostRun host = new HostRun();
        host.run("/tp myriad_calamity:divine_realm 0.5 129 0.5");
        assertTrue(host.run("frame").contains("frame fog: colour 0.460 0.540 0.680, 128.0 to 268.0 blocks"));
        // Half rain takes 0.16/0.18/0.14 x 0.5, full thunder 0.08/0.1/0.08 more.
        Minecraft.getInstance().level.setRainLevel(0.5F);
        Minecraft.getInstance().level.setThunderLevel(1.0F);
        assertTrue(host.run("frame").contains("frame fog: colour 0.300 0.350 0.530, 128.0 to 268.0 blocks"));
        ViewportEvent.RenderFog water = NeoForge.EVENT_BUS.post(new ViewportEvent.RenderFog(
                new Camera(new Vec3(0.5, 130, 0.5), 0, 0), 0, FogType.WATER, 1, 5));
        assertEquals(1, water.getNearPlaneDistance());
        assertEquals(5, water.getFarPlaneDistance());
    }

    @Test
    void pixelEffectsExpireAtTheirDurationAndBadSpawnsOrALevelChangeLeaveNone() {
        HostRun host = new HostRun();
        host.run("tick 1");
        Vec3 ahead = new Vec3(0.5, 65, 4.5);
        PixelFx.spawnLocal(PixelFx.Kind.EXPLOSION, PixelFx.Mode.BILLBOARD, ahead, Vec3.ZERO, 1, 2, 10, PixelFx.NATIVE, true);
        // Duration 10: still drawn (with its glow) 9 ticks on, gone once its age reaches 10.
        assertTrue(host.run("tick 9", "frame").contains("frame level: entity_translucent(" + PX + "explosion.png) 4, eyes("));
        assertFalse(host.run("tick 1", "frame").contains("frame level"));
        PixelFx.spawnLocal(PixelFx.Kind.EXPLOSION, PixelFx.Mode.BILLBOARD, ahead, Vec3.ZERO, 1, 2, 0, PixelFx.NATIVE, false);
        PixelFx.spawnLocal(PixelFx.Kind.EXPLOSION, PixelFx.Mode.BILLBOARD, ahead, Vec3.ZERO, -1, 2, 10, PixelFx.NATIVE, false);
        PixelFx.spawnLocal(PixelFx.Kind.EXPLOSION, PixelFx.Mode.BILLBOARD, new Vec3(Double.NaN, 65, 0), Vec3.ZERO, 1, 2, 10,
                PixelFx.NATIVE, false);
        assertFalse(host.run("frame").contains("frame level"));
        PixelFx.spawnLocal(PixelFx.Kind.SMOKE_PUFF, PixelFx.Mode.BILLBOARD, ahead, Vec3.ZERO, 1, 2, 50, PixelFx.NATIVE, false);
        assertTrue(host.run("frame").contains("smoke_puff"));
        assertFalse(host.run("/tp myriad_calamity:divine_realm 0.5 129 0.5", "frame").contains("smoke_puff"));
    }
}

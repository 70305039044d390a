package net.pelmetra.myriadcalamity.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.pelmetra.myriadcalamity.HostRun;

class ClientFrameTest {
    @Test
    void frameDrawsDebugProjectileWhoseTrailAppearsGrowsAndStopsAtTwelve() {
        HostRun host = new HostRun();
        host.run("/give Dev myriad_calamity:debug_projectile_stick", "use");
        // At tickCount 1 the trail has length 0, so only the two head diamonds (0.66 ahead, 0.45 behind) are drawn.
        String first = host.run("tick 1", "frame");
        assertTrue(first.contains("myriad_calamity:debug_projectile (0.50, 65.53, 5.10) DebugProjectileRenderer: "
                + "debug_quads 8; extent 0.21 x 0.21 x 1.11"), first);
        // Speed 2: the trail is 2 per tick of age past the first, up to 12.
        assertTrue(host.run("tick 1", "frame").contains("debug_quads 16; extent 0.21 x 0.21 x 2.66"));
        assertTrue(host.run("tick 6", "frame").contains("debug_quads 16; extent 0.21 x 0.21 x 12.66"));
        assertTrue(host.run("tick 1", "frame").contains("debug_quads 16; extent 0.21 x 0.21 x 12.66"));
    }

    private static Map<String, AnimationPlayback.Pose> pose(float x) {
        return Map.of("head", new AnimationPlayback.Pose(new float[] {x, 0, 0}, new float[] {x * 10, 0, 0}, new float[] {1, 1, 1}));
    }

    @Test
    void playbackCrossFadesFromTheShownPoseWhenTheClipChanges() {
        AnimationPlayback playback = new AnimationPlayback();
        Map<String, AnimationPlayback.Pose> idle = pose(0);
        // The first clip shows as sampled; the same key never restarts a fade.
        assertSame(idle, playback.apply("idle", 5, 10, idle));
        assertSame(idle, playback.apply("idle", 9, 10, idle));
        // Switching at age 10 over 10 ticks: halfway at 15, the new pose from 20.
        playback.apply("roar", 10, 10, pose(4));
        assertArrayEquals(new float[] {2, 0, 0}, playback.apply("roar", 15, 10, pose(4)).get("head").position());
        assertArrayEquals(new float[] {20, 0, 0}, playback.apply("roar", 15, 10, pose(4)).get("head").rotation());
        // Changing again mid-fade starts from the mix shown (x 2), not from either clip.
        playback.apply("slam", 15, 4, pose(10));
        assertArrayEquals(new float[] {6, 0, 0}, playback.apply("slam", 17, 4, pose(10)).get("head").position());
        assertArrayEquals(new float[] {10, 0, 0}, playback.apply("slam", 19, 4, pose(10)).get("head").position());
        // A bone the old pose lacks shows as sampled straight away.
        playback.apply("tail", 30, 10, Map.of("tail", pose(3).get("head")));
        assertArrayEquals(new float[] {3, 0, 0}, playback.apply("tail", 31, 10, Map.of("tail", pose(3).get("head"))).get("tail").position());
    }

    @Test
    void roomClipCutsFacesAtTheWallsAndDropsThoseOutside() {
        AABB room = new AABB(-1, -1, -1, 1, 1, 1);
        assertEquals(List.of(new Vec3(0, 0, 0), new Vec3(1, 0, 0), new Vec3(1, 1, 0), new Vec3(0, 1, 0)), ZombossRoomClip.polygon(
                List.of(new Vec3(0, 0, 0), new Vec3(2, 0, 0), new Vec3(2, 1, 0), new Vec3(0, 1, 0)), room));
        assertTrue(ZombossRoomClip.polygon(List.of(new Vec3(3, 0, 0), new Vec3(4, 0, 0), new Vec3(4, 1, 0)), room).isEmpty());
        // The texture coordinate is interpolated where the edge crosses the wall: halfway from u 0 to u 1.
        List<ZombossRoomClip.Vertex> clipped = ZombossRoomClip.texturedPolygon(List.of(new ZombossRoomClip.Vertex(new Vec3(0, 0, 0), 0, 0),
                new ZombossRoomClip.Vertex(new Vec3(2, 0, 0), 1, 0), new ZombossRoomClip.Vertex(new Vec3(2, 1, 0), 1, 1)), room);
        assertTrue(clipped.contains(new ZombossRoomClip.Vertex(new Vec3(1, 0, 0), 0.5F, 0)), clipped::toString);
    }
}

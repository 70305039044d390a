/*
 * Loads per-clip keyframe tracks of seven anchor positions from a bundled JSON resource once, when
 * the class is first loaded. It then samples them at a given time with linear interpolation
 * between frames. sampleLocal gives a body-local offset. sampleWorld turns that offset by the body
 * yaw about the vertical axis and adds the base position. Unknown clips fall back to "idle", and
 * if that is also missing, to the FALLBACK offsets.
 */
package net.pelmetra.myriadcalamity.entity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class DivineDragonHitboxes {

    public static final int HEAD = 0;
    public static final int NECK = 1;
    public static final int CHEST = 2;
    public static final int MID_BODY = 3;
    public static final int LOWER_BODY = 4;
    public static final int SWORD = 5;
    public static final int MOUTH = 6;

    public static final int ANCHOR_COUNT = 7;

    private DivineDragonHitboxes() {
    }

    /**
     * The frames array is indexed [frame][anchor][x,y,z]; hz is frames per second and length is in
     * seconds.
     */
    private record Track(float length, boolean loop, float hz, float[][][] frames) {
    }

    private static final Map<String, Track> TRACKS = loadTracks();

    /**
     * Local offsets indexed by anchor constant, used when no usable track exists.
     */
    private static final float[][] FALLBACK = {
            {0.0f, 34.0f, 12.0f},
            {0.0f, 42.0f, 6.0f},
            {0.0f, 20.0f, 12.0f},
            {0.0f, 10.0f, 6.0f},
            {0.0f, 3.0f, 2.0f},
            {-20.0f, 22.0f, 14.0f},
            {0.0f, 30.0f, 16.0f},
    };

    /**
     * A missing resource gives an empty map. Any parse error is swallowed, and clips already added
     * before the error stay in the map. Anchors absent from a frame keep 0,0,0.
     */
    private static Map<String, Track> loadTracks() {
        Map<String, Track> map = new HashMap<>();
        try (InputStream in = DivineDragonHitboxes.class.getResourceAsStream(
                "/data/myriad_calamity/divine_dragon_hitboxes.json")) {
            if (in == null) {
                return map;
            }
            try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                JsonObject clips = root.getAsJsonObject("clips");
                for (Map.Entry<String, JsonElement> entry : clips.entrySet()) {
                    JsonObject obj = entry.getValue().getAsJsonObject();
                    float len = obj.get("length").getAsFloat();
                    boolean loop = obj.get("loop").getAsBoolean();
                    float hz = obj.get("hz").getAsFloat();
                    JsonArray fArr = obj.getAsJsonArray("frames");
                    float[][][] frames = new float[fArr.size()][ANCHOR_COUNT][3];
                    for (int i = 0; i < fArr.size(); i++) {
                        JsonArray anchors = fArr.get(i).getAsJsonArray();
                        for (int anchor = 0; anchor < ANCHOR_COUNT && anchor < anchors.size(); anchor++) {
                            JsonArray xyz = anchors.get(anchor).getAsJsonArray();
                            frames[i][anchor][0] = xyz.get(0).getAsFloat();
                            frames[i][anchor][1] = xyz.get(1).getAsFloat();
                            frames[i][anchor][2] = xyz.get(2).getAsFloat();
                        }
                    }
                    map.put(entry.getKey(), new Track(len, loop, hz, frames));
                }
            }
        } catch (Exception ignored) {
        }
        return map;
    }

    public static boolean hasClip(String clipName) {
        return TRACKS.containsKey(clipName);
    }

    public static int clipCount() {
        return TRACKS.size();
    }

    /**
     * Writes x,y,z into out, which needs at least three slots. Only the fallback path clamps
     * anchorIndex, so track lookups need 0 to ANCHOR_COUNT-1.
     */
    public static void sampleLocal(String clipName, float timeSec, int anchorIndex, double[] out) {
        Track track = TRACKS.get(clipName);
        if (track == null) {
            track = TRACKS.get("idle");
        }
        if (track == null || track.frames.length == 0) {
            float[] fb = FALLBACK[Math.max(0, Math.min(ANCHOR_COUNT - 1, anchorIndex))];
            out[0] = fb[0];
            out[1] = fb[1];
            out[2] = fb[2];
            return;
        }
        float t = Math.max(0.0f, timeSec);
        // Looping wraps time, while non-looping holds the last pose. For example, with length 2,
        // hz 10 and loop set, t 2.35 wraps to 0.35, fIdx is 3.5, so frames 3 and 4 are blended at
        // frac 0.5.
        if (track.loop && track.length > 1.0e-4f) {
            t = t % track.length;
        } else if (t > track.length) {
            t = track.length;
        }
        float fIdx = t * track.hz;
        int i0 = Math.max(0, Math.min(track.frames.length - 1, (int) fIdx));
        // At the last frame i1 equals i0, so the value holds steady instead of reading past the
        // array.
        int i1 = Math.min(track.frames.length - 1, i0 + 1);
        float frac = fIdx - i0;

        float[] start = track.frames[i0][anchorIndex];
        float[] end = track.frames[i1][anchorIndex];
        out[0] = start[0] + (end[0] - start[0]) * frac;
        out[1] = start[1] + (end[1] - start[1]) * frac;
        out[2] = start[2] + (end[2] - start[2]) * frac;
    }

    public static void sampleWorld(String clipName, float timeSec, int anchorIndex,
                                   double baseX, double baseY, double baseZ, float yBodyRotDeg, double[] out) {
        sampleLocal(clipName, timeSec, anchorIndex, out);
        // Yaw rotation about the vertical axis. For example, at 90 degrees cos is 0 and sin is 1,
        // so local (0,34,12) becomes an offset of (-12,34,0).
        double rad = Math.toRadians(yBodyRotDeg);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        double lx = out[0];
        double ly = out[1];
        double lz = out[2];
        out[0] = baseX + (lx * cos - lz * sin);
        out[1] = baseY + ly;
        out[2] = baseZ + (lx * sin + lz * cos);
    }
}

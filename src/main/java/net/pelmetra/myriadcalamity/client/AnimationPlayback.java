package net.pelmetra.myriadcalamity.client;

import java.util.HashMap;
import java.util.Map;

/**
 * One model's playback: when the clip changes, its bones cross-fade from the pose last shown to
 * the new clip's sampled pose over the blend ticks.
 */
final class AnimationPlayback {
    /** A bone's offset, rotation in degrees and scale. */
    record Pose(float[] position, float[] rotation, float[] scale) {
    }

    private String clip;
    private float blendStart;
    private Map<String, Pose> from = Map.of();
    private Map<String, Pose> shown = Map.of();

    /**
     * Returns the poses to show at this age. The first clip shows as sampled; a new clip key starts
     * a linear fade from the last shown poses, so a clip changed mid-fade starts from the mix.
     * Bones the last pose lacks show as sampled.
     */
    Map<String, Pose> apply(String clip, float age, float blendTicks, Map<String, Pose> sampled) {
        if (!clip.equals(this.clip)) {
            this.from = this.clip == null ? Map.of() : this.shown;
            this.clip = clip;
            this.blendStart = age;
        }
        // Progress 0 at the change, 1 after blendTicks; a non-positive blend switches at once.
        float t = blendTicks <= 0 ? 1 : Math.max(0, Math.min(1, (age - this.blendStart) / blendTicks));
        if (t >= 1 || this.from.isEmpty()) {
            this.from = Map.of();
            return this.shown = sampled;
        }
        Map<String, Pose> blended = new HashMap<>(sampled.size());
        sampled.forEach((bone, to) -> {
            Pose start = this.from.get(bone);
            blended.put(bone, start == null ? to
                    : new Pose(lerp(start.position(), to.position(), t), lerp(start.rotation(), to.rotation(), t),
                            lerp(start.scale(), to.scale(), t)));
        });
        return this.shown = blended;
    }

    private static float[] lerp(float[] a, float[] b, float t) {
        float[] out = new float[b.length];
        for (int i = 0; i < out.length; i++)
            out[i] = a[i] + (b[i] - a[i]) * t;
        return out;
    }
}

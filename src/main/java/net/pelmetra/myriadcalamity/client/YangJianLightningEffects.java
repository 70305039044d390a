/*
 * Draws one frame of a lightning strike that repeats once every period units of age. Age is split
 * into a cycle index and a local time. Every cycle after the first opens with a 1.55-long preview
 * in which a leader descends from a sky point; latest then runs from 0 to 8.5. Until latest 5.2
 * the sky flare, main bolt and two side forks fade out by bloom. From latest 0 onward, a ground
 * flare, two widening rings (until 6.5) and eight radial ground bolts fade out by decay. All
 * drawing and seed-keyed values come from YangJianVisuals.
 */
package net.pelmetra.myriadcalamity.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

final class YangJianLightningEffects {
    private static final Vec3 X_AXIS = new Vec3(1.0D, 0.0D, 0.0D);
    private static final Vec3 Z_AXIS = new Vec3(0.0D, 0.0D, 1.0D);

    static void strike(VertexConsumer v, Matrix4f pose, Vec3 center, double height, double reach,
            double width, double age, int period, int seed, YangJianVisuals.Palette palette,
            double alpha) {
        // A negative age or a non-positive alpha draws nothing.
        if (age < 0D || alpha <= 0D) {
            return;
        }
        // A period of zero or less keeps everything in cycle 0, so the strike plays only once;
        // with period 20 and age 47, cycle is 2 and local is 7.
        int cycle = period > 0 ? (int) (age / period) : 0;
        double local = age - (double) cycle * period;
        // Cycle 0 starts its strike at local 0. Later cycles keep latest negative during the
        // preview; local 7 gives latest 5.45, which skips the bolt but still draws the ground
        // effects.
        double preview = cycle == 0 ? 0D : 1.55D;
        double latest = local - preview;
        if (latest >= 8.5D) {
            return;
        }
        // Each cycle's seed differs by 137, so the sky point and bolt shapes change from strike to
        // strike.
        int stormSeed = seed + cycle * 137;
        Vec3 ground = center.add(0D, 0.087D, 0D);
        if (latest < 5.2D) {
            Vec3 sky = center.add((YangJianVisuals.unit(stormSeed + 10) - 0.5D) * 1.65D, height,
                    (YangJianVisuals.unit(stormSeed + 25) - 0.5D) * 1.65D);
            // The fraction of the way the leader has come down; with local 0.6 it is 0.95 / 1.9 =
            // 0.5, and it reaches 1 when latest hits 0.
            double descent = preview == 0D ? 1D : Math.min(1D, (local + 0.35D) / (preview + 0.35D));
            Vec3 leader = sky.lerp(ground, descent);
            // Bloom is held at 0.68 during the preview, then falls from 1 at latest 0 to 0 at 5.2.
            double bloom = latest < 0D ? 0.68D : Math.pow(1D - latest / 5.2D, 0.68D);
            YangJianVisuals.flare(v, pose, sky, X_AXIS, Z_AXIS, width * 3.8D * bloom,
                    alpha * bloom * 0.78D, palette);
            YangJianVisuals.bolt(v, pose, sky, leader, width * (0.76D + 0.32D * bloom),
                    0.9D, age, stormSeed, palette, alpha * bloom, true);
            // Side forks appear only once the leader has reached the ground.
            if (latest >= 0D) {
                Vec3 forkStart = sky.lerp(ground, 0.24D).add(0.95D, 0D, -0.65D);
                YangJianVisuals.bolt(v, pose, forkStart, ground, width * 0.36D, 0.52D,
                        age + 2D, stormSeed + 37, palette, alpha * bloom * 0.74D, false);
                Vec3 secondStart = sky.lerp(ground, 0.42D).add(-0.82D, 0D, 0.74D);
                YangJianVisuals.bolt(v, pose, secondStart, ground.add(-0.65D, 0.04D, 0.58D),
                        width * 0.26D, 0.42D, age + 4D, stormSeed + 91, palette, alpha * bloom * 0.58D, false);
            }
        }
        // The ground effects below begin at latest 0.
        if (latest < 0D) {
            return;
        }
        // Falls from alpha at latest 0 to zero at 8.5.
        double decay = Math.pow(1D - latest / 8.5D, 1.48D) * alpha;
        // Grows from 38% of reach to the full reach at latest 3.4, then holds there.
        double spread = reach * (0.38D + 0.62D * Math.min(1D, latest / 3.4D));
        YangJianVisuals.flare(v, pose, ground, X_AXIS, Z_AXIS, 0.28D + spread * 0.48D,
                decay, palette);
        if (latest < 6.5D) {
            // Over 0..6.5 the rings widen while their alpha falls quadratically to zero.
            double ringAge = latest / 6.5D;
            double ringAlpha = (1D - ringAge) * (1D - ringAge) * alpha;
            YangJianVisuals.ring(v, pose, ground.add(0D, 0.02D, 0D), 0.25D + spread * (0.25D + 0.95D * ringAge),
                    0.09D * (1D - ringAge * 0.4D), YangJianVisuals.tint(palette.body(), ringAlpha * 0.72D));
            YangJianVisuals.ring(v, pose, ground.add(0D, 0.035D, 0D), 0.2D + spread * (0.22D + 0.85D * ringAge),
                    0.032D, YangJianVisuals.tint(palette.core(), ringAlpha * 0.95D));
        }
        for (int i = 0; i < 8; i++) {
            // Eight spokes sit 45° apart, and the whole fan is turned by a per-storm offset of up
            // to pi.
            double angle = i * Math.PI / 4D + YangJianVisuals.unit(stormSeed) * Math.PI;
            double length = spread * (0.56D + 0.44D * YangJianVisuals.unit(stormSeed + i * 19));
            Vec3 target = YangJianVisuals.radial(ground, angle, length)
                    .add(0D, 0.07D + 0.2D * YangJianVisuals.unit(stormSeed - i * 71), 0D);
            YangJianVisuals.bolt(v, pose, ground, target, 0.064D, 0.17D, age + i,
                    stormSeed + i * 47, palette, decay, false);
            // Even spokes branch 58% of the way out, turned by 0.92 rad and lifted by 0.28.
            if (i % 2 == 0) {
                Vec3 fork = ground.lerp(target, 0.58D);
                Vec3 forkEnd = YangJianVisuals.radial(fork, angle + 0.92D, length * 0.4D).add(0D, 0.28D, 0D);
                YangJianVisuals.bolt(v, pose, fork, forkEnd, 0.031D, 0.085D, age, stormSeed - i * 17,
                        palette, decay * 0.75D, false);
            }
        }
    }

    private YangJianLightningEffects() {}
}

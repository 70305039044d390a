/*
 * Draws the client-side gold effects for the Yang Jian transition action, each phase selected by
 * the boss's interpolated action age. weapon() emits particles around the held weapon: a rising
 * helix warning, converging charge lightning, steady arcs between grip points and a swept blade
 * trail up to impact. ground() moves the pose to the transition center relative to the camera and
 * draws the ground telegraph, impact strikes and an expanding wave ring through translucent and
 * additive layers. The private helpers push raw vertices in groups of four through point(), and
 * alpha() packs an opacity into the top byte of an RGB color.
 */
package net.pelmetra.myriadcalamity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.pelmetra.myriadcalamity.config.MyriadConfig;
import net.pelmetra.myriadcalamity.entity.YangJian;
import net.pelmetra.myriadcalamity.entity.YangJianTransition;

import org.joml.Matrix4f;

final class YangJianTransitionEffects {

    /**
     * Horizontal axes passed to flare() so the flare lies in the XZ plane.
     */
    private static final Vec3 X_AXIS = new Vec3(1.0, 0.0, 0.0);
    private static final Vec3 Z_AXIS = new Vec3(0.0, 0.0, 1.0);
    /**
     * Angular subdivisions of the wave wall; each one draws four quads.
     */
    private static final int WAVE_SEGMENTS = 64;
    /**
     * Crest height of the wave wall, also the height where wave sparks end.
     */
    private static final double WAVE_CREST_HEIGHT = 0.35;

    /**
     * Phases by age: helix warning below 30, grip arcs from 24 on, charge flare and converging
     * bolts from 24 to 44, and the blade trail from 40 to 77.
     */
    static void weapon(YangJian boss, YangJianModel model, float partialTick, VertexConsumer particleBuffer, Matrix4f pose) {
        float age = boss.actionAge(partialTick);
        if (age < 0.0F || age >= YangJianTransition.DURATION) return;

        if (age < 30.0F) {
            // Ramp reaches 1 at age 24 and drives both the helix fade and the ground ring's
            // growth.
            float ramp = Mth.clamp(age / 24.0F, 0.0F, 1.0F);
            // Before 24 the fade follows a sine window that peaks near ramp 0.41. After 24 it
            // falls linearly, so age 27 gives 0.5 and age 30 gives 0.
            double warningFade = age < 24.0F
                    ? Math.sin(ramp * Math.PI * 0.85 + 0.15)
                    : Math.max(0.0, 1.0 - (age - 24.0F) / 6.0);
            // Three helices 120 degrees apart rise from y -0.3 to 3.3 over ten segments. Each
            // twists 1.8 pi, shrinks from radius 1.35 to about 0.70, and spins with age.
            for (int helix = 0; helix < 3; helix++) {
                Vec3 previous = null;
                for (int segment = 0; segment <= 10; segment++) {
                    double t = segment / 10.0;
                    double angle = helix * Math.PI * 2.0 / 3.0 + age * 0.28 + t * Math.PI * 1.8;
                    double radius = 1.35 * (1.0 - t * 0.48);
                    Vec3 current = new Vec3(Math.cos(angle) * radius, -0.3 + t * 3.6, Math.sin(angle) * radius);
                    // Segment 0 only seeds the previous point. Width and alpha scale with t, so
                    // the base of each strand is faint.
                    if (previous != null) {
                        YangJianVisuals.wake(
                                particleBuffer, pose, previous, current, 0.03, 0.075,
                                YangJianVisuals.GOLD, warningFade * t * 0.6, warningFade * t);
                    }
                    previous = current;
                }
            }
            // Ring radius grows from 0.8 at age 0 to 2.4 once ramp reaches 1.
            YangJianVisuals.ring(particleBuffer, pose, new Vec3(0.0, 0.15, 0.0), 0.8 + ramp * 1.6, 0.065,
                    alpha(165.0 * warningFade, 0xFFE58C));
        }
        if (age < 24.0F) return;

        // rotLerp blends the previous and current body yaw and handles the wrap at 360 degrees.
        float bodyYaw = Mth.rotLerp(partialTick, boss.yBodyRotO, boss.yBodyRot);
        // Strength is weaponScale divided by 3 and capped at 1. It scales the jitter and opacity
        // of every grip arc.
        float strength = (float) Math.min(1.0, YangJianTransition.weaponScale(age) / 3.0);
        // Sample points on the held weapon: the grip origin, the crown at -2.9375 along the
        // weapon, and two side points at plus and minus 1 lower down.
        Vec3 grip = model.heldWeaponPoint(bodyYaw, 0.0F, 0.0F, 0.0F);
        Vec3 crown = model.heldWeaponPoint(bodyYaw, 0.0F, -2.9375F, 0.0F);
        Vec3 gripLeft = model.heldWeaponPoint(bodyYaw, -1.0F, -2.0625F, 0.0F);
        Vec3 gripRight = model.heldWeaponPoint(bodyYaw, 1.0F, -2.0625F, 0.0F);

        if (age < 44.0F) {
            // Growth goes from 0 to 1 over ages 24 to 40. The flash then fades to 0 between 40 and
            // 44.
            float growth = Mth.clamp((age - 24.0F) / 16.0F, 0.0F, 1.0F);
            double flash = age <= 40.0F
                    ? 1.0
                    : Math.max(0.0, 1.0 - (age - 40.0F) / 4.0);
            YangJianVisuals.flare(
                    particleBuffer, pose, crown, X_AXIS, Z_AXIS, 0.45 + growth * 1.35,
                    flash * 0.95, YangJianVisuals.GOLD);
            // Ring contracts onto the crown, from 2.4 down to 0.84 at full growth.
            YangJianVisuals.ring(particleBuffer, pose, crown, 2.4 * (1.0 - growth * 0.65), 0.08,
                    alpha(200.0 * flash, 0xFFF0A6));
            // Four bolts 90 degrees apart slide inward from radius 2.8 to 1.3 and from height 1.8
            // to 0.9 above the crown. Seed offsets of 23 keep their jitter distinct.
            for (int lightning = 0; lightning < 4; lightning++) {
                double angle = lightning * Math.PI * 0.5 + age * 0.14;
                Vec3 start = crown.add(Math.cos(angle) * (2.8 - growth * 1.5),
                        1.8 - growth * 0.9, Math.sin(angle) * (2.8 - growth * 1.5));
                YangJianVisuals.bolt(particleBuffer, pose, start, crown, 0.055, 0.32,
                        age + lightning * 5, boss.getId() + lightning * 23,
                        YangJianVisuals.GOLD, flash * 0.85, false);
            }
        }

        // Age offsets of 11, 29 and 41 put the four arcs out of step, so they do not flicker
        // together.
        lightning(particleBuffer, pose, grip, crown, age, 0.14 * strength,
                alpha(215.0F * strength, 0xFFF2A9));
        lightning(particleBuffer, pose, gripLeft, crown, age + 11.0F, 0.18 * strength,
                alpha(245.0F * strength, 0xFFF8D8));
        lightning(particleBuffer, pose, crown, gripRight, age + 29.0F, 0.18 * strength,
                alpha(245.0F * strength, 0xFFF8D8));
        lightning(particleBuffer, pose, gripLeft, gripRight, age + 41.0F, 0.20 * strength,
                alpha(190.0F * strength, 0xFFDA75));
        // Five arcs reach out from the crown 72 degrees apart and rotate slowly. Their tips bob
        // vertically at twice the rotation angle.
        for (int lightning = 0; lightning < 5; lightning++) {
            double angle = age * 0.07 + lightning * Math.PI * 2.0 / 5.0;
            Vec3 end = crown.add(Math.cos(angle) * 0.92 * strength,
                    0.45 * Math.sin(angle * 2.0), Math.sin(angle) * 0.92 * strength);
            lightning(particleBuffer, pose, crown, end, age + lightning * 17, 0.12 * strength,
                    alpha(180.0F * strength, 0xFFD65B));
        }

        // Trail window; age 77 is where drawing stops.
        if (age < 40.0F || age >= 77.0F) return;
        float drawStart = 40.0F;
        // The head of the trail stops at IMPACT. The tail lags up to 10 ticks behind and never
        // starts before 40, so at age 45 the trail spans 40 to 45.
        float current = Math.min(age, YangJianTransition.IMPACT);
        float trailStart = Math.max(drawStart, current - 10.0F);
        // After impact the trail fades from 1 to 0 over 5 ticks.
        float fade = age > YangJianTransition.IMPACT
                ? 1.0F - (age - YangJianTransition.IMPACT) / 5.0F
                : 1.0F;
        int segments = 24;
        // Each of the 24 slices samples two ages between the tail and the head and bridges them
        // with an arc quad.
        for (int segment = 0; segment < segments; segment++) {
            float fractionA = segment / (float) segments;
            float fractionB = (segment + 1) / (float) segments;
            float ageA = Mth.lerp(fractionA, trailStart, current);
            float ageB = Mth.lerp(fractionB, trailStart, current);
            // Sampled points are shifted by how much height() changed between the sampled age and
            // now. Older slices therefore keep the height the weapon had at that age.
            Vec3 offsetA = new Vec3(0.0, YangJianTransition.height(ageA) - YangJianTransition.height(age), 0.0);
            Vec3 offsetB = new Vec3(0.0, YangJianTransition.height(ageB) - YangJianTransition.height(age), 0.0);
            Vec3 outerA = model.transitionWeaponPoint(ageA, bodyYaw, 0.0F, -2.9375F, 0.0F).add(offsetA);
            Vec3 outerB = model.transitionWeaponPoint(ageB, bodyYaw, 0.0F, -2.9375F, 0.0F).add(offsetB);
            // The inner edge sits at -1.625, so the arc covers the blade from there to the crown.
            Vec3 innerA = model.transitionWeaponPoint(ageA, bodyYaw, 0.0F, -1.625F, 0.0F).add(offsetA);
            Vec3 innerB = model.transitionWeaponPoint(ageB, bodyYaw, 0.0F, -1.625F, 0.0F).add(offsetB);
            // Opacity grows from the oldest end (fraction 0) to the newest (fraction 1, times
            // 1.15).
            YangJianVisuals.bladeArc(
                    particleBuffer, pose, innerA, outerA, innerB, outerB,
                    YangJianVisuals.GOLD, fade * fractionA * 1.15, fade * fractionB * 1.15);
            beam(particleBuffer, pose, outerA, outerB, 0.055,
                    alpha(fade * fractionB * 245.0F, 0xFFFCE6));
            // Sparks appear on segments 4, 10, 16 and 22 only while the fade is above 0.4.
            if (segment % 6 == 4 && fade > 0.4) {
                // Each spark runs 0.85 outward from the tip along the inner-to-outer blade
                // direction.
                Vec3 tipTangent = outerB.subtract(innerB).normalize();
                Vec3 sparkEnd = outerB.add(tipTangent.scale(0.85));
                YangJianVisuals.bolt(particleBuffer, pose, outerB, sparkEnd, 0.038, 0.22,
                        age + segment, boss.getId() + segment * 19, YangJianVisuals.GOLD,
                        fade * fractionB * 0.85, false);
            }
        }
    }

    /**
     * Early exits happen before pushPose, so the pose stack stays balanced on every path.
     */
    static void ground(
            YangJian boss, float partialTick, PoseStack pose, CombatGeometry geometry, Vec3 cameraPos) {
        float age = boss.actionAge(partialTick);
        if (age < 0.0F || age >= YangJianTransition.DURATION) return;
        Vec3 center = boss.transitionCenter();
        double radius = boss.transitionRadius();
        // Summing the components tests all four for NaN or infinity at once. The radius must also
        // lie in (0, 40].
        if (!Double.isFinite(center.x + center.y + center.z + radius) || radius <= 0.0
                || radius > 40.0) return;

        pose.pushPose();
        // Translating by center minus camera lets every shape below use coordinates local to the
        // center.
        pose.translate(center.x - cameraPos.x, center.y - cameraPos.y, center.z - cameraPos.z);
        VertexConsumer translucent = CombatEffectRenderLayer.translucent(geometry);
        VertexConsumer additive = CombatEffectRenderLayer.additive(geometry);
        Matrix4f matrix = pose.last().pose();
        // The config toggle controls only the telegraph overlay and the impact disk flash. Shock
        // rings, strikes and the wave always draw.
        boolean overlayEnabled = MyriadConfig.showYangJianAttackIndicators();
        float impactAge = age - YangJianTransition.IMPACT;

        // The shock ring grows from radius 1.2 to 6.7 as it thins and fades during the first 24
        // ticks.
        if (age < 24.0F) {
            float warning = age / 24.0F;
            YangJianVisuals.impactShockRing(
                    additive, matrix, Vec3.ZERO, 1.2 + warning * 5.5, 0.28 * (1.0F - warning),
                    0.35, YangJianVisuals.GOLD, (1.0F - warning) * 0.85);
            ring(additive, matrix, 0.72 + warning * 3.8, 0.045, 0.07,
                    alpha(95.0F * (1.0F - warning), 0xFFE58C));
        }
        if (overlayEnabled && age >= 24.0F
                && age < YangJianTransition.IMPACT) {
            // The telegraph warning ramps over 48 ticks. At age 48 it is 0.5, which gives a disk
            // alpha of 42 and a rim alpha of 207.
            float warning = Mth.clamp(
                    (age - 24.0F) / 48.0F,
                    0.0F, 1.0F);
            disk(translucent, matrix, radius, 0.048, alpha(24.0F + warning * 36.0F, 0xD79D15));
            ring(translucent, matrix, radius, 0.085, 0.061,
                    alpha(170.0F + warning * 75.0F, 0xFFE38B));
            // Three faint guide rings at a quarter, half and three quarters of the radius.
            for (int step = 1; step <= 3; step++) {
                ring(translucent, matrix, radius * step / 4.0, 0.035, 0.058,
                        alpha(40.0F + warning * 55.0F, 0xFFE39A));
            }
            // This ring contracts from the full radius toward the center as the warning approaches
            // 1.
            ring(translucent, matrix, radius * (1.0F - warning), 0.095, 0.071,
                    alpha(135.0F + warning * 95.0F, 0xFFF6C7));
        }

        // The impact burst lasts 14 ticks.
        if (impactAge >= 0.0F && impactAge < 14.0F) {
            YangJianLightningEffects.strike(
                    additive, matrix, Vec3.ZERO, 16.0, 3.8, 0.36, impactAge, 0,
                    boss.getId(), YangJianVisuals.GOLD, 1.0);
            // At impactAge 7 the burst fade is 0.5 raised to 1.25, about 0.42.
            double burstFade = Math.pow(1.0 - impactAge / 14.0, 1.25);
            // Four secondary strikes stand 2.6 from the center, 90 degrees apart and rotated by
            // 0.4 radians.
            for (int strike = 0; strike < 4; strike++) {
                double angle = strike * Math.PI * 0.5 + 0.4;
                Vec3 point = new Vec3(Math.cos(angle) * 2.6, 0.0, Math.sin(angle) * 2.6);
                YangJianLightningEffects.strike(
                        additive, matrix, point, 13.0, 1.9, 0.18, impactAge, 0,
                        boss.getId() + strike * 53, YangJianVisuals.GOLD, burstFade * 0.78);
            }
            YangJianVisuals.flare(
                    additive, matrix, new Vec3(0.0, 0.12, 0.0), X_AXIS, Z_AXIS,
                    1.8 + impactAge * 0.52, burstFade * 0.95, YangJianVisuals.GOLD);
            YangJianVisuals.impactShockRing(
                    additive, matrix, Vec3.ZERO, 1.0 + impactAge * 1.08, 0.48 * burstFade, 0.60,
                    YangJianVisuals.GOLD, burstFade);
            // A faster, smaller inner shock ring lasts only the first 9 ticks.
            if (impactAge < 9.0F) {
                double inner = 1.0 - impactAge / 9.0;
                YangJianVisuals.impactShockRing(
                        additive, matrix, Vec3.ZERO, 0.55 + impactAge * 0.72, 0.30 * inner,
                        0.34, YangJianVisuals.GOLD, inner * 0.85);
            }
            if (overlayEnabled && impactAge < 10.0F) {
                double fade = 1.0F - impactAge / 10.0F;
                disk(translucent, matrix, radius, 0.070, alpha(105.0 * fade, 0xFFF3B5));
                ring(translucent, matrix, radius, 0.160, 0.100, alpha(230.0 * fade, 0xFFFDEB));
            }
        }

        // The wave band is the wave radius plus or minus 0.65, clipped to 0 and to the radius. A
        // negative wave, or a band entirely past the radius, is skipped. With radius 10 and wave
        // 9.8 the band is 9.15 to 10, with its crest at 9.575.
        double wave = YangJianTransition.waveRadius(age);
        double innerRadius = Math.max(0.0, wave - 0.65);
        double outerRadius = Math.min(radius, wave + 0.65);
        if (wave >= 0.0 && outerRadius > innerRadius) {
            double waveCrest = (innerRadius + outerRadius) / 2.0;
            // Spark animation time counts from 84 before age 96 and from 96 after it.
            double waveAge = age - (age < 96.0F ? 84 : 96);
            // Ring width is half the band, so the ring covers the band exactly.
            ring(
                    translucent, matrix, waveCrest, (outerRadius - innerRadius) / 2.0, 0.082,
                    alpha(118.0, 0xE8A832));
            waveWall(translucent, additive, matrix, innerRadius, outerRadius);
            ring(additive, matrix, wave, 0.11, 0.35, alpha(245.0, 0xFFFBE2));
            ring(additive, matrix, innerRadius, 0.055, 0.11, alpha(145.0, 0xFFD974));
            ring(additive, matrix, outerRadius, 0.055, 0.09, alpha(135.0, 0xFFB940));
            waveSparks(additive, matrix, waveCrest, waveAge, boss.getId());
        }
        pose.popPose();
    }

    /**
     * Builds a ridge around the circle: a translucent face from the outer foot up to the crest,
     * another from the crest down to the inner foot, and additive highlights on the 18% of each
     * slope next to the crest.
     */
    private static void waveWall(
            VertexConsumer translucent, VertexConsumer additive, Matrix4f pose,
            double innerRadius, double outerRadius) {
        double crestRadius = (innerRadius + outerRadius) / 2.0;
        // Colors are ARGB. The highlight edge color has zero alpha, so the highlights fade out
        // away from the crest.
        int frontR = 0x66F7B844;
        int frontC = 0xE8FFF6C8;
        int backC = 0xC8FFE28A;
        int backR = 0x22E89B2A;
        int crestC = 0xB0FFFBE2;
        int crestR = 0x00F7B844;
        for (int segment = 0; segment < WAVE_SEGMENTS; segment++) {
            double angleA = segment * Math.PI * 2.0 / WAVE_SEGMENTS;
            double angleB = (segment + 1) * Math.PI * 2.0 / WAVE_SEGMENTS;
            Vec3 centerA = polar(angleA, crestRadius, WAVE_CREST_HEIGHT);
            Vec3 centerB = polar(angleB, crestRadius, WAVE_CREST_HEIGHT);
            Vec3 faceInnerA = polar(angleA, innerRadius, 0.065);
            Vec3 faceInnerB = polar(angleB, innerRadius, 0.065);
            Vec3 faceOuterA = polar(angleA, outerRadius, 0.065);
            Vec3 faceOuterB = polar(angleB, outerRadius, 0.065);

            YangJianVisuals.quad(
                    translucent, pose, faceOuterA, faceOuterB, centerB, centerA,
                    frontR, frontR, frontC, frontC);
            YangJianVisuals.quad(
                    translucent, pose, centerA, centerB, faceInnerB, faceInnerA,
                    backC, backC, backR, backR);
            YangJianVisuals.quad(
                    additive, pose, centerA.lerp(faceOuterA, 0.18), centerB.lerp(faceOuterB, 0.18),
                    centerB, centerA, crestR, crestR, crestC, crestC);
            YangJianVisuals.quad(
                    additive, pose, centerA, centerB, centerB.lerp(faceInnerB, 0.18),
                    centerA.lerp(faceInnerA, 0.18), crestC, crestC, crestR, crestR);
        }
    }

    /**
     * Maps an angle measured from +X toward +Z and a radius to a point on the horizontal plane at
     * height y.
     */
    private static Vec3 polar(double angle, double radius, double y) {
        return new Vec3(Math.cos(angle) * radius, y, Math.sin(angle) * radius);
    }

    /**
     * The caller always passes a positive crest radius because its band has outer greater than
     * inner and inner at least 0. That keeps the division below finite.
     */
    private static void waveSparks(
            VertexConsumer particleBuffer, Matrix4f pose, double crestRadius, double waveAge, int seed) {
        int sparks = 28;
        // Each spark sweeps at most 0.2 radians. For crest radii above 4.25 the sweep is 0.85
        // divided by the radius, which keeps the arc length near 0.85.
        double sweep = Math.min(0.20, 0.85 / crestRadius);
        for (int spark = 0; spark < sparks; spark++) {
            double angle = spark * Math.PI * 2.0 / sparks + waveAge * 0.10;
            // Pulse stays within 0 to 1, so spark opacity varies between 0.4 and 0.9.
            double pulse = 0.5 + 0.5 * Math.sin(spark * 4.37 + waveAge * 0.82);
            Vec3 start = polar(angle, crestRadius, 0.28);
            Vec3 end = polar(angle + sweep, crestRadius, WAVE_CREST_HEIGHT);
            YangJianVisuals.bolt(particleBuffer, pose, start, end, 0.022, 0.046,
                    waveAge + spark * 7, seed + spark * 31, YangJianVisuals.GOLD,
                    0.40 + pulse * 0.50, false);
        }
    }

    /**
     * Each of the 128 wedges is sent as four vertices with the last one repeated, so the quad
     * collapses to a triangle fan slice.
     */
    private static void disk(
            VertexConsumer buffer, Matrix4f pose, double radius, double y, int color) {
        int segments = 128;
        for (int segment = 0; segment < segments; segment++) {
            // Steps of pi over 64 across 128 segments close the full circle.
            double angleA = segment * Math.PI / 64.0;
            double angleB = (segment + 1) * Math.PI / 64.0;
            point(buffer, pose, new Vec3(0.0, y, 0.0), color);
            point(buffer, pose, new Vec3(Math.cos(angleA) * radius, y, Math.sin(angleA) * radius), color);
            Vec3 vertex = new Vec3(Math.cos(angleB) * radius, y, Math.sin(angleB) * radius);
            point(buffer, pose, vertex, color);
            point(buffer, pose, vertex, color);
        }
    }

    private static void ring(
            VertexConsumer buffer, Matrix4f pose, double radius, double width, double y, int color) {
        // The inner radius is clamped at 0, so rings with radius below their width fill in as
        // solid disks.
        double inner = Math.max(0.0, radius - width);
        double outer = radius + width;
        int segments = 128;
        for (int segment = 0; segment < segments; segment++) {
            double angleA = segment * Math.PI / 64.0;
            double angleB = (segment + 1) * Math.PI / 64.0;
            point(buffer, pose, new Vec3(Math.cos(angleA) * inner, y, Math.sin(angleA) * inner), color);
            point(buffer, pose, new Vec3(Math.cos(angleA) * outer, y, Math.sin(angleA) * outer), color);
            point(buffer, pose, new Vec3(Math.cos(angleB) * outer, y, Math.sin(angleB) * outer), color);
            point(buffer, pose, new Vec3(Math.cos(angleB) * inner, y, Math.sin(angleB) * inner), color);
        }
    }

    /**
     * The seed comes from the endpoint coordinates, truncated to int, so the bolt pattern stays
     * stable while the endpoints stay still.
     */
    private static void lightning(
            VertexConsumer buffer, Matrix4f pose, Vec3 start, Vec3 end, double age, double jitter, int color) {
        int seed = (int) (start.x * 113.0 + start.y * 37.0 + start.z * 81.0
                + end.x * 179.0 + end.z * 23.0);
        // Only the alpha byte of color reaches bolt, as an opacity from 0 to 1. The bolt is always
        // tinted GOLD.
        YangJianVisuals.bolt(
                buffer, pose, start, end, 0.050, jitter * 2.0, age, seed,
                YangJianVisuals.GOLD, (color >>> 24) / 255.0, false);
    }

    /**
     * Draws two crossed quads along perpendicular axes, so the beam has width from more than one
     * viewing angle.
     */
    private static void beam(
            VertexConsumer buffer, Matrix4f pose, Vec3 start, Vec3 end, double thickness, int color) {
        Vec3 direction = end.subtract(start).normalize();
        // A zero-length segment normalizes to a zero vector, and this check skips it.
        if (direction.lengthSqr() < 1.0E-10) return;
        // The helper axis switches to X when the direction is nearly vertical, so the cross
        // product never degenerates.
        Vec3 helper = Math.abs(direction.y) > 0.9 ? new Vec3(1.0, 0.0, 0.0) : new Vec3(0.0, 1.0, 0.0);
        Vec3 sideAxis = direction.cross(helper).normalize().scale(thickness);
        Vec3 upAxis = direction.cross(sideAxis).normalize().scale(thickness);
        for (Vec3 axis : new Vec3[]{sideAxis, upAxis}) {
            point(buffer, pose, start.subtract(axis), color);
            point(buffer, pose, start.add(axis), color);
            point(buffer, pose, end.add(axis), color);
            point(buffer, pose, end.subtract(axis), color);
        }
    }

    /**
     * Truncates and clamps, so alpha(300, c) gives 255 and negative values give 0. The rgb
     * argument must have an empty top byte, because it is ORed in.
     */
    private static int alpha(double alpha, int rgb) {
        return (Mth.clamp((int) alpha, 0, 255) << 24) | rgb;
    }

    private static void point(VertexConsumer buffer, Matrix4f pose, Vec3 position, int color) {
        // addVertex transforms the position by the pose matrix. Only a color is set on each
        // vertex.
        buffer.addVertex(pose, (float) position.x, (float) position.y, (float) position.z).setColor(color);
    }

    /**
     * Private constructor; the class holds only static drawing helpers.
     */
    private YangJianTransitionEffects() {
    }
}

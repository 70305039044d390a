/*
 * Draws the client-side telegraph and impact effects for a CogworkDancer's current attack. render
 * reads the action code and its age in ticks (with partial-tick interpolation), splits that age
 * into windup (active below zero) and active time, and hands off to one routine per action. Each
 * routine translates the pose to an anchor point relative to the camera and builds its shapes in
 * that local space from rings, ribbons and quads, which go through thin wrappers to
 * YangJianVisuals. The gold or silver Theme is chosen by the dancer's follower flag, though the
 * spin routine mixes both. Every routine writes into the quad consumer of the CombatGeometry it is
 * given.
 */
package net.pelmetra.myriadcalamity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.pelmetra.myriadcalamity.entity.CogworkDancer;

import org.joml.Matrix4f;

/**
 * Holds no state: every member is static, the private constructor prevents instances, and only
 * render is visible outside the class.
 */
final class CogworkCombatEffects {
    /**
     * Four 24-bit RGB colours. They are never drawn directly; each is paired with an alpha through
     * tint at the point of use.
     */
    private record Theme(int glow, int body, int core, int accent) {}

    /**
     * GOLD is used for a leader and SILVER for a follower (see render), so the two partners read
     * as different colours.
     */
    private static final Theme GOLD = new Theme(0xD97D1E, 0xFFD266, 0xFFFCE6, 0x52EFE4);
    private static final Theme SILVER = new Theme(0x3B8AE8, 0xA2E2FF, 0xF5FDFF, 0xFFE39E);
    /**
     * Fixed world axes, used as flat lateral directions for flares and for the crossed strips of
     * the duet motes.
     */
    private static final Vec3 X_AXIS = new Vec3(1.0D, 0.0D, 0.0D);
    private static final Vec3 Z_AXIS = new Vec3(0.0D, 0.0D, 1.0D);

    private CogworkCombatEffects() {}

    /**
     * Returns without drawing when the action code is 0 or the action's age is still negative.
     * Otherwise it interpolates the body position for the frame and wraps the chosen routine in
     * one push/pop pair.
     */
    static void render(CogworkDancer dancer, float partial, PoseStack pose,
        CombatGeometry buffers, Vec3 camera) {
        int action = dancer.action();
        if (action == 0) {
            return;
        }

        // A negative age means the action is scheduled but has not started yet, so nothing is
        // drawn.
        float age = dancer.scheduledActionAge(partial);
        if (age < 0.0F) {
            return;
        }

        Theme theme = dancer.follower() ? SILVER : GOLD;
        // Lerping from the previous tick's coordinates keeps effects glued to the moving body
        // between ticks; for example, partial 0.5 with xOld 10 and x 12 gives x 11.
        Vec3 pos = new Vec3(
            Mth.lerp(partial, dancer.xOld, dancer.getX()),
            Mth.lerp(partial, dancer.yOld, dancer.getY()),
            Mth.lerp(partial, dancer.zOld, dancer.getZ()));
        int windup = dancer.attackWindup();
        // Ticks since the windup ended; for example, windup 20 at age 5 gives -15 (still
        // charging), and at age 26 it gives 6.
        float active = age - windup;
        VertexConsumer v = buffers.quads();

        // The push/pop pair undoes each routine's translate even when a routine returns early; an
        // unknown code reaches default and draws nothing.
        pose.pushPose();
        switch (action) {
            case 1 -> renderDash(dancer, pos, age, windup, active, theme, pose, v, camera);
            case 2 -> renderSlam(dancer, pos, age, windup, active, theme, pose, v, camera);
            case 3 -> renderSpin(dancer, pos, age, windup, active, theme, pose, v, camera);
            case 4 -> renderFailedDuet(dancer, pos, age, windup, active, theme,
                pose, v, camera);
            case 5 -> renderRewind(dancer, pos, age, theme, pose, v, camera);
            case 6 -> renderBarrage(dancer, pos, age, windup, active, theme, pose, v, camera);
            default -> {
            }
        }
        pose.popPose();
    }

    /**
     * Dash effect, anchored at the attack start and laid out along the horizontal start-to-end
     * route. The windup shows shrinking floor rings, active ticks 0–7 add a launch burst, the
     * stream lasts until tick 18, and rings and chevrons stop at tick 12.
     */
    private static void renderDash(CogworkDancer dancer, Vec3 pos, float age, int windup, float active, Theme theme,
        PoseStack pose, VertexConsumer v, Vec3 camera) {
        Vec3 start = dancer.attackStart();
        Vec3 end = dancer.attackEnd();
        // After this translate, local coordinates are offsets from the start point, so world
        // positions such as pos are converted by subtracting start.
        pose.translate(start.x - camera.x, start.y - camera.y, start.z - camera.z);
        Matrix4f m = pose.last().pose();
        Vec3 route = end.subtract(start);
        double length = route.horizontalDistance();
        // Routes shorter than 0.05 horizontally draw nothing, which also avoids dividing by a
        // near-zero length below.
        if (length < 0.05D) {
            return;
        }
        // dir is the unit route direction flattened to XZ, and side is dir rotated 90° in that
        // plane; for example, route (3, y, 4) has length 5, giving dir (0.6, 0, 0.8) and side
        // (-0.8, 0, 0.6).
        Vec3 dir = new Vec3(route.x / length, 0.0D, route.z / length);
        Vec3 side = new Vec3(-dir.z, 0.0D, dir.x);

        if (active < 0.0F) {
            // charge runs from 0 to 1 across the windup, and max(1, windup) guards a zero windup.
            // With windup 20 at age 10, charge is 0.5 and r shrinks from 1.65 to 1.175.
            float charge = Mth.clamp(age / Math.max(1.0F, windup), 0.0F, 1.0F);
            double r = 1.65D - charge * 0.95D;
            // pulse swings between 0.56 and 1.0, so the telegraph flickers while it fades in.
            double pulse = 0.78D + 0.22D * Math.sin(age * 0.65D);
            ring(v, m, new Vec3(0.0D, 0.08D, 0.0D), r, 0.055D, tint(theme.body, (0.28D + 0.45D * charge) * pulse));
            ring(v, m, new Vec3(0.0D, 0.11D, 0.0D), r * 0.65D, 0.028D, tint(theme.accent, 0.35D + 0.45D * charge));
            return;
        }
        if (active >= 18.0F) {
            return;
        }

        // Launch burst: fade falls quadratically, e.g. t 0.5 gives fade 0.25 and an outer ring
        // radius of 0.70 + 1.20 = 1.90.
        if (active < 7.0F) {
            float t = active / 7.0F;
            double fade = (1.0F - t) * (1.0F - t);
            ring(v, m, new Vec3(0.0D, 0.14D, 0.0D), 0.70D + t * 2.40D, 0.090D * (1.0D - t * 0.4D),
                tint(theme.body, fade * 0.80D));
            ring(v, m, new Vec3(0.0D, 0.16D, 0.0D), 0.55D + t * 2.0D, 0.035D, tint(theme.core, fade));
            verticalShockRing(v, m, dir.scale(0.60D + t * 1.40D).add(0.0D, 1.35D, 0.0D), dir, side,
                0.55D + t * 1.35D, 0.075D, tint(theme.core, fade * 0.85D), tint(theme.glow, fade * 0.35D));
        }

        // progress reaches 1 at active tick 12. fade stays 1 until then and falls linearly to 0 at
        // tick 18, e.g. 0.5 at tick 15.
        double progress = Mth.clamp(active / 12.0D, 0.0D, 1.0D);
        double fade = active <= 12.0F ? 1.0D : Math.max(0.0D, 1.0D - (active - 12.0F) / 6.0D);
        // The head follows the body's real position projected onto the route, clamped to [0,
        // length], rather than the progress value. The tail trails it by at most 8.5.
        Vec3 head = pos.subtract(start);
        double headDist = Mth.clamp(head.dot(dir), 0.0D, length);
        double tailDist = Math.max(0.0D, headDist - 8.5D);
        // Streams shorter than 0.2 are skipped.
        if (headDist - tailDist > 0.20D) {
            dashStream(v, m, dir, side, tailDist, headDist, 1.35D, 1.25D, theme, fade, age);
        }

        // Up to three vertical rings sit 0.9, 3.0 and 5.1 behind the head, each 0.28 dimmer than
        // the one before. Any ring that would land within 0.2 of the start is dropped.
        if (active < 12.0F) {
            for (int i = 0; i < 3; i++) {
                double ringDist = headDist - 0.9D - i * 2.1D;
                if (ringDist < 0.20D) {
                    continue;
                }
                double rf = fade * (1.0D - i * 0.28D);
                verticalShockRing(v, m, dir.scale(ringDist).add(0.0D, 1.35D, 0.0D), dir, side,
                    0.82D + i * 0.22D, 0.055D, tint(theme.core, rf * 0.72D), tint(theme.glow, rf * 0.24D));
            }
            // Chevrons sit every 1.75 behind the head with weights 0.4125, 0.275 and 0.1375 times
            // fade; those behind the start are skipped.
            for (int g = 1; g <= 3; g++) {
                double gd = headDist - g * 1.75D;
                if (gd < 0.0D) {
                    continue;
                }
                double gf = (1.0D - g / 4.0D) * 0.55D * fade;
                Vec3 at = dir.scale(gd);
                afterimageChevron(v, m, at, dir, side, theme, gf);
            }
        }

        // progress passes 0.85 at active 10.2. Measuring bt from 10.2 makes the landing ring
        // appear at radius 0.60 and grow to 2.50 over 6 ticks.
        if (progress > 0.85D) {
            float bt = Mth.clamp((active - 10.200001F) / 6.0F, 0.0F, 1.0F);
            double bf = (1.0F - bt) * fade;
            ring(v, m, dir.scale(headDist).add(0.0D, 0.12D, 0.0D), 0.60D + bt * 1.90D, 0.070D, tint(theme.body, bf * 0.65D));
        }
    }

    /**
     * Barrage effect, anchored at the arena position and driven by the dancer's lane list. The
     * windup sweeps a marker along every lane with a stagger, then the active phase dashes down
     * one lane at a time.
     */
    private static void renderBarrage(CogworkDancer dancer, Vec3 pos, float age, int windup, float active, Theme theme,
        PoseStack pose, VertexConsumer v, Vec3 camera) {
        List<CogworkDancer.AttackLane> lanes = dancer.telegraphLanes();
        // With no lanes the method returns before translating, which is harmless because render
        // pops the pose.
        if (lanes.isEmpty()) {
            return;
        }
        Vec3 anchor = dancer.arenaPosition();
        pose.translate(anchor.x - camera.x, anchor.y - camera.y, anchor.z - camera.z);
        Matrix4f m = pose.last().pose();

        if (active < 0.0F) {
            float charge = Mth.clamp(age / Math.max(1.0F, windup), 0.0F, 1.0F);
            for (int pass = 0; pass < lanes.size(); pass++) {
                CogworkDancer.AttackLane lane = lanes.get(pass);
                Vec3 s = lane.start().subtract(anchor);
                Vec3 e = lane.end().subtract(anchor);
                // Each later lane's marker starts 0.12 of charge-space later. For example, charge
                // 0.5 on lane 2 gives 0.70 - 0.24 = 0.46. Values outside [0, 1] skip that lane for
                // this frame.
                double sweepT = charge * 1.40D - pass * 0.12D;
                if (sweepT < 0.0D || sweepT > 1.0D) {
                    continue;
                }
                Vec3 dir = e.subtract(s);
                double len = dir.horizontalDistance();
                if (len < 0.10D) {
                    continue;
                }
                Vec3 u = new Vec3(dir.x / len, 0.0D, dir.z / len);
                Vec3 side = new Vec3(-u.z, 0.0D, u.x);
                Vec3 p = s.lerp(e, sweepT).add(0.0D, 0.06D, 0.0D);
                // Opacity is a sine hump: 0 at both ends of the lane and 0.52 midway.
                double op = Math.sin(sweepT * Math.PI) * 0.52D;
                // A 1.6-long trailing ribbon fades in toward the marker, and a short 0.5 head
                // tapers ahead of it.
                ribbonQuad(v, m, p.subtract(u.scale(1.60D)), p, side, 0.25D, 0.95D, tint(theme.glow, 0.0D), tint(theme.body, op));
                ribbonQuad(v, m, p, p.add(u.scale(0.50D)), side, 0.95D, 0.10D, tint(theme.core, op * 1.15D), tint(theme.core, 0.0D));
            }
            return;
        }

        // Each lane gets a 15-tick pass: 7 ticks of lining up, then the dash.
        int pass = (int) (active / 15.0F);
        // Ticks into the current lane's pass; for example, active 37 gives pass 2 and local 7,
        // which is the first tick of that lane's dash.
        float local = active - pass * 15;
        // Past the last lane, nothing is drawn.
        if (pass < 0 || pass >= lanes.size()) {
            return;
        }
        CogworkDancer.AttackLane lane = lanes.get(pass);
        Vec3 s = lane.start().subtract(anchor);
        Vec3 e = lane.end().subtract(anchor);
        Vec3 diff = e.subtract(s);
        double len = diff.horizontalDistance();
        if (len < 0.10D) {
            return;
        }
        Vec3 dir = new Vec3(diff.x / len, 0.0D, diff.z / len);
        Vec3 side = new Vec3(-dir.z, 0.0D, dir.x);

        // Lining up: a ring at the lane start contracts from 1.5 to 0.6 while brightening. A wake
        // runs from the body at chest height 1.2 toward a point 35% of the way to the lane start.
        if (local < 7.0F) {
            float t = local / 7.0F;
            ring(v, m, s.add(0.0D, 0.10D, 0.0D), 1.5D - t * 0.9D, 0.060D, tint(theme.accent, 0.35D + t * 0.55D));
            Vec3 bodyLocal = pos.subtract(anchor).add(0.0D, 1.2D, 0.0D);
            YangJianVisuals.wake(v, m, bodyLocal.lerp(s.add(0.0D, 1.2D, 0.0D), 0.35D), bodyLocal,
                0.040D, 0.18D, toPalette(theme), 0.15D, 0.65D);
        } else if (local < 16.0F) {
            // The head covers the lane in 7 ticks, and the tail trails by up to min(len, 11.5).
            // fade only starts dropping once dashAge passes 7.
            float dashAge = local - 7.0F;
            double progress = Mth.clamp(dashAge / 7.0D, 0.0D, 1.0D);
            double fade = dashAge <= 7.0F ? 1.0D : Math.max(0.0D, 1.0D - (dashAge - 7.0F) / 2.0D);
            double headDist = progress * len;
            double tailDist = Math.max(0.0D, headDist - Math.min(len, 11.5D));
            // A nested push puts the origin at the lane start so dashStream can work purely in
            // distances along dir. The pop restores the anchor matrix m.
            pose.pushPose();
            pose.translate(s.x, s.y, s.z);
            Matrix4f lm = pose.last().pose();
            // Adding pass × 19 to age shifts the sine phase of the side-ribbon bob for each lane.
            dashStream(v, lm, dir, side, tailDist, headDist, 1.32D, 1.38D, theme, fade * 1.05D, age + pass * 19);
            // The launch ring shows for the first 4 dash ticks, moving 0.5 forward per tick and
            // widening by 0.45 per tick as it dims.
            if (dashAge < 4.0F) {
                float lf = 1.0F - dashAge / 4.0F;
                verticalShockRing(v, lm, dir.scale(0.5D + dashAge * 0.5D).add(0.0D, 1.3D, 0.0D),
                    dir, side, 0.6D + dashAge * 0.45D, 0.080D, tint(theme.core, lf * 0.9D), tint(theme.glow, lf * 0.35D));
            }
            // Two chevrons sit 2.2 and 4.4 behind the head, with weights 0.39 and 0.18 times fade.
            for (int g = 1; g <= 2; g++) {
                double gd = headDist - g * 2.2D;
                if (gd > 0.0D) {
                    afterimageChevron(v, lm, dir.scale(gd), dir, side, theme, (1.0D - g * 0.35D) * 0.60D * fade);
                }
            }
            pose.popPose();
        }
    }

    /**
     * Slam effect, anchored at the impact point, with localBoss holding the body's offset from
     * that point. Ticks 0–8 show falling streaks, then a flare, column and spikes run for 11 ticks
     * while an expanding crest wave runs until tick 20 after that.
     */
    private static void renderSlam(CogworkDancer dancer, Vec3 pos, float age, int windup, float active, Theme theme,
        PoseStack pose, VertexConsumer v, Vec3 camera) {
        Vec3 impact = dancer.attackEnd();
        pose.translate(impact.x - camera.x, impact.y - camera.y, impact.z - camera.z);
        Matrix4f m = pose.last().pose();
        Vec3 localBoss = pos.subtract(impact);

        if (active < 0.0F) {
            float charge = Mth.clamp(age / Math.max(1.0F, windup), 0.0F, 1.0F);
            // The floor ring shrinks from 2.0 to 2.0 × 0.32 = 0.64 as charge reaches 1.
            double r = 2.0D * (1.0D - charge * 0.68D);
            ring(v, m, new Vec3(0.0D, 0.06D, 0.0D), r, 0.055D, tint(theme.body, 0.25D + charge * 0.45D));
            ring(v, m, new Vec3(0.0D, localBoss.y + 0.4D, 0.0D), 1.35D - charge * 0.55D, 0.045D,
                tint(theme.accent, 0.3D + charge * 0.5D));
            return;
        }

        if (active < 8.0F) {
            float t = active / 8.0F;
            Vec3 top = new Vec3(localBoss.x, localBoss.y + 3.4D, localBoss.z);
            // The tip is held at least 0.08 above the impact plane, even when the body is at or
            // below it.
            Vec3 tip = new Vec3(localBoss.x, Math.max(0.08D, localBoss.y), localBoss.z);
            YangJianVisuals.wake(v, m, top, tip, 0.060D, 0.48D, toPalette(theme), 0.10D, 0.95D);
            for (int s = 0; s < 2; s++) {
                // Two spirals half a turn apart make 1.5 turns over the 8 ticks.
                double a = t * Math.PI * 3.0D + s * Math.PI;
                Vec3 a0 = new Vec3(Math.cos(a) * 0.85D, localBoss.y + 2.2D, Math.sin(a) * 0.85D);
                Vec3 a1 = new Vec3(Math.cos(a + 1.1D) * 0.35D, Math.max(0.10D, localBoss.y), Math.sin(a + 1.1D) * 0.35D);
                YangJianVisuals.wake(v, m, a0, a1, 0.030D, 0.12D, toPalette(theme), 0.15D, 0.85D);
            }
            return;
        }

        // From here on, waveAge counts ticks since the falling phase ended.
        float waveAge = active - 8.0F;
        if (waveAge < 11.0F) {
            // With the 1.35 exponent, the flare fades faster than linear; at waveAge 5.5 fade is
            // 0.5^1.35 ≈ 0.39.
            double fade = Math.pow(1.0D - waveAge / 11.0D, 1.35D);
            double spread = 0.8D + waveAge * 0.34D;
            YangJianVisuals.flare(v, m, new Vec3(0.0D, 0.12D, 0.0D), X_AXIS, Z_AXIS,
                spread * 1.15D, fade, toPalette(theme));
            // For 5 ticks, an outer column shrinks from height 6.2 to 2.79 while widening by 0.16
            // per tick. A thinner core column keeps a fixed height of 7.2.
            if (waveAge < 5.0F) {
                double colFade = 1.0D - waveAge / 5.0D;
                double colR = 0.55D + waveAge * 0.16D;
                cylinder(v, m, Vec3.ZERO, colR, 6.2D * (0.45D + 0.55D * colFade), 16, tint(theme.body, colFade * 0.42D), tint(theme.glow, 0.0D));
                cylinder(v, m, Vec3.ZERO, colR * 0.40D, 7.2D, 12, tint(theme.core, colFade * 0.85D), tint(theme.core, 0.0D));
            }
            // Eight spikes sit 45° apart, rotated by 0.39 rad for a follower and 0.12 for a
            // leader. Odd spikes reach 2.70 and even ones 1.60, each at full length from waveAge
            // 3.5.
            for (int i = 0; i < 8; i++) {
                double a = i * Math.PI / 4.0D + (dancer.follower() ? 0.39D : 0.12D);
                double len = (1.60D + i % 2 * 1.10D) * (0.45D + 0.55D * Math.min(1.0D, waveAge / 3.5D));
                Vec3 near = new Vec3(Math.cos(a) * 0.30D, 0.06D, Math.sin(a) * 0.30D);
                Vec3 far = new Vec3(Math.cos(a) * len, 0.05D, Math.sin(a) * len);
                Vec3 side = new Vec3(-Math.sin(a), 0.0D, Math.cos(a));
                ribbonQuad(v, m, near, far, side, 0.16D * fade, 0.010D, tint(theme.core, fade * 0.90D), tint(theme.glow, 0.0D));
            }
        }

        if (waveAge <= 20.0F) {
            // The crest radius grows 0.45 per tick up to 8.5, which it reaches near waveAge 18.9.
            // waveFade drops over ticks 17 to 20, and nothing is drawn while the radius is at most
            // 0.25.
            double radius = Math.min(8.5D, waveAge * 0.45D);
            double waveFade = waveAge > 17.0F ? Math.max(0.0D, 1.0D - (waveAge - 17.0F) / 3.0D) : 1.0D;
            if (radius > 0.25D && waveFade > 0.0D) {
                double halfWidth = 0.58D;
                // inner stays at least 0.05. outer extends only 0.72 of halfWidth past the crest,
                // so the outer slope is narrower than the inner one.
                double inner = Math.max(0.05D, radius - halfWidth);
                double outer = radius + halfWidth * 0.72D;
                double crestY = 0.36D;
                int segs = 80;
                int lowCol = tint(theme.glow, 0.14D * waveFade);
                int midCol = tint(theme.body, 0.62D * waveFade);
                int topCol = tint(theme.core, 0.94D * waveFade);
                int floorInner = tint(theme.glow, 0.04D * waveFade);
                int floorOuter = tint(theme.body, 0.36D * waveFade);
                // Each of the 80 segments adds three quads: an outer slope rising to the bright
                // crest, an inner slope falling from it, and a faint floor band at 0.045 beneath
                // both.
                for (int i = 0; i < segs; i++) {
                    double a = Math.PI * 2.0D * i / segs;
                    double b = Math.PI * 2.0D * (i + 1) / segs;
                    double ca = Math.cos(a);
                    double sa = Math.sin(a);
                    double cb = Math.cos(b);
                    double sb = Math.sin(b);
                    Vec3 outA = new Vec3(ca * outer, 0.055D, sa * outer);
                    Vec3 outB = new Vec3(cb * outer, 0.055D, sb * outer);
                    Vec3 crestA = new Vec3(ca * radius, crestY, sa * radius);
                    Vec3 crestB = new Vec3(cb * radius, crestY, sb * radius);
                    Vec3 inA = new Vec3(ca * inner, 0.055D, sa * inner);
                    Vec3 inB = new Vec3(cb * inner, 0.055D, sb * inner);
                    YangJianVisuals.quad(v, m, outA, crestA, crestB, outB, lowCol, topCol, topCol, lowCol);
                    YangJianVisuals.quad(v, m, crestA, inA, inB, crestB, midCol, lowCol, lowCol, midCol);
                    YangJianVisuals.quad(v, m, new Vec3(ca * inner, 0.045D, sa * inner), new Vec3(ca * outer, 0.045D, sa * outer),
                        new Vec3(cb * outer, 0.045D, sb * outer), new Vec3(cb * inner, 0.045D, sb * inner),
                        floorInner, floorOuter, floorOuter, floorInner);
                }
                ring(v, m, new Vec3(0.0D, crestY + 0.015D, 0.0D), radius, 0.055D, topCol);
                ring(v, m, new Vec3(0.0D, 0.08D, 0.0D), outer, 0.040D, tint(theme.accent, 0.55D * waveFade));
                // Twelve bolt arcs ride the crest, each spanning 0.24 rad and drifting 0.07 rad
                // per tick. The id-based argument differs per arc and per dancer.
                int arcCount = 12;
                for (int i = 0; i < arcCount; i++) {
                    double a0 = Math.PI * 2.0D * i / arcCount + waveAge * 0.07D;
                    double a1 = a0 + 0.24D;
                    Vec3 p0 = new Vec3(Math.cos(a0) * radius, crestY * 0.85D, Math.sin(a0) * radius);
                    Vec3 p1 = new Vec3(Math.cos(a1) * radius, crestY * 0.95D, Math.sin(a1) * radius);
                    YangJianVisuals.bolt(v, m, p0, p1, 0.028D, 0.14D, age + i * 3, dancer.getId() + i * 29,
                        toPalette(theme), waveFade * 0.72D, false);
                }
            }
        }
    }

    /**
     * Spin effect, centred on the attack end point. Only the leader draws the mandala, the
     * alternating wave rings and the gold/silver tether. Both partners draw an orbiting blade
     * trail, with the follower's trail half a turn ahead.
     */
    private static void renderSpin(CogworkDancer dancer, Vec3 pos, float age, int windup, float active, Theme theme,
        PoseStack pose, VertexConsumer v, Vec3 camera) {
        Vec3 center = dancer.attackEnd();
        pose.translate(center.x - camera.x, center.y - camera.y, center.z - camera.z);
        Matrix4f m = pose.last().pose();

        if (!dancer.follower()) {
            double intensity;
            // The mandala intensity rises to 0.45 during windup, holds at 1 until active tick 52,
            // then fades to 0 by tick 74.
            if (active < 0.0F) {
                intensity = Mth.clamp(age / Math.max(1.0F, windup), 0.0F, 1.0F) * 0.45D;
            } else if (active < 52.0F) {
                intensity = 1.0D;
            } else {
                intensity = Math.max(0.0D, 1.0D - (active - 52.0F) / 22.0D);
            }
            if (intensity > 0.01D) {
                clockworkMandala(v, m, 10.85D, age * 0.028D, intensity, GOLD, SILVER);
            }
            // Between ticks 16 and 58, a ring spawns every 7 ticks, lives 6.5 ticks, and
            // alternates gold and silver by wave index. For example, active 30 gives index 2 at
            // waveAge 0: a gold ring at radius 1.40.
            if (active >= 16.0F && active < 58.0F) {
                float sinceStart = active - 16.0F;
                int waveIndex = (int) (sinceStart / 7.0F);
                if (waveIndex <= 5) {
                    float waveAge = sinceStart - waveIndex * 7.0F;
                    if (waveAge >= 0.0F && waveAge < 6.5F) {
                        double wf = Math.pow(1.0D - waveAge / 6.5D, 1.30D);
                        double r = 1.40D + waveAge * 1.45D;
                        Theme wt = (waveIndex & 1) == 0 ? GOLD : SILVER;
                        ring(v, m, new Vec3(0.0D, 1.18D, 0.0D), r, 0.080D * wf + 0.020D, tint(wt.body, wf * 0.65D));
                        ring(v, m, new Vec3(0.0D, 1.20D, 0.0D), r, 0.028D, tint(wt.core, wf * 0.92D));
                    }
                }
            }
        }

        // Past this point, only the active phase draws.
        if (active < 0.0F) {
            return;
        }
        if (active < 58.0F) {
            // The trail fades in over 8 ticks and out between ticks 52 and 58.
            double fade = active < 52.0F ? Math.min(1.0D, active / 8.0D) : Math.max(0.0D, 1.0D - (active - 52.0F) / 6.0D);
            // baseAngle advances 0.15 rad per tick.
            double baseAngle = active * 0.15D + (dancer.follower() ? Math.PI : 0.0D);
            int samples = 18;
            double orbitR = 2.65D;
            Vec3 prevIn = null;
            Vec3 prevOut = null;
            double prevAlpha = 0.0D;
            // 19 samples cover a 2.10 rad arc ending at baseAngle, between radius 1.70 and 3.50.
            // Alpha grows with the square of frac toward the leading edge. Each quad joins a
            // sample to the previous one, so the first iteration only seeds prevIn and prevOut.
            for (int i = 0; i <= samples; i++) {
                double frac = (double) i / samples;
                double backAngle = baseAngle - (1.0D - frac) * 2.10D;
                double h = 1.25D + Math.sin(backAngle * 2.0D) * 0.38D;
                Vec3 inPt = new Vec3(Math.cos(backAngle) * (orbitR - 0.95D), h - 0.12D, Math.sin(backAngle) * (orbitR - 0.95D));
                Vec3 outPt = new Vec3(Math.cos(backAngle) * (orbitR + 0.85D), h + 0.18D, Math.sin(backAngle) * (orbitR + 0.85D));
                double a = frac * frac * fade;
                if (prevIn != null) {
                    YangJianVisuals.quad(v, m, prevIn, prevOut, outPt, inPt, tint(theme.glow, 0.0D), tint(theme.body, prevAlpha * 0.58D), tint(theme.body, a * 0.58D), tint(theme.glow, 0.0D));
                    // A bright edge strip covers the outer 18% of the blade's width.
                    Vec3 prevEdge = prevOut.lerp(prevIn, 0.18D);
                    Vec3 curEdge = outPt.lerp(inPt, 0.18D);
                    YangJianVisuals.quad(v, m, prevEdge, prevOut, outPt, curEdge, tint(theme.body, prevAlpha * 0.45D), tint(theme.core, prevAlpha * 0.92D), tint(theme.core, a * 0.92D), tint(theme.body, a * 0.45D));
                }
                prevIn = inPt;
                prevOut = outPt;
                prevAlpha = a;
            }
        }

        if (!dancer.follower() && active >= 12.0F && active < 76.0F) {
            // The tether ramps to 0.72 over ticks 12 to 22 and holds there. After tick 52 it
            // follows a sine hump that peaks at 1.0 at tick 64 and returns to 0 at tick 76.
            double tetherFade = active < 52.0F
                ? Math.min(1.0D, (active - 12.0F) / 10.0D) * 0.72D
                : Math.sin(Mth.clamp((active - 52.0F) / 24.0D, 0.0D, 1.0D) * Math.PI);
            double angle = active * 0.15D;
            // The tether ends snap inward from 1.50 to 0.70 at tick 52. The two bolts run in
            // opposite directions, one gold and one silver.
            double dist = active < 52.0F ? 1.50D : 0.70D;
            Vec3 pA = new Vec3(Math.cos(angle) * dist, 1.45D, Math.sin(angle) * dist);
            Vec3 pB = new Vec3(-Math.cos(angle) * dist, 1.45D, -Math.sin(angle) * dist);
            YangJianVisuals.bolt(v, m, pA, pB, 0.040D, 0.22D, age, dancer.getId() + 17, toPalette(GOLD), tetherFade * 0.75D, false);
            YangJianVisuals.bolt(v, m, pB, pA, 0.036D, 0.22D, age + 5.0F, dancer.getId() + 91, toPalette(SILVER), tetherFade * 0.75D, false);

            if (active >= 52.0F) {
                // The bloom uses the same sine hump as the tether, and its floor ring widens by
                // 0.14 per tick from radius 1.2.
                double bloom = Math.sin(Mth.clamp((active - 52.0F) / 24.0D, 0.0D, 1.0D) * Math.PI);
                YangJianVisuals.flare(v, m, new Vec3(0.0D, 1.55D, 0.0D), X_AXIS, Z_AXIS,
                    0.9D + bloom * 1.1D, bloom * 0.85D, toPalette(GOLD));
                ring(v, m, new Vec3(0.0D, 0.12D, 0.0D), 1.2D + (active - 52.0F) * 0.14D, 0.05D,
                    tint(GOLD.core, bloom * 0.65D));
            }
        }
    }

    /**
     * Rewind effect, drawn at the body for the first 60 ticks of age with no windup split.
     */
    private static void renderRewind(CogworkDancer dancer, Vec3 pos, float age, Theme theme,
        PoseStack pose, VertexConsumer v, Vec3 camera) {
        if (age > 60.0F) {
            return;
        }

        pose.translate(pos.x - camera.x, pos.y - camera.y, pos.z - camera.z);
        Matrix4f m = pose.last().pose();
        double progress = Mth.clamp(age / 60.0D, 0.0D, 1.0D);
        // The envelope peaks near age 26 and reaches 0 at progress ≈ 0.87 (age ≈ 52), then stays 0
        // because of the min, so the gear rings and bolts vanish as the burst begins.
        double envelope = Math.sin(Math.min(1.0D, progress * 1.15D) * Math.PI);
        double rOuter = 1.65D - progress * 0.25D;

        // The upper gear ring turns forward and the floor ring turns backward more slowly, with 12
        // and 16 teeth.
        clockworkRing(v, m, new Vec3(0.0D, 1.45D, 0.0D), rOuter, 12, age * 0.14D,
            theme.body, theme.core, envelope * 0.78D);
        clockworkRing(v, m, new Vec3(0.0D, 0.12D, 0.0D), rOuter * 1.32D, 16, -age * 0.09D,
            theme.accent, theme.core, envelope * 0.55D);
        Vec3 heart = new Vec3(0.0D, 1.55D, 0.0D);
        for (int i = 0; i < 6; i++) {
            double a = i * Math.PI / 3.0D + age * 0.18D;
            // Each bolt's outer end sweeps inward from 2.30 to 0.35 and then restarts, a cycle of
            // 60/1.8 ≈ 33 ticks. The six bolts are offset by 0.17 of a cycle each.
            double dist = 1.95D * (1.0D - ((progress * 1.8D + i * 0.17D) % 1.0D)) + 0.35D;
            Vec3 outer = new Vec3(Math.cos(a) * dist, 1.55D + Math.sin(age * 0.20D + i) * 0.55D, Math.sin(a) * dist);
            YangJianVisuals.bolt(v, m, outer, heart, 0.025D, 0.18D, age + i * 4, dancer.getId() + i * 43,
                toPalette(theme), envelope * 0.72D, false);
        }
        // The closing burst runs from age 48 to 60 with a quadratic fade, so its rings expand by
        // 4.8 and 3.6.
        if (age >= 48.0F) {
            float bt = Mth.clamp((age - 48.0F) / 12.0F, 0.0F, 1.0F);
            double bf = (1.0F - bt) * (1.0F - bt);
            ring(v, m, new Vec3(0.0D, 0.16D, 0.0D), 0.70D + bt * 4.8D, 0.11D, tint(theme.body, bf * 0.80D));
            ring(v, m, new Vec3(0.0D, 1.45D, 0.0D), 0.60D + bt * 3.6D, 0.06D, tint(theme.core, bf * 0.95D));
        }
    }

    /**
     * Failed-duet effect for active ticks 0–64, drawn in the partner's colours. For the first 26
     * ticks a flickering phantom stands beside the centre; after that it shatters into rising
     * motes.
     */
    private static void renderFailedDuet(CogworkDancer dancer, Vec3 pos, float age, int windup, float active, Theme theme,
        PoseStack pose, VertexConsumer v, Vec3 camera) {
        if (active < 0.0F || active > 64.0F) {
            return;
        }
        Vec3 center = dancer.attackEnd();
        pose.translate(center.x - camera.x, center.y - camera.y, center.z - camera.z);
        Matrix4f m = pose.last().pose();
        Theme phantom = dancer.follower() ? GOLD : SILVER;

        if (active < 26.0F) {
            // fade ramps in over 8 ticks and is scaled by a flicker between 0.30 and 1.0.
            double fade = Math.min(1.0D, active / 8.0D) * (0.65D + 0.35D * Math.sin(active * 0.75D));
            // The phantom stands at x +1.4 for a leader and -1.4 for a follower, at chest height
            // 1.55.
            Vec3 partnerSpot = new Vec3(dancer.follower() ? -1.4D : 1.4D, 1.55D, 0.0D);
            ring(v, m, new Vec3(partnerSpot.x, 0.12D, partnerSpot.z), 1.05D, 0.040D, tint(phantom.body, fade * 0.45D));
            diamondEcho(v, m, partnerSpot, 0.55D, 1.20D, phantom, fade * 0.55D);
            // A broken ring of radius 5.9675 circles the centre and turns slowly with age.
            brokenArcRing(v, m, new Vec3(0.0D, 0.08D, 0.0D), 5.9675D, age * 0.02D, phantom, fade * 0.42D);
        } else {
            // Because active never exceeds 64 here, shatter runs from 0 to 1 across 38 ticks, and
            // the squared fade reaches 0 at the end.
            float shatter = (active - 26.0F) / 38.0F;
            double fade = Math.max(0.0F, 1.0F - shatter);
            fade *= fade;
            Vec3 origin = new Vec3(dancer.follower() ? -1.4D : 1.4D, 1.55D, 0.0D);
            ring(v, m, new Vec3(origin.x, 0.12D, origin.z), 1.05D + shatter * 2.2D, 0.035D, tint(phantom.body, fade * 0.38D));
            // Fourteen motes spread by angle, with radius and height varied by i % 3 and i % 4 so
            // they scatter unevenly. Each mote is two crossed strips whose size shrinks with fade.
            for (int i = 0; i < 14; i++) {
                double a = i * Math.PI * 2.0D / 14.0D + 0.25D * i;
                double r = 0.25D + shatter * (1.4D + i % 3 * 0.65D);
                double y = origin.y - 0.50D + shatter * (1.8D + i % 4 * 0.45D);
                Vec3 mote = new Vec3(origin.x + Math.cos(a) * r, y, origin.z + Math.sin(a) * r);
                double s = 0.075D * fade;
                YangJianVisuals.strip(v, m, mote.add(0.0D, -s, 0.0D), mote.add(0.0D, s, 0.0D), X_AXIS, s, s, tint(phantom.core, fade * 0.85D), tint(phantom.body, fade * 0.40D));
                YangJianVisuals.strip(v, m, mote.add(0.0D, -s, 0.0D), mote.add(0.0D, s, 0.0D), Z_AXIS, s, s, tint(phantom.core, fade * 0.85D), tint(phantom.body, fade * 0.40D));
            }
        }
    }

    /**
     * Three nested ribbons along the centre line widen from tail to head and fade to alpha 0 at
     * the tail. Two side streaks sit at 78% of halfSpan at the tail and the full halfSpan at the
     * head, bobbing ±0.14 vertically.
     */
    private static void dashStream(VertexConsumer v, Matrix4f m, Vec3 dir, Vec3 side,
        double tailDist, double headDist, double yCenter, double halfSpan, Theme theme, double fade, float age) {
        Vec3 tail = dir.scale(tailDist);
        Vec3 head = dir.scale(headDist);
        Vec3 cTail = tail.add(0.0D, yCenter, 0.0D);
        Vec3 cHead = head.add(0.0D, yCenter, 0.0D);
        ribbonQuad(v, m, cTail, cHead, side, 0.14D, 0.72D, tint(theme.glow, 0.0D), tint(theme.glow, 0.32D * fade));
        ribbonQuad(v, m, cTail, cHead, side, 0.060D, 0.34D, tint(theme.body, 0.0D), tint(theme.body, 0.78D * fade));
        ribbonQuad(v, m, cTail, cHead, side, 0.020D, 0.11D, tint(theme.core, 0.0D), tint(theme.core, 0.96D * fade));

        for (int sign : new int[] {-1, 1}) {
            double hOff = sign * 0.14D * Math.sin(age * 0.55D);
            Vec3 sTail = tail.add(side.scale(sign * halfSpan * 0.78D)).add(0.0D, yCenter + hOff, 0.0D);
            Vec3 sHead = head.add(side.scale(sign * halfSpan)).add(0.0D, yCenter + 0.18D + hOff, 0.0D);
            Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);
            ribbonQuad(v, m, sTail, sHead, up, 0.050D, 0.32D, tint(theme.body, 0.0D), tint(theme.body, 0.72D * fade));
            ribbonQuad(v, m, sTail, sHead, up, 0.020D, 0.11D, tint(theme.core, 0.0D), tint(theme.core, 0.95D * fade));
            ribbonQuad(v, m, sTail, sHead, side, 0.030D, 0.16D, tint(theme.accent, 0.0D), tint(theme.accent, 0.65D * fade));
        }
    }

    /**
     * Two quads mirrored across dir form an arrowhead pointing along the route at height 1.45,
     * bright at the front and transparent at the back.
     */
    private static void afterimageChevron(VertexConsumer v, Matrix4f m, Vec3 base, Vec3 dir, Vec3 side, Theme theme, double opacity) {
        Vec3 head = base.add(dir.scale(0.65D)).add(0.0D, 1.45D, 0.0D);
        Vec3 back = base.subtract(dir.scale(0.45D)).add(0.0D, 1.45D, 0.0D);
        int colFront = tint(theme.core, opacity * 0.90D);
        int colMid = tint(theme.body, opacity * 0.55D);
        int colTail = tint(theme.glow, 0.0D);
        for (int sign : new int[] {-1, 1}) {
            Vec3 wingTip = back.add(side.scale(sign * 1.15D)).add(0.0D, 0.55D, 0.0D);
            Vec3 lowTip = back.add(side.scale(sign * 0.75D)).add(0.0D, -0.75D, 0.0D);
            YangJianVisuals.quad(v, m, head, wingTip, back, lowTip, colFront, colMid, colTail, colMid);
        }
    }

    /**
     * Two gear rings turn in opposite directions, the inner one 1.45 times faster, with eight
     * spokes running from 22% to 95% of the radius.
     */
    private static void clockworkMandala(VertexConsumer v, Matrix4f m, double radius, double angle, double opacity,
        Theme primary, Theme secondary) {
        Vec3 floor = new Vec3(0.0D, 0.055D, 0.0D);
        clockworkRing(v, m, floor, radius * 0.96D, 16, angle, primary.body, primary.core, opacity * 0.42D);
        clockworkRing(v, m, floor.add(0.0D, 0.010D, 0.0D), radius * 0.58D, 12, -angle * 1.45D, secondary.body, secondary.core, opacity * 0.48D);
        int spokeCol = tint(primary.core, opacity * 0.22D);
        int spokeOut = tint(secondary.body, opacity * 0.16D);
        for (int i = 0; i < 8; i++) {
            double a = angle + i * Math.PI / 4.0D;
            Vec3 p0 = new Vec3(Math.cos(a) * radius * 0.22D, 0.06D, Math.sin(a) * radius * 0.22D);
            Vec3 p1 = new Vec3(Math.cos(a) * radius * 0.95D, 0.06D, Math.sin(a) * radius * 0.95D);
            Vec3 side = new Vec3(-Math.sin(a), 0.0D, Math.cos(a));
            ribbonQuad(v, m, p0, p1, side, 0.055D, 0.035D, spokeCol, spokeOut);
        }
    }

    /**
     * A base band and an inner band at 92% of the radius carry tapered teeth. Each tooth reaches
     * from 0.04 to 0.32 outside the radius, narrowing from ±0.048 rad at the base to ±0.0336 rad
     * at the tip.
     */
    private static void clockworkRing(VertexConsumer v, Matrix4f m, Vec3 center, double radius, int teeth,
        double angle, int bodyRgb, int coreRgb, double opacity) {
        ring(v, m, center, radius, 0.065D, tint(bodyRgb, opacity));
        ring(v, m, center.add(0.0D, 0.008D, 0.0D), radius * 0.92D, 0.025D, tint(coreRgb, opacity * 0.85D));
        int toothCol = tint(coreRgb, opacity * 0.95D);
        for (int i = 0; i < teeth; i++) {
            double a = angle + i * Math.PI * 2.0D / teeth;
            double da = 0.048D;
            double r0 = radius + 0.04D;
            double r1 = radius + 0.32D;
            YangJianVisuals.quad(v, m,
                center.add(Math.cos(a - da) * r0, 0.0D, Math.sin(a - da) * r0),
                center.add(Math.cos(a - da * 0.7D) * r1, 0.0D, Math.sin(a - da * 0.7D) * r1),
                center.add(Math.cos(a + da * 0.7D) * r1, 0.0D, Math.sin(a + da * 0.7D) * r1),
                center.add(Math.cos(a + da) * r0, 0.0D, Math.sin(a + da) * r0), toothCol);
        }
    }

    /**
     * Five arcs each cover 58% of their 72° slot (about 41.8°) and are built from 8 quads 0.09
     * wide.
     */
    private static void brokenArcRing(VertexConsumer v, Matrix4f m, Vec3 center, double radius, double angle,
        Theme theme, double opacity) {
        int arcs = 5;
        int col = tint(theme.body, opacity);
        for (int k = 0; k < arcs; k++) {
            double start = angle + k * Math.PI * 2.0D / arcs;
            double span = Math.PI * 2.0D / arcs * 0.58D;
            for (int i = 0; i < 8; i++) {
                double a = start + span * i / 8.0D;
                double b = start + span * (i + 1) / 8.0D;
                YangJianVisuals.quad(v, m,
                    center.add(Math.cos(a) * (radius - 0.045D), 0.0D, Math.sin(a) * (radius - 0.045D)),
                    center.add(Math.cos(a) * (radius + 0.045D), 0.0D, Math.sin(a) * (radius + 0.045D)),
                    center.add(Math.cos(b) * (radius + 0.045D), 0.0D, Math.sin(b) * (radius + 0.045D)),
                    center.add(Math.cos(b) * (radius - 0.045D), 0.0D, Math.sin(b) * (radius - 0.045D)),
                    col);
            }
        }
    }

    /**
     * Four upper and four lower faces form a double pyramid. Each quad repeats its last vertex so
     * it draws as a triangle; the apex is h above the centre and the base point 0.85 h below it.
     */
    private static void diamondEcho(VertexConsumer v, Matrix4f m, Vec3 center, double w, double h, Theme theme, double opacity) {
        Vec3 top = center.add(0.0D, h, 0.0D);
        Vec3 bot = center.add(0.0D, -h * 0.85D, 0.0D);
        int edge = tint(theme.body, opacity * 0.35D);
        int core = tint(theme.core, opacity * 0.85D);
        for (int i = 0; i < 4; i++) {
            double a = i * Math.PI / 2.0D;
            double b = (i + 1) * Math.PI / 2.0D;
            Vec3 pA = center.add(Math.cos(a) * w, 0.0D, Math.sin(a) * w);
            Vec3 pB = center.add(Math.cos(b) * w, 0.0D, Math.sin(b) * w);
            YangJianVisuals.quad(v, m, top, pA, pB, pB, core, edge, edge, edge);
            YangJianVisuals.quad(v, m, bot, pB, pA, pA, edge, edge, edge, edge);
        }
    }

    /**
     * The ring lies in the plane spanned by side and up, so it faces along the dash direction. Its
     * inner radius never drops below 0.05.
     */
    private static void verticalShockRing(VertexConsumer v, Matrix4f m, Vec3 center, Vec3 axis, Vec3 side,
        double radius, double thickness, int coreCol, int glowCol) {
        Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);
        int segs = 28;
        for (int i = 0; i < segs; i++) {
            double a = Math.PI * 2.0D * i / segs;
            double b = Math.PI * 2.0D * (i + 1) / segs;
            Vec3 dirA = side.scale(Math.cos(a)).add(up.scale(Math.sin(a)));
            Vec3 dirB = side.scale(Math.cos(b)).add(up.scale(Math.sin(b)));
            Vec3 inA = center.add(dirA.scale(Math.max(0.05D, radius - thickness)));
            Vec3 outA = center.add(dirA.scale(radius + thickness));
            Vec3 outB = center.add(dirB.scale(radius + thickness));
            Vec3 inB = center.add(dirB.scale(Math.max(0.05D, radius - thickness)));
            YangJianVisuals.quad(v, m, inA, outA, outB, inB, coreCol, glowCol, glowCol, coreCol);
        }
    }

    /**
     * Only the side walls are drawn, starting 0.05 above base, with colour blended from bottom to
     * top.
     */
    private static void cylinder(VertexConsumer v, Matrix4f m, Vec3 base, double radius, double height,
        int sides, int bottomCol, int topCol) {
        for (int i = 0; i < sides; i++) {
            double a = Math.PI * 2.0D * i / sides;
            double b = Math.PI * 2.0D * (i + 1) / sides;
            Vec3 a0 = base.add(Math.cos(a) * radius, 0.05D, Math.sin(a) * radius);
            Vec3 b0 = base.add(Math.cos(b) * radius, 0.05D, Math.sin(b) * radius);
            YangJianVisuals.quad(v, m, a0, b0, b0.add(0.0D, height, 0.0D), a0.add(0.0D, height, 0.0D),
                bottomCol, bottomCol, topCol, topCol);
        }
    }

    private static void ribbonQuad(VertexConsumer v, Matrix4f m, Vec3 from, Vec3 to, Vec3 lateral,
        double fromW, double toW, int fromCol, int toCol) {
        YangJianVisuals.strip(v, m, from, to, lateral, fromW, toW, fromCol, toCol);
    }

    private static void ring(VertexConsumer v, Matrix4f m, Vec3 center, double radius, double width, int color) {
        YangJianVisuals.ring(v, m, center, radius, width, color);
    }

    /**
     * accent is dropped because the palette takes three colours.
     */
    private static YangJianVisuals.Palette toPalette(Theme t) {
        return new YangJianVisuals.Palette(t.glow, t.body, t.core);
    }

    private static int tint(int rgb, double alpha) {
        return YangJianVisuals.tint(rgb, alpha);
    }
}

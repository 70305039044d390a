/*
 * Builds the divine dragon's client-side effects from coloured quads, pushed through
 * YangJianVisuals.quad and its ring, wake, bolt and flare helpers into a caller-supplied
 * VertexConsumer under a Matrix4f. Every shape is recomputed from a time value (age, actAge or
 * introAge) plus fade or charge factors on each call, and no state is kept between calls. The only
 * fields are static final palettes. Small builders (orientedRing, drawPolygonRing, ribbonSegment,
 * shockwaveDome, renderMistGrid, verticalPlasmaCylinder) are reused by the larger effects, and
 * shockwaveDome also marks impacts for the prison and intro strikes. For the intro storm, the mist
 * layers must be drawn before the bolts, and introStormAndMegaBolt keeps that order.
 */
package net.pelmetra.myriadcalamity.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.pelmetra.myriadcalamity.entity.DivineDragonMath;

import org.joml.Matrix4f;

/**
 * 神龙特效的通用绘制基元（几何构件层）：斩击弧 / 剑斩飘带 / 气旋柱 / 危区预警
 * / 雷印 / 冲击穹窿 / 天雷牢 / 进场风暴。
 *
 * <p>都是 {@code net.pelmetra.myriadcalamity.client} 包内的包级工具，不挂渲染器。
 */
public final class DivineDragonVfx {
    /**
     * Shared palettes. Callers read them only through glow(), body() and core(), and each value is
     * combined with an opacity factor by YangJianVisuals.tint.
     */
    static final YangJianVisuals.Palette JADE = new YangJianVisuals.Palette(0x28F2C4, 0x9CFFF0, 0xFFFFFF);
    static final YangJianVisuals.Palette SAKURA = new YangJianVisuals.Palette(0xFF70B6, 0xFFC6E4, 0xFFFFFF);
    static final YangJianVisuals.Palette VIOLET_JADE = new YangJianVisuals.Palette(0x8C7EFF, 0xC6FAFF, 0xFFFFFF);
    /**
     * Reuses the gold palette from YangJianVisuals, so seals, prison and storm share its gold.
     */
    static final YangJianVisuals.Palette GOLD = YangJianVisuals.GOLD;
    static final YangJianVisuals.Palette CRIMSON = new YangJianVisuals.Palette(0xB80E28, 0xFF3A52, 0xFFE8A0);
    static final YangJianVisuals.Palette STORM_WHITE = new YangJianVisuals.Palette(0x74C8FF, 0xD8F2FF, 0xFFFFFF);
    static final YangJianVisuals.Palette MEGA_GOLD = new YangJianVisuals.Palette(0xB8E8FF, 0xFFF4C8, 0xFFFFFF);

    private DivineDragonVfx() {}

    /**
     * Blade-chord aligned slash body. The local axes are caller-provided.
     */
    static void bladeCrescent(VertexConsumer v, Matrix4f mat,
                              Vec3 forward, Vec3 spanAxis, Vec3 thickAxis,
                              double halfSpan, double depthBow, double halfThick,
                              double fade, float age, YangJianVisuals.Palette mainPal, boolean sakuraEdge) {
        // The span is cut into 32 segments. Each segment emits seven quads, plus one more when
        // sakuraEdge is set, so a call draws 224 or 256 quads.
        int segs = 32;
        // Colours are tinted once, outside the loop. Opacity steps down from the core (0.92)
        // through body (0.44) and fins (0.28) to the outer glow (0.16), and the tail rows use a
        // factor of 0.
        int outerGlow = YangJianVisuals.tint(mainPal.glow(), fade * 0.16);
        int zeroGlow = YangJianVisuals.tint(mainPal.glow(), 0.0);
        int bodyCol = YangJianVisuals.tint(mainPal.body(), fade * 0.44);
        int finCol = YangJianVisuals.tint(mainPal.body(), fade * 0.28);
        int coreCol = YangJianVisuals.tint(mainPal.core(), fade * 0.92);
        int sakBody = YangJianVisuals.tint(SAKURA.body(), fade * 0.34);
        int sakZero = YangJianVisuals.tint(SAKURA.glow(), 0.0);
        for (int i = 0; i < segs; i++) {
            // u runs from -1 at one tip to +1 at the other. With 32 segments, segment i covers u
            // from -1 + i/16 to -1 + (i+1)/16.
            double u0 = -1 + 2.0 * i / segs;
            double u1 = -1 + 2.0 * (i + 1) / segs;
            // The bow is 1 at the centre and 0 at both tips, which makes the edge crescent-shaped.
            // For example, u = 0.5 gives 0.75^0.85 ≈ 0.78. max(0, ...) keeps pow from ever seeing
            // a negative base.
            double bow0 = Math.pow(Math.max(0, 1.0 - u0 * u0), 0.85);
            double bow1 = Math.pow(Math.max(0, 1.0 - u1 * u1), 0.85);
            // The leading edge lies along spanAxis and is pushed forward by depthBow·bow. The
            // centre therefore leads by the full depthBow while the tips stay on the span line.
            Vec3 lead0 = spanAxis.scale(u0 * halfSpan).add(forward.scale(depthBow * bow0));
            Vec3 lead1 = spanAxis.scale(u1 * halfSpan).add(forward.scale(depthBow * bow1));
            // The rows behind the edge are set back by a fixed amount plus a share of the bow.
            // With depthBow = 2, the tail sits 0.75 + 1.56 = 2.31 behind the edge at the centre
            // but only 0.75 behind at the tips, so the blade is deepest in the middle.
            Vec3 coreBack0 = lead0.subtract(forward.scale(0.10 + depthBow * 0.11 * bow0));
            Vec3 coreBack1 = lead1.subtract(forward.scale(0.10 + depthBow * 0.11 * bow1));
            Vec3 mid0 = lead0.subtract(forward.scale(0.28 + depthBow * 0.30 * bow0));
            Vec3 mid1 = lead1.subtract(forward.scale(0.28 + depthBow * 0.30 * bow1));
            Vec3 tail0 = lead0.subtract(forward.scale(0.75 + depthBow * 0.78 * bow0));
            Vec3 tail1 = lead1.subtract(forward.scale(0.75 + depthBow * 0.78 * bow1));
            // The flat blade is three strips from the edge backwards, blending from core to body
            // to the zero-factor glow at the tail.
            YangJianVisuals.quad(v, mat, lead0, lead1, coreBack1, coreBack0,
                coreCol, coreCol, coreCol, coreCol);
            YangJianVisuals.quad(v, mat, coreBack0, coreBack1, mid1, mid0,
                coreCol, coreCol, bodyCol, bodyCol);
            YangJianVisuals.quad(v, mat, mid0, mid1, tail1, tail0,
                bodyCol, bodyCol, zeroGlow, zeroGlow);

            // Fins are offset along thickAxis by halfThick·(0.2 + 0.8·bow). That is the full
            // halfThick at the centre and 20% of it at the tips, so the thickness tapers with the
            // crescent.
            Vec3 top0 = coreBack0.add(thickAxis.scale(halfThick * (0.2 + 0.8 * bow0)));
            Vec3 top1 = coreBack1.add(thickAxis.scale(halfThick * (0.2 + 0.8 * bow1)));
            Vec3 bot0 = coreBack0.subtract(thickAxis.scale(halfThick * (0.2 + 0.8 * bow0)));
            Vec3 bot1 = coreBack1.subtract(thickAxis.scale(halfThick * (0.2 + 0.8 * bow1)));
            // The upper and lower fin quads run from the leading edge out to the fins, giving the
            // slash volume when seen edge-on.
            YangJianVisuals.quad(v, mat, lead0, lead1, top1, top0,
                coreCol, coreCol, finCol, finCol);
            YangJianVisuals.quad(v, mat, lead0, lead1, bot1, bot0,
                coreCol, coreCol, finCol, finCol);
            // Glow sheets join each fin back to the shared tail row and fade to the zero-factor
            // colour there.
            YangJianVisuals.quad(v, mat, top0, top1, tail1, tail0,
                outerGlow, outerGlow, zeroGlow, zeroGlow);
            YangJianVisuals.quad(v, mat, bot0, bot1, tail1, tail0,
                outerGlow, outerGlow, zeroGlow, zeroGlow);

            if (sakuraEdge) {
                // The sakura ribbon ripples along the span. Its phase slides by 0.55 rad per unit
                // of age, and its amplitude is scaled by the bow, so it is flat at the tips.
                double wave0 = Math.sin(u0 * 9.0 - age * 0.55) * halfThick * 0.55 * bow0;
                double wave1 = Math.sin(u1 * 9.0 - age * 0.55) * halfThick * 0.55 * bow1;
                Vec3 rLead0 = mid0.add(thickAxis.scale(wave0));
                Vec3 rLead1 = mid1.add(thickAxis.scale(wave1));
                // The ribbon's tail trails a further 1.2·bow behind the blade tail and swings 1.25
                // times as far as its leading edge.
                Vec3 rTail0 = tail0.subtract(forward.scale(1.2 * bow0)).add(thickAxis.scale(wave0 * 1.25));
                Vec3 rTail1 = tail1.subtract(forward.scale(1.2 * bow1)).add(thickAxis.scale(wave1 * 1.25));
                YangJianVisuals.quad(v, mat, rLead0, rLead1, rTail1, rTail0,
                    sakBody, sakBody, sakZero, sakZero);
            }
        }
    }

    /**
     * Fills the band between paired inner and outer polylines, using only the first min(lengths)
     * pairs. Opacity ramps with (i/(n-1))^1.5, so index 0 has factor 0 and the last pair is
     * fullest. For example, with n = 5, pair 2 gets 0.5^1.5 ≈ 0.35 of the opacity.
     */
    static void swordSlashRibbon(VertexConsumer v, Matrix4f mat,
                                 Vec3[] innerPts, Vec3[] outerPts, double opacity) {
        int n = Math.min(innerPts.length, outerPts.length);
        // With fewer than two pairs there is no segment to draw, and an opacity at or below 0.02
        // is skipped as not worth drawing.
        if (n < 2 || opacity <= 0.02) {
            return;
        }
        for (int i = 0; i < n - 1; i++) {
            double f0 = i / (double) (n - 1);
            double f1 = (i + 1) / (double) (n - 1);
            double a0 = Math.pow(f0, 1.5) * opacity;
            double a1 = Math.pow(f1, 1.5) * opacity;
            // Each rung is split 68% of the way toward the outer point. The inner band goes from
            // faint sakura to jade body, and the outer band from jade body to jade core at 0.92,
            // so the outer edge reads as the bright blade line.
            Vec3 mid0 = innerPts[i].lerp(outerPts[i], 0.68);
            Vec3 mid1 = innerPts[i + 1].lerp(outerPts[i + 1], 0.68);
            int in0 = YangJianVisuals.tint(SAKURA.body(), a0 * 0.12);
            int in1 = YangJianVisuals.tint(SAKURA.body(), a1 * 0.12);
            int md0 = YangJianVisuals.tint(JADE.body(), a0 * 0.44);
            int md1 = YangJianVisuals.tint(JADE.body(), a1 * 0.44);
            int out0 = YangJianVisuals.tint(JADE.core(), a0 * 0.92);
            int out1 = YangJianVisuals.tint(JADE.core(), a1 * 0.92);
            YangJianVisuals.quad(v, mat, innerPts[i], innerPts[i + 1], mid1, mid0,
                in0, in1, md1, md0);
            YangJianVisuals.quad(v, mat, mid0, mid1, outerPts[i + 1], outerPts[i],
                md0, md1, out1, out0);
        }
    }

    /**
     * 气旋翻涌之柱：口部 3 圈转印环 + 三层尾流 + 4 束拧转飘带 + 沿柱流动的环
     * + 落点溅射圈与一道翠绿电弧。
     */
    static void galeCycloneBeam(VertexConsumer v, Matrix4f mat,
                                Vec3 mouthOrigin, Vec3 endTarget,
                                float actAge, double fade, int seed) {
        // A beam shorter than 1 block, or faded to 0.02 or less, is skipped. This also keeps the
        // division by len below away from zero.
        Vec3 axis = endTarget.subtract(mouthOrigin);
        double len = axis.length();
        if (len < 1.0 || fade <= 0.02) {
            return;
        }
        Vec3 dir = axis.scale(1.0 / len);
        // Builds a frame perpendicular to the beam. When the beam is within about 23° of vertical
        // (|y| > 0.92), the cross product with world up would be nearly zero, so world X is used
        // as the side axis instead.
        Vec3 side = Math.abs(dir.y) > 0.92 ? new Vec3(1, 0, 0) : dir.cross(new Vec3(0, 1, 0)).normalize();
        Vec3 up = side.cross(dir).normalize();

        // Three mouth rings sit at 1.2, 3.4 and 5.6 blocks along the beam, with base radii 2.4,
        // 3.35 and 4.3. Their size breathes between 0.78 and 1.02 of base, and their opacity drops
        // from 0.8 through 0.64 to 0.48 times fade.
        for (int k = 0; k < 3; k++) {
            double off = 1.2 + k * 2.2;
            double r = (2.4 + k * 0.95) * (0.9 + 0.12 * Math.sin(actAge * 1.1 + k));
            int ringCol = YangJianVisuals.tint(k == 0 ? JADE.core() : k == 1 ? JADE.body() : SAKURA.body(),
                fade * (0.8 - k * 0.16));
            orientedRing(v, mat, mouthOrigin.add(dir.scale(off)), side, up, r, 0.24, ringCol);
        }
        // Three wake layers with growing size arguments and falling strengths. The outermost one
        // switches to the sakura palette.
        YangJianVisuals.wake(v, mat, mouthOrigin, endTarget, 0.85, 1.85, JADE,
            0.92 * fade, 0.72 * fade);
        YangJianVisuals.wake(v, mat, mouthOrigin, endTarget, 1.8, 3.25, JADE,
            0.46 * fade, 0.34 * fade);
        YangJianVisuals.wake(v, mat, mouthOrigin, endTarget, 2.75, 4.1, SAKURA,
            0.20 * fade, 0.14 * fade);

        // Four strands of 26 steps each. Even strands twist one way and odd strands the other.
        // Strand 0 uses the jade core colour and strand 3 is sakura.
        int steps = 26;
        for (int strand = 0; strand < 4; strand++) {
            double dirSign = strand % 2 == 0 ? 1.0 : -1.0;
            YangJianVisuals.Palette pal = strand == 3 ? SAKURA : JADE;
            Vec3 prev = mouthOrigin;
            for (int i = 1; i <= steps; i++) {
                double u = i / (double) steps;
                // The strands start 90° apart. The u·16 term winds each strand about 2.5 turns
                // along the beam, and actAge·0.9 spins the whole helix over time.
                double phase = strand * (Math.PI / 2) + dirSign * (actAge * 0.9 - u * 16.0);
                // The radius grows from 1.3 toward 3.4 but is multiplied by sin(u^0.42·0.94π).
                // That factor is 0 at the mouth, rises quickly, and falls to about 0.19 at the
                // target, so the strands pinch in to roughly 0.64 blocks where they land.
                double rad = (1.3 + u * 2.1) * Math.sin(Math.pow(u, 0.42) * Math.PI * 0.94);
                Vec3 pt = mouthOrigin.lerp(endTarget, u)
                    .add(side.scale(Math.cos(phase) * rad))
                    .add(up.scale(Math.sin(phase) * rad));
                double w = 0.2 + u * 0.16;
                int c = YangJianVisuals.tint(strand == 0 ? pal.core() : pal.body(), fade * (0.76 - u * 0.22));
                // prev starts at the mouth, so the first segment joins the mouth to step 1. Each
                // later segment continues from the previous point.
                ribbonSegment(v, mat, prev, pt, side, up, w, c);
                prev = pt;
            }
        }

        // Six rings travel down the beam at 0.1 of its length per unit of age, spaced 1/6 apart
        // and wrapping back to the mouth. Their radius grows from 1.9 to 3.8, and their opacity
        // falls to 55% at the far end.
        for (int i = 0; i < 6; i++) {
            double u = (actAge * 0.10 + i / 6.0) % 1.0;
            Vec3 c = mouthOrigin.lerp(endTarget, u);
            double r = 1.9 + u * 1.9;
            int ringCol = YangJianVisuals.tint(i % 2 == 0 ? JADE.core() : SAKURA.body(), fade * (1.0 - u * 0.45) * 0.72);
            orientedRing(v, mat, c, side, up, r, 0.24, ringCol);
        }

        double splashPulse = 0.85 + 0.15 * Math.sin(actAge * 1.4);
        // The splash is centred half a block below the target and pulses between 0.70 and 1.0 of
        // its size. The second, wider ring is lifted 0.04 so the two flat rings do not share a
        // plane.
        Vec3 floorSpot = new Vec3(endTarget.x, endTarget.y - 0.5, endTarget.z);
        YangJianVisuals.ring(v, mat, floorSpot, 4.4 * splashPulse, 0.42, YangJianVisuals.tint(JADE.core(), fade * 0.82));
        YangJianVisuals.ring(v, mat, floorSpot.add(0, 0.04, 0), 2.5 * splashPulse, 1.6,
            YangJianVisuals.tint(JADE.body(), fade * 0.28));
        // The arc starts 2 blocks out from the mouth, past the innermost mouth ring.
        YangJianVisuals.bolt(v, mat, mouthOrigin.add(dir.scale(2.0)), endTarget,
            0.28, 1.9, actAge * 1.4, seed, JADE, 0.72 * fade, false);
    }

    /**
     * 蹂轧危区：猩红通道预警带——随蓄力增强（越满越亮、墙越高）
     * + 锁定时闪烁（flash）。
     */
    static void grabDangerCorridor(VertexConsumer v, Matrix4f mat,
                                   Vec3 originFloor, Vec3 dir,
                                   double minRange, double maxRange, double halfWidth,
                                   float actAge, boolean locked) {
        // right is dir turned 90° in the horizontal plane. The y of dir is ignored and nothing is
        // normalised, so ranges and widths come out in blocks only when dir is a horizontal unit
        // vector.
        Vec3 right = new Vec3(-dir.z, 0.0, dir.x);
        // While locked, flash oscillates between 0.64 and 1.0; unlocked, it holds at 0.70.
        double flash = locked ? 0.82 + 0.18 * Math.sin(actAge * 1.25) : 0.70;
        // 蓄力量：地毯始终有淡光，蓄力越满越亮越厚。
        double charge = Mth.clamp(actAge / 38.0, 0.0, 1.0);
        // These are the carpet corners: start (s) at minRange and end (e) at maxRange, each
        // ±halfWidth to the left (L) and right (R).
        Vec3 sL = originFloor.add(dir.scale(minRange)).subtract(right.scale(halfWidth));
        Vec3 sR = originFloor.add(dir.scale(minRange)).add(right.scale(halfWidth));
        Vec3 eL = originFloor.add(dir.scale(maxRange)).subtract(right.scale(halfWidth));
        Vec3 eR = originFloor.add(dir.scale(maxRange)).add(right.scale(halfWidth));
        // The near end is brighter than the far end. At actAge 19, charge is 0.5, so near opacity
        // is 0.36·flash and far opacity is 0.25·flash. Both reach their maximum once charge hits 1
        // at actAge 38.
        int carpetNear = YangJianVisuals.tint(CRIMSON.glow(),
            (0.24 + 0.24 * charge) * flash);
        int carpetFar = YangJianVisuals.tint(CRIMSON.glow(),
            (0.14 + 0.22 * charge) * flash);
        YangJianVisuals.quad(v, mat, sL, sR, eR, eL,
            carpetNear, carpetNear, carpetFar, carpetFar);
        // 两侧边线：贴地红带 + 随蓄力升高的墙。
        int railCore = YangJianVisuals.tint(CRIMSON.core(), 0.95 * flash);
        int railBody = YangJianVisuals.tint(CRIMSON.body(), 0.85 * flash);
        int railZero = YangJianVisuals.tint(CRIMSON.glow(), 0.0);
        double railW = 0.55;
        // The side walls rise from 1.4 to 2.6 blocks as charge goes from 0 to 1.
        double wallH = 1.4 + 1.2 * charge;
        // For each side, a and b lie on that outer edge, and aIn and bIn are moved railW back
        // toward the centre line, so the rail lies inside the corridor.
        for (int sideSign : new int[]{-1, 1}) {
            Vec3 a = originFloor.add(dir.scale(minRange)).add(right.scale(sideSign * halfWidth));
            Vec3 b = originFloor.add(dir.scale(maxRange)).add(right.scale(sideSign * halfWidth));
            Vec3 aIn = a.subtract(right.scale(sideSign * railW));
            Vec3 bIn = b.subtract(right.scale(sideSign * railW));
            // 贴地实心带（外缘为亮芯）
            YangJianVisuals.quad(v, mat, a, aIn, bIn, b,
                railCore, railBody, railBody, railCore);
            // 立起的能量墙：蓄力越满越高
            YangJianVisuals.quad(v, mat, a, b,
                b.add(0, wallH, 0), a.add(0, wallH, 0),
                railBody, railBody, railZero, railZero);
        }
        // The end cap is a strip 0.6 deep just inside the far edge, bright along the edge itself.
        YangJianVisuals.quad(v, mat, eL, eR, eR.subtract(dir.scale(0.6)), eL.subtract(dir.scale(0.6)),
            railCore, railCore, railBody, railBody);
        // 地毯流速纹：V 字箭头沿 dir 方向流动
        int chevrons = 6;
        for (int i = 0; i < chevrons; i++) {
            // Six chevrons advance 0.075 of the run per unit of age, evenly spaced, and wrap to
            // the start.
            double u = (actAge * 0.075 + i / (double) chevrons) % 1.0;
            // Chevrons travel between minRange + 1.5 and maxRange − 2.5. At u = 1, the apex (2.4
            // ahead) stops at maxRange − 0.1.
            double dist = Mth.lerp(u, minRange + 1.5, maxRange - 2.5);
            // sin(uπ) brings each chevron in from zero and takes it back to zero at the ends of
            // its run, so the wrap back to the start does not pop.
            double cAlpha = Math.sin(u * Math.PI) * (0.72 + 0.25 * charge) * flash;
            int chCore = YangJianVisuals.tint(CRIMSON.core(), cAlpha);
            int chBody = YangJianVisuals.tint(CRIMSON.body(), cAlpha * 0.55);
            // Chevron points are lifted 0.1 above the carpet. The apex is 2.4 ahead, and the wings
            // are 1.2 behind at 88% of the half-width, so each V points along dir. Each arm is 1
            // to 1.1 blocks thick.
            Vec3 apex = originFloor.add(dir.scale(dist + 2.4)).add(0, 0.1, 0);
            Vec3 apexBack = originFloor.add(dir.scale(dist + 1.3)).add(0, 0.1, 0);
            Vec3 wingL = originFloor.add(dir.scale(dist - 1.2)).subtract(right.scale(halfWidth * 0.88)).add(0, 0.1, 0);
            Vec3 wingLBack = originFloor.add(dir.scale(dist - 2.2)).subtract(right.scale(halfWidth * 0.88)).add(0, 0.1, 0);
            Vec3 wingR = originFloor.add(dir.scale(dist - 1.2)).add(right.scale(halfWidth * 0.88)).add(0, 0.1, 0);
            Vec3 wingRBack = originFloor.add(dir.scale(dist - 2.2)).add(right.scale(halfWidth * 0.88)).add(0, 0.1, 0);
            YangJianVisuals.quad(v, mat, apex, wingL, wingLBack, apexBack, chCore, chBody, chBody, chCore);
            YangJianVisuals.quad(v, mat, apex, apexBack, wingRBack, wingR, chCore, chCore, chBody, chBody);
        }
    }

    /**
     * 雷篆封印：基座圈 + 随蓄力收缩的核心圈 + 两层错开 45° 的旋转四边环；
     * 锁定时加一圈反转六边环与落雷光柱，未锁定而蓄力过半时渗出较细的光柱。
     */
    static void sacredThunderSeal(VertexConsumer v, Matrix4f mat, Vec3 center, double radius,
                                  float charge, float age, boolean locked) {
        // Charge is clamped to 0..1. The pulse swings opacity between 0.6 and 1.0, and every
        // colour brightens with charge.
        double c = Mth.clamp(charge, 0.0, 1.0);
        double pulse = 0.80 + 0.20 * Math.sin(age * 0.65);
        int coreCol = YangJianVisuals.tint(GOLD.core(), (0.55 + 0.45 * c) * pulse);
        int bodyCol = YangJianVisuals.tint(GOLD.body(), (0.40 + 0.50 * c) * pulse);
        int glowCol = YangJianVisuals.tint(GOLD.glow(), (0.18 + 0.30 * c) * pulse);
        // 基座圈
        YangJianVisuals.ring(v, mat, center.add(0, 0.07, 0), radius, 0.24, bodyCol);
        // 封印核心：蓄力越满越收缩
        double seedR = radius * (1.05 - 0.85 * c);
        YangJianVisuals.ring(v, mat, center.add(0, 0.09, 0), seedR, 0.16, coreCol);
        // 两层四边环，错开 45°
        double rotA = age * 0.090;
        double rotB = -age * 0.130;
        drawPolygonRing(v, mat, center.add(0, 0.08, 0), radius * 0.88, 4, rotA, 0.16, coreCol);
        drawPolygonRing(v, mat, center.add(0, 0.08, 0), radius * 0.88, 4, rotA + Math.PI / 4.0, 0.16, bodyCol);
        if (locked) {
            // 锁定：外圈反转六边环 + 一道落雷光柱
            drawPolygonRing(v, mat, center.add(0, 0.11, 0), radius * 1.15, 6, rotB, 0.14, coreCol);
            // The locked beam drops from 74 blocks above to just over the seal, and its width
            // argument grows with c.
            YangJianVisuals.wake(v, mat, center.add(0, 74.0, 0), center.add(0, 0.1, 0),
                0.08, 0.24 + c * 0.42, GOLD, 0.14, 0.62 + 0.35 * c);
        } else if (c > 0.45) {
            // tf rescales charge from 0.45..1 to 0..1. For example, c = 0.725 gives tf = 0.5, so
            // the seeping beam is half as wide and bright as at full charge.
            double tf = (c - 0.45) / 0.55; // 蓄力后半程：封印开始渗雷光
            YangJianVisuals.wake(v, mat, center.add(0, 62.0, 0), center.add(0, 0.1, 0),
                0.05, 0.18 * tf, GOLD, 0.08, 0.48 * tf);
        }
        // 地面能量光晕
        YangJianVisuals.ring(v, mat, center.add(0, 0.05, 0), radius * 0.55, radius * 0.45, glowCol);
    }

    /**
     * 冲击穹窿：半球形能量壳，底部最亮、向顶部淡出（整体随 fade 淡出）。
     */
    static void shockwaveDome(VertexConsumer v, Matrix4f mat, Vec3 center,
                              double radius, double height,
                              YangJianVisuals.Palette pal, double fade) {
        // Domes that are nearly faded out or smaller than 0.1 in radius are skipped.
        if (fade <= 0.02 || radius <= 0.1) {
            return;
        }
        // Five bands of 24 segments each. The elevation φ steps 18° from 0 to 90°, the radius
        // follows cos φ and the height follows sin φ, so the top band closes to a point at the
        // given height.
        int segs = 24;
        int rings = 5;
        for (int r = 0; r < rings; r++) {
            double phi0 = (r / (double) rings) * (Math.PI / 2.0);
            double phi1 = ((r + 1) / (double) rings) * (Math.PI / 2.0);
            double rad0 = Math.cos(phi0) * radius;
            double rad1 = Math.cos(phi1) * radius;
            double y0 = Math.sin(phi0) * height;
            double y1 = Math.sin(phi1) * height;
            // The lower edge of band r goes from 0.65 (core colour) down to 0.21. The upper edge
            // goes from 0.39 down to 0, clamped for the top band, so the shell fades out toward
            // the apex.
            int col0 = YangJianVisuals.tint(r == 0 ? pal.core() : pal.body(), fade * (0.65 - r * 0.11));
            int col1 = YangJianVisuals.tint(pal.glow(), fade * Math.max(0.0, 0.50 - (r + 1) * 0.11));
            for (int i = 0; i < segs; i++) {
                double a0 = i * (2.0 * Math.PI / segs);
                double a1 = (i + 1) * (2.0 * Math.PI / segs);
                Vec3 p00 = center.add(Math.cos(a0) * rad0, y0, Math.sin(a0) * rad0);
                Vec3 p01 = center.add(Math.cos(a1) * rad0, y0, Math.sin(a1) * rad0);
                Vec3 p11 = center.add(Math.cos(a1) * rad1, y1, Math.sin(a1) * rad1);
                Vec3 p10 = center.add(Math.cos(a0) * rad1, y1, Math.sin(a0) * rad1);
                YangJianVisuals.quad(v, mat, p00, p01, p11, p10, col0, col0, col1, col1);
            }
        }
    }

    static void skyThunderPrison(VertexConsumer v, Matrix4f mat, Vec3 airCenter, float actAge, int seed) {
        // lockFade rises from 0 at actAge 56 to 1 at 66 (before 56 it is negative, so nothing is
        // drawn), holds at 1 until 114, then falls to 0 by 120. For example, actAge 61 gives 0.5.
        double lockFade = actAge > 114.0F
            ? Math.max(0.0, 1.0 - (actAge - 114.0F) / 6.0)
            : Math.min(1.0, (actAge - 56.0F) / 10.0);
        if (lockFade > 0.02) {
            // The cage is two gold rings, a rotating gold hexagon, a counter-rotating crimson
            // square and six rising gold wakes on a 2.3-block circle turning at 0.07 rad per tick.
            YangJianVisuals.ring(v, mat, airCenter.add(0, 0.20, 0), 2.4, 0.24,
                YangJianVisuals.tint(GOLD.core(), 0.92 * lockFade));
            YangJianVisuals.ring(v, mat, airCenter.add(0, 1.60, 0), 2.9, 0.22,
                YangJianVisuals.tint(GOLD.body(), 0.85 * lockFade));
            drawPolygonRing(v, mat, airCenter.add(0, 0.9, 0), 2.7, 6, actAge * 0.15, 0.18,
                YangJianVisuals.tint(GOLD.core(), 0.88 * lockFade));
            drawPolygonRing(v, mat, airCenter.add(0, 2.3, 0), 2.2, 4, -actAge * 0.20, 0.15,
                YangJianVisuals.tint(CRIMSON.core(), 0.82 * lockFade));
            for (int i = 0; i < 6; i++) {
                double a = i * (Math.PI * 2.0 / 6.0) + actAge * 0.07;
                Vec3 pt = airCenter.add(Math.cos(a) * 2.3, 1.0, Math.sin(a) * 2.3);
                YangJianVisuals.wake(v, mat, pt.add(0, 48.0, 0), pt.add(0, -2.0, 0), 0.06, 0.18, GOLD,
                    0.12 * lockFade, 0.78 * lockFade);
            }
        }
        // Four strikes 11 ticks apart, each shown for 11 ticks, so exactly one is active from tick
        // 76 until 120. Each index gets its own seed offset.
        int[] strikeTicks = {76, 87, 98, 109};
        for (int idx = 0; idx < strikeTicks.length; idx++) {
            float landed = actAge - strikeTicks[idx];
            if (landed >= 0.0F && landed < 11.0F) {
                YangJianLightningEffects.strike(v, mat, airCenter, 76.0, 3.4, 0.48, landed, idx, seed + idx * 37, GOLD, 1.0);
                YangJianVisuals.bolt(v, mat, airCenter.add(0, 52.0, 0), airCenter, 0.55, 4.2, landed * 1.8, seed + idx * 91, GOLD,
                    Math.max(0.0, 1.0 - landed / 9.0), true);
                // The bolt fades over 9 ticks and the dome over 8. The dome grows 1.1 in radius
                // and 0.75 in height per tick after landing.
                double shockFade = Math.max(0.0, 1.0 - landed / 8.0);
                shockwaveDome(v, mat, airCenter.add(0, -0.5, 0), 1.4 + landed * 1.1, 1.2 + landed * 0.75, GOLD, shockFade * 0.85);
            }
        }
    }

    /**
     * Draws a flat annulus in the plane spanned by side and up, as 20 quads. The radii are in
     * blocks only if side and up are perpendicular unit vectors. The inner radius is clamped to
     * 0.05 so a thick ring on a small radius does not turn inside out.
     */
    static void orientedRing(VertexConsumer v, Matrix4f mat, Vec3 center,
                             Vec3 side, Vec3 up, double radius, double thickness, int col) {
        int segs = 20;
        double rIn = Math.max(0.05, radius - thickness * 0.5);
        double rOut = radius + thickness * 0.5;
        for (int i = 0; i < segs; i++) {
            double a0 = i * (2.0 * Math.PI / segs);
            double a1 = (i + 1) * (2.0 * Math.PI / segs);
            Vec3 d0 = side.scale(Math.cos(a0)).add(up.scale(Math.sin(a0)));
            Vec3 d1 = side.scale(Math.cos(a1)).add(up.scale(Math.sin(a1)));
            YangJianVisuals.quad(v, mat,
                center.add(d0.scale(rIn)), center.add(d1.scale(rIn)),
                center.add(d1.scale(rOut)), center.add(d0.scale(rOut)),
                col, col, col, col);
        }
    }

    /**
     * Draws a horizontal band along a regular polygon whose first corner is at angleOffset, e.g. 4
     * sides for a square or 6 for a hexagon. Zero or fewer sides draws nothing. The inner radius
     * is clamped the same way as in orientedRing.
     */
    static void drawPolygonRing(VertexConsumer v, Matrix4f mat, Vec3 center,
                                double radius, int sides, double angleOffset, double thickness, int col) {
        double rIn = Math.max(0.05, radius - thickness * 0.5);
        double rOut = radius + thickness * 0.5;
        for (int i = 0; i < sides; i++) {
            double a0 = angleOffset + i * (2.0 * Math.PI / sides);
            double a1 = angleOffset + (i + 1) * (2.0 * Math.PI / sides);
            Vec3 p0In = center.add(Math.cos(a0) * rIn, 0, Math.sin(a0) * rIn);
            Vec3 p1In = center.add(Math.cos(a1) * rIn, 0, Math.sin(a1) * rIn);
            Vec3 p1Out = center.add(Math.cos(a1) * rOut, 0, Math.sin(a1) * rOut);
            Vec3 p0Out = center.add(Math.cos(a0) * rOut, 0, Math.sin(a0) * rOut);
            YangJianVisuals.quad(v, mat, p0In, p1In, p1Out, p0Out, col, col, col, col);
        }
    }

    /**
     * Two quads crossed along the side and up axes around a→b, each 2·halfW wide, so the strand
     * shows width from any viewing angle.
     */
    private static void ribbonSegment(VertexConsumer v, Matrix4f mat,
                                      Vec3 a, Vec3 b, Vec3 side, Vec3 up, double halfW, int col) {
        Vec3 s = side.scale(halfW);
        Vec3 u = up.scale(halfW);
        YangJianVisuals.quad(v, mat,
            a.subtract(s), b.subtract(s), b.add(s), a.add(s), col, col, col, col);
        YangJianVisuals.quad(v, mat,
            a.subtract(u), b.subtract(u), b.add(u), a.add(u), col, col, col, col);
    }

    /**
     * 先画雾层再画雷击，见 {@link #introStormMist} / {@link #introStormBolts}。
     */
    public static void introStormAndMegaBolt(VertexConsumer v, Matrix4f mat, Vec3 floorCenter,
                                             float introAge, float mist, float skyFlash, int seed) {
        introStormMist(v, mat, floorCenter, introAge, mist, skyFlash, seed);
        // The bolts are drawn even when the mist call returned early, because that threshold
        // applies only to the mist layers.
        introStormBolts(v, mat, floorCenter, introAge, mist, skyFlash, seed);
    }

    /**
     * 进场风暴的乌云与雾幕层；光影包启用时换用更暗、更淡的配色。
     */
    public static void introStormMist(VertexConsumer v, Matrix4f mat, Vec3 floorCenter,
                                      float introAge, float mist, float skyFlash, int seed) {
        // Written as a negation so that a NaN mist also returns, along with values up to 0.015.
        if (!(mist > 0.015f)) {
            return;
        }

        // The shader-pack state is read once and passed to both layers, so they use matching
        // colour sets.
        boolean shader = ShaderPackSupport.active();
        renderIntroThunderheads(v, mat, floorCenter, introAge, mist, skyFlash, shader);
        renderIntroMistCurtains(v, mat, floorCenter, introAge, mist, skyFlash, shader);
    }

    /** 进场天雷链：环境落雷 + 树冠蓄雷 + Mega 雷柱 + 三道吼波。 */
    public static void introStormBolts(VertexConsumer v, Matrix4f mat, Vec3 floorCenter,
                                       float introAge, float mist, float skyFlash, int seed) {
        // The charge arcs, mega pillar and upper roar rings are all anchored 21 blocks above the
        // floor centre.
        Vec3 treeCrown = floorCenter.add(0, 21.0, 0);

        // Each listed tick opens an 11-tick window for one ambient strike, so strikes whose ticks
        // lie close together can overlap.
        int[] boltTicks = DivineDragonMath.INTRO_AMBIENT_BOLT_TICKS;
        for (int idx = 0; idx < boltTicks.length; idx++) {
            float dt = introAge - boltTicks[idx];
            if (dt < 0.0f || dt >= 11.0f) {
                continue;
            }
            // Each successive strike is rotated a fixed step around the centre.
            double angle = idx * 2.399963229728653 + 0.55;
            // The last three strikes land closer in, at 18, 24 and 30 blocks for the last,
            // second-last and third-last. Earlier ones cycle through 34, 46, 58 and 70 blocks by
            // idx % 4.
            double radius = idx >= boltTicks.length - 3 ? 18.0 + (boltTicks.length - 1 - idx) * 6.0 : 34.0 + (idx % 4) * 12.0;
            Vec3 strikeGround = floorCenter.add(Math.cos(angle) * radius, 0, Math.sin(angle) * radius);
            // The sky end is 108 blocks up and shifted 12 blocks sideways, so each bolt slants.
            Vec3 strikeSky = strikeGround.add(Math.cos(angle + 1.2) * 12.0, 108.0, Math.sin(angle + 1.2) * 12.0);
            // Fade eases out as (1 − dt/11)^1.35. Every third strike (idx 0, 3, 6, …) is gold and
            // the rest are storm white.
            double fade = Math.pow(Math.max(0.0, 1.0 - dt / 11.0), 1.35);
            YangJianVisuals.Palette pal = idx % 3 == 0 ? GOLD : STORM_WHITE;
            YangJianLightningEffects.strike(v, mat, strikeGround, 108.0, 5.2, 0.52,
                dt, idx, seed + idx * 43, pal, fade);
            YangJianVisuals.bolt(v, mat, strikeSky, strikeGround, 0.55, 6.2,
                dt * 1.9, seed + idx * 71, pal, fade * 0.92, true);
            // The impact dome appears only during the first 7 ticks, growing 2.2 in radius per
            // tick.
            if (dt < 7.0f) {
                double imp = Math.pow(1.0 - dt / 7.0, 1.4);
                shockwaveDome(v, mat, strikeGround, 1.6 + dt * 2.2, 1.2 + dt * 1.1,
                    pal, imp * 0.58);
            }
        }

        if (introAge >= 58.0f && introAge < 91.5f) {
            // Charge goes from 0 at tick 58 to 1 at tick 90. The arc count is 4 + floor(charge·5),
            // so it runs from 4 to 9. For example, tick 74 gives charge 0.5 and 6 arcs.
            float charge = Mth.clamp((introAge - 58.0f) / 32.0f, 0.0f, 1.0f);
            int arcCount = 4 + (int) (charge * 5.0f);
            for (int i = 0; i < arcCount; i++) {
                double a = i * (2.0 * Math.PI / arcCount) + introAge * 0.09;
                // As charge rises, the arcs' sky ends pull in from 48 to 28 blocks, each bobbing
                // ±8 around 74 blocks up.
                double rOut = 48.0 - charge * 20.0;
                Vec3 skyPt = treeCrown.add(Math.cos(a) * rOut, 74.0 + Math.sin(introAge * 0.25 + i) * 8.0, Math.sin(a) * rOut);
                YangJianVisuals.bolt(v, mat, skyPt, treeCrown.add(0, 2.0, 0),
                    0.22 + charge * 0.34, 4.5, introAge * 1.7 + i * 7, seed + i * 59,
                    i % 2 == 0 ? MEGA_GOLD : STORM_WHITE, 0.35 + charge * 0.62, true);
            }
            // The crown ring contracts from a radius of 18.4 to 6.88 while it thickens and
            // brightens. The two flares stand in crossed vertical planes.
            YangJianVisuals.ring(v, mat, treeCrown.add(0, 1.0, 0),
                16.0 * (1.15 - charge * 0.72), 0.7 + charge * 0.8,
                YangJianVisuals.tint(MEGA_GOLD.core(), 0.30 + charge * 0.65));
            YangJianVisuals.flare(v, mat, treeCrown.add(0, 3.0, 0), new Vec3(1, 0, 0), new Vec3(0, 1, 0),
                4.0 + charge * 15.0, 0.25 + charge * 0.7, MEGA_GOLD);
            YangJianVisuals.flare(v, mat, treeCrown.add(0, 3.0, 0), new Vec3(0, 0, 1), new Vec3(0, 1, 0),
                4.0 + charge * 15.0, 0.25 + charge * 0.7, MEGA_GOLD);
        }

        // The mega pillar runs for 26 ticks from tick 89, overlapping the last 2.5 ticks of the
        // charge window.
        float megaAge = introAge - 89.0f;
        if (megaAge >= 0.0f && megaAge < 26.0f) {
            // slamIn drives the tip from 165 above the crown down to 2 below it in 2.2 ticks. Fade
            // holds at 1 for 5 ticks, then eases to 0 at tick 26 of the pillar.
            double slamIn = Mth.clamp(megaAge / 2.2, 0.0, 1.0);
            double fade = megaAge < 5.0f ? 1.0 : Math.pow(Math.max(0.0, 1.0 - (megaAge - 5.0) / 21.0), 1.45);
            Vec3 pillarTop = treeCrown.add(0, 165.0, 0);
            Vec3 pillarHit = treeCrown.add(0, -2.0, 0);
            Vec3 currentTip = pillarTop.lerp(pillarHit, slamIn);
            // The pillar swells to 1.45 times its width over its first 6 ticks.
            double expand = 1.0 + Math.min(1.0, megaAge / 6.0) * 0.45;
            // Three nested shells run from the descending tip up to the top, each wider at the
            // top. From inside out they are core at 0.96, body at 0.62 and white glow at 0.28,
            // each times fade.
            verticalPlasmaCylinder(v, mat, currentTip, pillarTop,
                4.8 * expand, 5.8 * expand, YangJianVisuals.tint(MEGA_GOLD.core(), 0.96 * fade));
            verticalPlasmaCylinder(v, mat, currentTip, pillarTop,
                9.6 * expand, 11.5 * expand, YangJianVisuals.tint(MEGA_GOLD.body(), 0.62 * fade));
            verticalPlasmaCylinder(v, mat, currentTip, pillarTop,
                16.5 * expand, 21.0 * expand, YangJianVisuals.tint(STORM_WHITE.glow(), 0.28 * fade));

            // Six bolts run from a 14-block circle at the pillar top to a 6.5-block circle near
            // the hit, each offset 0.8 rad so they twist. The 900 offset keeps their seeds away
            // from the arc seeds.
            for (int i = 0; i < 6; i++) {
                double a = i * (2.0 * Math.PI / 6.0) + megaAge * 0.18;
                Vec3 from = pillarTop.add(Math.cos(a) * 14.0, 0, Math.sin(a) * 14.0);
                Vec3 to = pillarHit.add(Math.cos(a + 0.8) * 6.5, 0, Math.sin(a + 0.8) * 6.5);
                YangJianVisuals.bolt(v, mat, from, to, 1.15 + (i % 2) * 0.4,
                    8.8, megaAge * 2.4 + i * 11, seed + 900 + i * 67,
                    i % 2 == 0 ? MEGA_GOLD : GOLD, fade * 0.96, true);
            }
            // The flare radius eases from 26 to 50 over 7 ticks along a quarter sine.
            double flareR = 26.0 + Math.sin(Math.min(1.0, megaAge / 7.0) * Math.PI * 0.5) * 24.0;
            YangJianVisuals.flare(v, mat, treeCrown.add(0, 4.0, 0), new Vec3(1, 0, 0), new Vec3(0, 1, 0),
                flareR, fade, MEGA_GOLD);
            YangJianVisuals.flare(v, mat, treeCrown.add(0, 4.0, 0), new Vec3(0, 0, 1), new Vec3(0, 1, 0),
                flareR, fade, MEGA_GOLD);
            // The ground shock expands 4.2 blocks per tick and is traced by a gold ring and an
            // inner jade ring.
            double shockR = 6.0 + megaAge * 4.2;
            double shockH = 5.0 + megaAge * 2.4;
            shockwaveDome(v, mat, floorCenter.add(0, 1.0, 0), shockR, shockH, MEGA_GOLD, fade * 0.72);
            YangJianVisuals.ring(v, mat, floorCenter.add(0, 0.4, 0), shockR * 0.96, 2.6 + megaAge * 0.18,
                YangJianVisuals.tint(MEGA_GOLD.core(), fade * 0.88));
            YangJianVisuals.ring(v, mat, floorCenter.add(0, 0.6, 0), shockR * 0.72, 1.8,
                YangJianVisuals.tint(JADE.body(), fade * 0.65));
        }

        float roarAge = introAge - DivineDragonMath.INTRO_ROAR_PEAK_TICK;
        // Three roar waves start 10 ticks apart and last 26 ticks each, so 46 ticks covers all
        // three.
        if (roarAge >= 0.0f && roarAge < 46.0f) {
            for (int w = 0; w < 3; w++) {
                float wt = roarAge - w * 10.0f;
                if (wt < 0.0f || wt >= 26.0f) {
                    continue;
                }
                // Each wave fades as (1 − wt/26)^1.3 while its floor ring grows 3.1 blocks and
                // rises 0.45 per tick, alternating jade and sakura. A fainter ring spreads 56
                // blocks above the crown.
                double wf = Math.pow(1.0 - wt / 26.0, 1.3);
                double r = 14.0 + wt * 3.1;
                YangJianVisuals.ring(v, mat, floorCenter.add(0, 1.2 + wt * 0.45, 0), r, 1.4 + wt * 0.08,
                    YangJianVisuals.tint(w % 2 == 0 ? JADE.core() : SAKURA.body(), wf * 0.62));
                YangJianVisuals.ring(v, mat, treeCrown.add(0, 56.0 + wt * 0.35, 0), 8.0 + wt * 2.2, 0.85,
                    YangJianVisuals.tint(JADE.body(), wf * 0.48));
            }
        }
    }

    /** 高空起伏的乌云网格，边缘淡出，随 skyFlash 提亮。 */
    static void renderIntroThunderheads(VertexConsumer v, Matrix4f mat, Vec3 floorCenter,
                                        float introAge, float mist,
                                        float skyFlash, boolean shader) {
        // An 18×18-cell grid with 16.5-block cells, which is 297 blocks across on a 19×19 grid of
        // vertices.
        int cells = 18;
        double cellSize = 16.5;
        double drift = introAge * 0.22;
        int baseRgb = shader ? 0x0E1520 : 0x161E2C;
        int litRgb = shader ? 0x324660 : 0x7898B8;
        float peakAlpha = (shader ? 0.40f : 0.66f) * mist;
        int stride = cells + 1;
        var pts = new Vec3[stride * stride];
        int[] cols = new int[pts.length];

        for (int z = 0; z < stride; z++) {
            for (int x = 0; x < stride; x++) {
                double px = (x - cells * 0.5) * cellSize;
                double pz = (z - cells * 0.5) * cellSize;
                double dist = Math.hypot(px, pz);
                // dist/146 is mapped so that 1.0 becomes 0 and 0.20 becomes 1, then smoothstepped
                // and squared. The cloud is full out to about 29 blocks and transparent from 146
                // blocks, so the grid's corner cells end up skipped.
                double t = Mth.smoothstep(Mth.clampedMap(dist / 146.0, 1.0, 0.20, 0.0, 1.0));
                double edgeFade = t * t;
                // A drifting sine×cosine swell moves the cloud height between 69.5 and 82.5.
                double wave = Math.sin((px + drift) * 0.045) * Math.cos((pz + drift * 0.60) * 0.045);
                double y = 76.0 + wave * 6.5;
                // The lightning flash lights the centre more. From 115 blocks out, only 45% of
                // skyFlash remains.
                float lit = (float) Mth.clamp(skyFlash * (0.45 + 0.55 * Math.max(0.0, 1.0 - dist / 115.0)), 0.0, 1.0);
                int rgb = ARGB.srgbLerp(lit, baseRgb, litRgb);
                // Opacity is capped at peakAlpha because the swell and flash terms can push the
                // factor above 1.
                double alpha = peakAlpha * edgeFade * (0.64 + 0.24 * (wave * 0.5 + 0.5) + skyFlash * 0.12);
                // Vertices are stored row-major, z·stride + x, which is the layout renderMistGrid
                // expects.
                pts[z * stride + x] = floorCenter.add(px, y, pz);
                cols[z * stride + x] = YangJianVisuals.tint(rgb, Math.min(peakAlpha, alpha));
            }
        }

        renderMistGrid(v, mat, pts, cols, stride);
    }

    private static void renderMistGrid(VertexConsumer v, Matrix4f mat,
                                       Vec3[] pts, int[] cols, int stride) {
        // Walks each row that has a row after it. a and b are on the current row, and c and d are
        // directly below them on the next. The arrays must hold whole rows of stride vertices.
        for (int row = 0; row + stride < pts.length; row += stride) {
            for (int x = 0; x < stride - 1; x++) {
                int a = row + x;
                int b = a + 1;
                int c = b + stride;
                int d = a + stride;
                // 四角全透明的格子跳过
                if (((cols[a] | cols[b] | cols[c] | cols[d]) >>> 24) == 0) {
                    continue;
                }
                YangJianVisuals.quad(v, mat,
                    pts[a], pts[b], pts[c], pts[d],
                    cols[a], cols[b], cols[c], cols[d]);
            }
        }
    }

    /** 多层不规则环形雾幕 + 两层低空雾甲板。 */
    static void renderIntroMistCurtains(VertexConsumer v, Matrix4f mat, Vec3 floorCenter,
                                        float introAge, float mist,
                                        float skyFlash, boolean shader) {
        // Five curtains at these radii plus two flat decks (layers 5 and 6). The same vertex
        // arrays are fully rewritten for each layer before it is drawn.
        double[] radii = {22.0, 33.0, 46.0, 61.0, 78.0};
        int segments = 44;
        int strips = 6;
        int stride = segments + 1;
        var pts = new Vec3[stride * (strips + 1)];
        int[] cols = new int[pts.length];
        // One mist colour, lerped toward the lit colour by skyFlash, is shared by all layers.
        int mistRgb = ARGB.srgbLerp(skyFlash,
            shader ? 0x283546 : 0x6C8299,
            shader ? 0x425670 : 0xA0B8CE);

        for (int layer = 0; layer < radii.length + 2; layer++) {
            boolean deck = layer >= radii.length;
            // Curtain opacity rises with the layer index, while both decks use a fixed value. All
            // of them scale with mist.
            float peakAlpha = shader
                ? (0.045f + 0.010f * layer)
                : (0.115f + 0.018f * layer);
            if (deck) {
                peakAlpha = (shader ? 0.045f : 0.10f);
            }
            peakAlpha *= mist;
            // Layers alternate spin direction and start 0.8 rad apart.
            double spin = introAge * (layer % 2 == 0 ? 0.016 : -0.012) + layer * 0.8;

            for (int row = 0; row <= strips; row++) {
                double height = row / (double) strips;
                // The sin² bell is zero at the first and last rows. Curtains are also
                // smoothstepped out over their bottom 28% and top 30%.
                double bell = Math.sin(Math.PI * height);
                double fade = bell * bell;
                if (!deck) {
                    fade *= Mth.smoothstep(Mth.clampedMap(height, 0.0, 0.28, 0.0, 1.0))
                        * Mth.smoothstep(Mth.clampedMap(height, 1.0, 0.70, 0.0, 1.0));
                }
                // The decks lie flat at heights 2 and 7.5. Curtains run from −2.5 up to 40 +
                // 4.5·layer.
                double y = deck
                    ? 2.0 + (layer - radii.length) * 5.5
                    : Mth.lerp(height, -2.5, 40.0 + layer * 4.5);
                double phase = spin + height * 0.85;

                for (int i = 0; i <= segments; i++) {
                    // i % segments gives the last column angle 0 again, so the closing column
                    // repeats the first point and the seam meets.
                    double a = (i % segments) * (2.0 * Math.PI / segments);
                    // For decks, the row index is reused as a radius from 12 to 86, making each
                    // deck a flat annulus. Curtain radii wobble by up to ±13%.
                    double rad = deck
                        ? Mth.lerp(height, 12.0, 86.0)
                        : radii[layer] * (1.0
                            + 0.080 * Math.sin(a * 2.0 + phase)
                            + 0.050 * Math.cos(a * 5.0 - phase * 1.4));
                    // The wisp factor, clamped to 0.04..1 and raised to 1.35, breaks each layer
                    // into thicker and thinner patches that drift with spin.
                    double wisp = Mth.clamp(0.28
                        + 0.42 * Math.sin(a * 2.0 + spin)
                        + 0.30 * Math.cos(a * 3.0 - spin * 1.35 + layer * 1.8),
                        0.04, 1.0);
                    int index = row * stride + i;
                    pts[index] = floorCenter.add(Math.cos(a) * rad, y, Math.sin(a) * rad);
                    cols[index] = YangJianVisuals.tint(mistRgb,
                        peakAlpha * fade * Math.pow(wisp, 1.35));
                }
            }

            renderMistGrid(v, mat, pts, cols, stride);
        }
    }

    /**
     * 竖直锥台筒面：bottom 处半径 bottomRadius，top 处半径 topRadius；颜色全透明时跳过。
     */
    private static void verticalPlasmaCylinder(VertexConsumer v, Matrix4f mat,
                                               Vec3 bottom, Vec3 top,
                                               double bottomRadius, double topRadius, int col) {
        // Skips drawing when the colour's top byte is zero.
        if ((col >>> 24) == 0) {
            return;
        }
        // The 16-sided side wall is drawn without end caps, and both rims lie in horizontal planes
        // at bottom and top.
        int segs = 16;
        for (int i = 0; i < segs; i++) {
            double a0 = i * (2.0 * Math.PI / segs);
            double a1 = (i + 1) * (2.0 * Math.PI / segs);
            double c0 = Math.cos(a0);
            double s0 = Math.sin(a0);
            double c1 = Math.cos(a1);
            double s1 = Math.sin(a1);
            Vec3 p0 = bottom.add(c0 * bottomRadius, 0, s0 * bottomRadius);
            Vec3 p1 = bottom.add(c1 * bottomRadius, 0, s1 * bottomRadius);
            Vec3 p2 = top.add(c1 * topRadius, 0, s1 * topRadius);
            Vec3 p3 = top.add(c0 * topRadius, 0, s0 * topRadius);
            YangJianVisuals.quad(v, mat, p0, p1, p2, p3, col, col, col, col);
        }
    }

}

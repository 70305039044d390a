/*
 * Builds the geometry for glowing combat effects: jagged lightning bolts, a golden eye beam, lens
 * flares, warning and shock rings, a sonic cone, a rotating ward, blade trails and wakes. Almost
 * every shape reduces to strip or quad, which feed point to write four position-and-colour
 * vertices per quad; groundSprite instead uses texturedVertex for UV, light and normal data.
 * Colours come from a three-layer Palette, and tint packs the alpha for each layer. Random-looking
 * motion comes from the unit hash and noise, so the same seed and age always reproduce the same
 * shape.
 */
package net.pelmetra.myriadcalamity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

final class YangJianVisuals {
    private YangJianVisuals() {}

    /**
     * Three 24-bit RGB colours for the widest dim layer, the middle layer and the brightest
     * innermost layer; tint supplies the alpha.
     */
    record Palette(int glow, int body, int core) {}

    static final Palette BLUE  = new Palette(0x14AEFF, 0x62E8FF, 0xF5FFFF);
    static final Palette RED   = new Palette(0xD61646, 0xFF4E6E, 0xFFF4EC);
    static final Palette GOLD  = new Palette(0xE87C18, 0xFFD264, 0xFFFCE2);
    static final Palette SILVER = new Palette(0x64B8FF, 0xC8F2FF, 0xFAFFFF);

    /**
     * Splits from→to into segments, pushes each interior joint sideways by time-varying noise and
     * draws each segment as a three-layer glow; with forks set it recurses once per fork point,
     * passing forks=false so forks never fork again.
     */
    static void bolt(VertexConsumer v, Matrix4f pose, Vec3 from, Vec3 to,
                     double width, double scatter, double age, int seed, Palette p,
                     double opacity, boolean forks) {
        Vec3 axis = to.subtract(from);
        double length = axis.length();
        if (length < 0.025 || opacity <= 0.0) return;
        // About 1.85 segments per block, clamped to 3..22: length 4 gives ceil(7.4)=8 segments,
        // length 0.5 gives 1 and is raised to 3.
        int segs = Mth.clamp((int) Math.ceil(length * 1.85), 3, 22);
        Vec3 dir = axis.scale(1.0 / length);
        Vec3 side = side(dir);
        // side is a unit vector perpendicular to dir, so dir × side is also a unit perpendicular
        // and the pair frames the cross-section.
        Vec3 up = dir.cross(side);
        // noise steps to a new random value every 2.1 age units and blends smoothly in between.
        double clock = age / 2.1;
        Vec3 prev = from;
        for (int i = 1; i <= segs; i++) {
            double t = i / (double) segs;
            // The sine envelope is 0 at both ends and 1 at the midpoint, so the jitter is largest
            // mid-bolt.
            double env = Math.sin(Math.PI * t);
            double amp = scatter * env;
            // The last joint snaps exactly to the target, because sin(PI) in floating point is not
            // exactly zero.
            Vec3 next = i == segs ? to : from.lerp(to, t)
                    .add(side.scale(noise(seed, i, clock) * amp))
                    .add(up.scale(noise(seed + 451, i, clock) * amp));
            // Width tapers to 56% at the far end; 0.85+0.15*noise adds a flicker between 0.70 and
            // 1.0 of that.
            double w = width * (1.0 - t * 0.44) * (0.85 + 0.15 * noise(seed + 12, i, clock));
            electricSegment(v, pose, prev, next, side, up, w, p, opacity);
            // Forks sit at the quarter, half and three-quarter joints by integer division: segs=8
            // gives joints 2, 4 and 6, and segs=6 gives 1, 3 and 4.
            if (forks && segs >= 6 && (i == segs / 4 || i == segs / 2 || i == segs * 3 / 4)) {
                // A fork is 24% of the bolt length, capped at 5.2 blocks.
                double forkLen = Math.min(length * 0.24, 5.2);
                // Even joints fork to the +side direction and odd joints to the −side direction.
                double sgn = i % 2 == 0 ? 1.0 : -1.0;
                Vec3 fork = next.add(dir.scale(forkLen * 0.58))
                        .add(side.scale(forkLen * sgn * (0.52 + 0.28 * unit(seed + i * 13))))
                        .add(up.scale(forkLen * noise(seed + 27, i, clock) * 0.6));
                // The child bolt is thinner, calmer, 66% as opaque and time-shifted, and its seed
                // depends on the joint so each fork differs.
                bolt(v, pose, next, fork, width * 0.48, scatter * 0.38, age + 3.0,
                        seed + i * 31, p, opacity * 0.66, false);
            }
            prev = next;
        }
    }

    /**
     * Draws the segment three times as crossed strips: 2.3× width at 36% alpha, 1.05× at 92% and
     * 0.36× at full opacity.
     */
    private static void electricSegment(VertexConsumer v, Matrix4f pose, Vec3 a, Vec3 b, Vec3 side, Vec3 up, double width, Palette p, double opacity) {
        cross(v, pose, a, b, side, up, width * 2.3, tint(p.glow(), opacity * 0.36));
        cross(v, pose, a, b, side, up, width * 1.05, tint(p.body(), opacity * 0.92));
        cross(v, pose, a, b, side, up, width * 0.36, tint(p.core(), opacity));
    }

    /**
     * Maps localU in 0..1 into the frame's horizontal slice of a strip of frames laid side by
     * side, inset by half a texel (assuming 64 pixels per frame) so sampling never bleeds into a
     * neighbour; frames=4, frame 1 spans 0.25+0.00195 to 0.5−0.00195.
     */
    static float spriteU(int frame, int frames, float localU) {
        float inset = 0.5F / (64 * frames);
        float u0 = frame / (float) frames + inset;
        float u1 = (frame + 1) / (float) frames - inset;
        return Mth.lerp(localU, u0, u1);
    }

    /**
     * 15728880 is the packed full block-and-sky light value, so these vertices ignore world
     * lighting; the normal is transformed by the same pose.
     */
    static void texturedVertex(VertexConsumer v, PoseStack.Pose pose, Vec3 p, float u, float tv, int c, float nx, float ny, float nz) {
        v.addVertex(pose, (float) p.x, (float) p.y, (float) p.z).setColor(c).setUv(u, tv)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880).setNormal(pose, nx, ny, nz);
    }

    /**
     * Lays a flat square of half-size radius on the XZ plane, rotated by rotation about Y, and
     * textures it with one sprite frame with a top and bottom inset of 1/128.
     */
    static void groundSprite(VertexConsumer v, PoseStack.Pose pose, Vec3 center,
                             double radius, double rotation, int frame, int frames, int c) {
        Vec3 x = new Vec3(Math.cos(rotation) * radius, 0.0, Math.sin(rotation) * radius);
        // Rotating x by 90° in the XZ plane gives the square's second edge direction.
        Vec3 z = new Vec3(-x.z, 0.0, x.x);
        float u0 = spriteU(frame, frames, 0.0F);
        float u1 = spriteU(frame, frames, 1.0F);
        float v0 = 1.0F / 128.0F;
        float v1 = 1.0F - v0;
        texturedVertex(v, pose, center.subtract(x).subtract(z), u0, v0, c, 0, 1, 0);
        texturedVertex(v, pose, center.subtract(x).add(z), u0, v1, c, 0, 1, 0);
        texturedVertex(v, pose, center.add(x).add(z), u1, v1, c, 0, 1, 0);
        texturedVertex(v, pose, center.add(x).subtract(z), u1, v0, c, 0, 1, 0);
    }

    /**
     * Layers, in draw order: two pulsing rings at the muzzle, three nested octagonal shells, three
     * helical strands, a thin gold bolt, flares at both ends, an expanding ring at the hit point
     * and six splash spikes.
     */
    static void eyeBeam(VertexConsumer v, Matrix4f pose, Vec3 eye, Vec3 target, double width, double age, int seed) {
        Vec3 axis = target.subtract(eye);
        double length = axis.length();
        if (length < 0.025 || width <= 0.0) return;

        Vec3 dir = axis.scale(1.0 / length);
        Vec3 side = side(dir);
        Vec3 up = dir.cross(side);
        // One segment per two blocks, clamped to 6..20; a 30-block beam gets 15.
        int segs = Mth.clamp((int) Math.ceil(length / 2.0), 6, 20);
        // pulse swings between 0.72 and 1.0; the two muzzle rings grow and shrink in opposite
        // directions with it.
        double pulse = 0.86 + 0.14 * Math.sin(age * 1.35);
        Vec3 mouth = eye.add(dir.scale(0.18));
        orientedRing(v, pose, mouth, side, up, width * (1.28 + 0.16 * pulse), width * 0.14,
                tint(GOLD.body(), 0.72));
        orientedRing(v, pose, eye.add(dir.scale(0.45)), side, up, width * (1.65 - 0.14 * pulse), width * 0.07,
                tint(RED.body(), 0.48));

        beamShell(v, pose, eye, target, side, up, width, age, segs, 1.18, GOLD.glow(), 0.18);
        beamShell(v, pose, eye, target, side, up, width, age, segs, 0.74, GOLD.body(), 0.48);
        beamShell(v, pose, eye, target, side, up, width, age, segs, 0.31, GOLD.core(), 1.0);

        // Three strands 120° apart; subtracting t*length from the phase makes the helix appear to
        // travel along the beam as age grows.
        for (int strand = 0; strand < 3; strand++) {
            Vec3 prev = eye;
            for (int i = 1; i <= segs; i++) {
                double t = i / (double) segs;
                double phase = strand * Math.PI * 2.0 / 3.0 + age * 0.68 - t * length * 0.82 + seed;
                // The 0.42 exponent pinches the helix to zero only near the ends: at t=0.1, sin is
                // 0.309 and the radius is already about 61% of its maximum.
                double radius = width * 0.86 * Math.pow(Math.sin(Math.PI * t), 0.42);
                Vec3 next = i == segs ? target : eye.lerp(target, t)
                        .add(side.scale(Math.cos(phase) * radius))
                        .add(up.scale(Math.sin(phase) * radius));
                cross(v, pose, prev, next, side, up, width * 0.12, tint(GOLD.body(), 0.38));
                cross(v, pose, prev, next, side, up, width * 0.05, tint(GOLD.core(), 0.82));
                prev = next;
            }
        }

        // The bolt's width and scatter are floored so a very thin beam still shows visible
        // crackle.
        bolt(v, pose, eye.add(dir.scale(0.2)), target, Math.max(0.025, width * 0.07),
                Math.max(0.12, width * 0.62), age * 1.4, seed + 89, GOLD, 0.72, false);
        flare(v, pose, eye.add(dir.scale(0.02)), side, up, width * 0.92, pulse, GOLD);
        // The hit point is pulled 0.03 back toward the eye.
        Vec3 hit = target.subtract(dir.scale(0.03));
        flare(v, pose, hit, side, up, width * 1.45, pulse, GOLD);
        // The ring grows from 1.2 to 2.6 widths every 4 age units, and its alpha falls from 0.75
        // to 0.05 as it grows, then both reset.
        double ring = 1.2 + (age * 0.35) % 1.4;
        orientedRing(v, pose, hit, side, up, width * ring, width * 0.1,
                tint(GOLD.body(), Math.max(0.0, 0.75 - (age * 0.35) % 1.4 * 0.5)));
        // Six spikes 60° apart rotate with age; casting age to int reseeds their lengths once per
        // whole age unit.
        for (int k = 0; k < 6; k++) {
            double angle = k * Math.PI / 3.0 + age * 0.35 + seed;
            double spread = width * (1.1 + 0.85 * unit(seed + k * 29 + (int) age));
            Vec3 radialDir = side.scale(Math.cos(angle)).add(up.scale(Math.sin(angle)));
            // Ends lean back toward the eye by 0.55 of the spread, so the spikes splash backward
            // from the impact.
            Vec3 end = hit.subtract(dir.scale(spread * 0.55)).add(radialDir.scale(spread));
            strip(v, pose, hit, end, dir, width * 0.09, 0.01,
                    tint(GOLD.core(), 0.9), tint(GOLD.glow(), 0.0));
        }
    }

    /**
     * Builds an octagonal tube from 8 quads per segment; each segment starts at the previous
     * segment's end width, so the tube has no gaps, and the first ring starts at 24% of scale to
     * flare out from the eye.
     */
    private static void beamShell(VertexConsumer v, Matrix4f pose, Vec3 from, Vec3 to, Vec3 side, Vec3 up,
                                  double width, double age, int segs, double scale, int colour,
                                  double opacity) {
        Vec3 prev = from;
        double prevW = width * scale * 0.24;
        for (int i = 1; i <= segs; i++) {
            double t = (double) i / segs;
            // t*segs equals i, so the wave advances 2.15 radians per segment whatever the beam's
            // length.
            double wave = 0.5 + 0.5 * Math.sin(age * 1.95 - t * segs * 2.15);
            double w = width * scale * (0.8 + 0.22 * wave);
            Vec3 next = from.lerp(to, t);
            // Alpha ripples between 70% and 100% of opacity in step with the width wave.
            int c = tint(colour, opacity * (0.7 + wave * 0.3));
            for (int side8 = 0; side8 < 8; side8++) {
                double a0 = side8 * Math.PI / 4.0;
                double a1 = (side8 + 1) * Math.PI / 4.0;
                Vec3 d0 = side.scale(Math.cos(a0)).add(up.scale(Math.sin(a0)));
                Vec3 d1 = side.scale(Math.cos(a1)).add(up.scale(Math.sin(a1)));
                quad(v, pose, prev.add(d0.scale(prevW)), next.add(d0.scale(w)), next.add(d1.scale(w)), prev.add(d1.scale(prevW)), c);
            }
            prev = next;
            prevW = w;
        }
    }

    /**
     * A 12-sector disc whose outer layer fades from the body colour at the centre to a transparent
     * rim, plus a brighter core disc at 0.38 radius, then four tapered star rays on top.
     */
    static void flare(VertexConsumer v, Matrix4f pose, Vec3 center, Vec3 side, Vec3 up, double size, double opacity, Palette p) {
        if (size <= 0.0 || opacity <= 0.0) return;
        int outer = tint(p.body(), opacity * 0.62);
        int edge = tint(p.glow(), 0.0);
        int inner = tint(p.core(), opacity * 0.92);
        for (int i = 0; i < 12; i++) {
            double a0 = i * Math.PI / 6.0;
            double a1 = (i + 1) * Math.PI / 6.0;
            Vec3 p0 = center.add(side.scale(size * Math.cos(a0))).add(up.scale(size * Math.sin(a0)));
            Vec3 p1 = center.add(side.scale(size * Math.cos(a1))).add(up.scale(size * Math.sin(a1)));
            // Repeating p1 turns each quad into a triangle fanning out from the centre.
            quad(v, pose, center, p0, p1, p1, outer, edge, edge, edge);
            Vec3 q0 = center.add(side.scale(size * 0.38 * Math.cos(a0))).add(up.scale(size * 0.38 * Math.sin(a0)));
            Vec3 q1 = center.add(side.scale(size * 0.38 * Math.cos(a1))).add(up.scale(size * 0.38 * Math.sin(a1)));
            quad(v, pose, center, q0, q1, q1, inner, outer, outer, outer);
        }
        // Starburst rays along both axes and both diagonals
        int br = tint(p.core(), opacity);
        int dimB = tint(p.body(), 0.0);
        starRay(v, pose, center, side, up, size * 1.18, size * 0.095, br, dimB);
        starRay(v, pose, center, up, side, size * 1.02, size * 0.085, br, dimB);
        // side and up are unit and perpendicular, so their sum and difference have length √2 and
        // are normalized to the two diagonals.
        Vec3 d1 = side.add(up).normalize();
        Vec3 d2 = side.subtract(up).normalize();
        starRay(v, pose, center, d1, d2, size * 0.72, size * 0.055,
                tint(p.core(), opacity * 0.85), dimB);
        starRay(v, pose, center, d2, d1, size * 0.72, size * 0.055,
                tint(p.core(), opacity * 0.85), dimB);
    }

    /** Two tapered arms of the starburst, one each way along the axis. */
    private static void starRay(VertexConsumer v, Matrix4f pose, Vec3 center, Vec3 axis, Vec3 perp,
                                double len, double halfW, int centerCol, int tipCol) {
        Vec3 pA = center.add(axis.scale(len));
        Vec3 pB = center.subtract(axis.scale(len));
        Vec3 w = perp.scale(halfW);
        // Each arm is a triangle: a base 2*halfW wide at the centre narrowing to the tip. The
        // second arm lists its base corners in the reverse order.
        quad(v, pose, center.subtract(w), center.add(w), pA, pA, centerCol, centerCol, tipCol, tipCol);
        quad(v, pose, center.add(w), center.subtract(w), pB, pB, centerCol, centerCol, tipCol, tipCol);
    }

    /**
     * A translucent ground disc whose alpha rises from 0.09 to 0.21 with progress, a fixed outline
     * at full radius, and a bright ring that shrinks from the edge to the centre as progress goes
     * 0→1.
     */
    static void warningRing(VertexConsumer v, Matrix4f pose, Vec3 center, double radius, double progress, Palette p) {
        double fill = Mth.clamp(progress, 0.0, 1.0);
        int bottom = tint(p.glow(), 0.09 + 0.12 * fill);
        // The Y offsets 0.032, 0.044, 0.063 and 0.068 stack the layers just above the ground and
        // above one another.
        Vec3 base = center.add(0.0, 0.032, 0.0);
        for (int i = 0; i < 64; i++) {
            double a0 = i * Math.PI / 32.0;
            double a1 = (i + 1) * Math.PI / 32.0;
            Vec3 p0 = radial(base, a0, radius), p1 = radial(base, a1, radius);
            quad(v, pose, base, p0, p1, p1, bottom);
        }
        ring(v, pose, center.add(0.0, 0.044, 0.0), radius, 0.04, tint(p.body(), 0.55));
        // At full progress this radius is 0, and ring returns early, so the moving ring
        // disappears.
        double moving = radius * (1.0 - fill);
        ring(v, pose, center.add(0.0, 0.063, 0.0), moving, 0.11, tint(p.glow(), 0.6));
        ring(v, pose, center.add(0.0, 0.068, 0.0), moving, 0.038, tint(p.core(), 0.85 + fill * 0.15));
    }

    /**
     * A flat annulus in the XZ plane, with the inner edge clamped at 0; the segment count is
     * radius*18 clamped to 24..96, so radius 2 gives 36 and radius 0.5 is raised to 24.
     */
    static void ring(VertexConsumer v, Matrix4f pose, Vec3 center, double radius, double thickness, int c) {
        if (radius <= 0.0) return;
        double inner = Math.max(0.0, radius - thickness), outer = radius + thickness;
        int segments = Mth.clamp((int) (radius * 18.0), 24, 96);
        for (int i = 0; i < segments; i++) {
            double a0 = i * Math.PI * 2.0 / segments, a1 = (i + 1) * Math.PI * 2.0 / segments;
            quad(v, pose, radial(center, a0, inner), radial(center, a0, outer), radial(center, a1, outer), radial(center, a1, inner), c);
        }
    }

    /** A ring in the plane spanned by the given side and up vectors. */
    static void orientedRing(VertexConsumer v, Matrix4f pose, Vec3 center, Vec3 side, Vec3 up,
                             double radius, double thickness, int color) {
        // Unlike ring, the segment count stays fixed at 24 whatever the radius.
        if (radius <= 0.0) return;
        double inner = Math.max(0.0, radius - thickness), outer = radius + thickness;
        int segments = 24;
        for (int i = 0; i < segments; i++) {
            double a0 = i * Math.PI * 2.0 / segments, a1 = (i + 1) * Math.PI * 2.0 / segments;
            Vec3 d0 = side.scale(Math.cos(a0)).add(up.scale(Math.sin(a0)));
            Vec3 d1 = side.scale(Math.cos(a1)).add(up.scale(Math.sin(a1)));
            quad(v, pose, center.add(d0.scale(inner)), center.add(d0.scale(outer)),
                    center.add(d1.scale(outer)), center.add(d1.scale(inner)), color);
        }
    }

    /**
     * A ground shockwave of radius {@code radius} with a raised lip of height {@code lipHeight} and
     * thickness {@code thickness}: transparent at the ground edges, body on the inner wall and a bright
     * core at the crest.
     */
    static void impactShockRing(VertexConsumer v, Matrix4f pose, Vec3 center, double radius,
                                double lipHeight, double thickness, Palette p, double intensity) {
        if (radius <= 0.05 || intensity <= 0.0) return;
        // The inner edge never drops below 0.02, and the outer slope reaches 0.6 thickness beyond
        // the crest; the segment count is radius*14 clamped to 28..72.
        double inner = Math.max(0.02, radius - thickness), outer = radius + thickness * 0.6;
        int segments = Mth.clamp((int) (radius * 14.0), 28, 72);
        int glow  = tint(p.glow(),  0.0);
        int body  = tint(p.body(),  intensity * 0.62);
        int core  = tint(p.core(),  intensity * 0.94);
        for (int i = 0; i < segments; i++) {
            double a0 = i * Math.PI * 2.0 / segments, a1 = (i + 1) * Math.PI * 2.0 / segments;
            // Outer slope: from the faint ground rim up to the bright crest.
            Vec3 oB0 = radial(center, a0, outer).add(0, 0.045, 0), oB1 = radial(center, a1, outer).add(0, 0.045, 0);
            Vec3 rT0 = radial(center, a0, radius).add(0, lipHeight, 0), rT1 = radial(center, a1, radius).add(0, lipHeight, 0);
            Vec3 iB0 = radial(center, a0, inner).add(0, 0.045, 0), iB1 = radial(center, a1, inner).add(0, 0.045, 0);
            quad(v, pose, oB0, rT0, rT1, oB1, glow, core, core, glow);
            // Inner wall of the rising lip.
            quad(v, pose, rT0, iB0, iB1, rT1, body, glow, glow, body);
        }
        // A bright ribbon along the crest.
        ring(v, pose, center.add(0.0, lipHeight, 0.0), radius, thickness * 0.12, core);
    }

    /**
     * A funnel opening backward from the nozzle, against dir: an inner section reaches
     * 0.52·baseRadius at 38% of the length, then an outer section reaches the full radius at the
     * far end, fading from the bright front to a transparent rear.
     */
    static void sonicCone(VertexConsumer v, Matrix4f pose, Vec3 nozzle, Vec3 dir, double length, double baseRadius, Palette p, double intensity) {
        if (length < 0.05 || baseRadius <= 0.0 || intensity <= 0.0) return;
        Vec3 forward = dir.normalize();
        // This squared-length check rejects a direction that normalizes to zero.
        if (forward.lengthSqr() < 1.0e-8) return;
        Vec3 side = side(forward);
        Vec3 up = forward.cross(side);
        Vec3 center = nozzle.subtract(forward.scale(length));
        int sides = 16;
        int front = tint(p.core(), intensity * 0.95);
        int mid = tint(p.body(), intensity * 0.52);
        int rear = tint(p.glow(), 0.0);
        Vec3 outer = nozzle.subtract(forward.scale(length * 0.38));
        for (int i = 0; i < sides; i++) {
            double a0 = i * Math.PI * 2.0 / sides, a1 = (i + 1) * Math.PI * 2.0 / sides;
            Vec3 d0 = side.scale(Math.cos(a0)).add(up.scale(Math.sin(a0)));
            Vec3 d1 = side.scale(Math.cos(a1)).add(up.scale(Math.sin(a1)));
            Vec3 i0 = outer.add(d0.scale(baseRadius * 0.52)), i1 = outer.add(d1.scale(baseRadius * 0.52));
            Vec3 r0 = center.add(d0.scale(baseRadius)), r1 = center.add(d1.scale(baseRadius));
            // The nozzle is repeated, so this inner section is a triangle fan.
            quad(v, pose, nozzle, i0, i1, nozzle, front, mid, mid, front);
            quad(v, pose, i0, r0, r1, i1, mid, rear, rear, mid);
        }
        orientedRing(v, pose, outer, side, up, baseRadius * 0.68, baseRadius * 0.06, tint(p.core(), intensity * 0.8));
        orientedRing(v, pose, nozzle.subtract(forward.scale(length * 0.72)), side, up, baseRadius * 0.92, baseRadius * 0.045, tint(p.body(), intensity * 0.5));
    }

    /**
     * A disc facing along front that slowly turns by age*0.08, built as eight faint sectors with a
     * bright rim band between 0.9 and 1.0 radius, plus a square band at 0.56..0.64 radius turning
     * the other way 1.4× faster.
     */
    static void divineWard(VertexConsumer v, Matrix4f pose, Vec3 center, Vec3 front, double radius, double age, Palette p, double strength) {
        if (strength <= 0.0) return;
        Vec3 normal = front.normalize();
        if (normal.lengthSqr() < 1.0e-8) return;
        Vec3 side = side(normal);
        Vec3 up = normal.cross(side);
        double roll = age * 0.08;
        int sides = 8;
        int face = tint(p.glow(), strength * 0.20);
        int edge = tint(p.body(), strength * 0.78);
        int core = tint(p.core(), strength * 0.96);

        for (int i = 0; i < sides; i++) {
            double a0 = roll + i * Math.PI / 4.0;
            double a1 = roll + (i + 1) * Math.PI / 4.0;
            Vec3 p0 = center.add(side.scale(Math.cos(a0) * radius)).add(up.scale(Math.sin(a0) * radius));
            Vec3 p1 = center.add(side.scale(Math.cos(a1) * radius)).add(up.scale(Math.sin(a1) * radius));
            quad(v, pose, center, p0, p1, p1, tint(p.body(), strength * 0.32), face, face, face);

            Vec3 i0 = center.add(side.scale(Math.cos(a0) * radius * 0.9)).add(up.scale(Math.sin(a0) * radius * 0.9));
            Vec3 i1 = center.add(side.scale(Math.cos(a1) * radius * 0.9)).add(up.scale(Math.sin(a1) * radius * 0.9));
            quad(v, pose, i0, p0, p1, i1, edge, core, core, edge);
        }
        for (int i = 0; i < 4; i++) {
            double a0 = -roll * 1.4 + i * Math.PI / 2.0;
            double a1 = -roll * 1.4 + (i + 1) * Math.PI / 2.0;
            Vec3 p0 = center.add(side.scale(Math.cos(a0) * radius * 0.64)).add(up.scale(Math.sin(a0) * radius * 0.64));
            Vec3 p1 = center.add(side.scale(Math.cos(a1) * radius * 0.64)).add(up.scale(Math.sin(a1) * radius * 0.64));
            Vec3 i0 = center.add(side.scale(Math.cos(a0) * radius * 0.56)).add(up.scale(Math.sin(a0) * radius * 0.56));
            Vec3 i1 = center.add(side.scale(Math.cos(a1) * radius * 0.56)).add(up.scale(Math.sin(a1) * radius * 0.56));
            quad(v, pose, i0, p0, p1, i1, core);
        }
    }

    static void bladeArc(VertexConsumer v, Matrix4f pose, Vec3 oldHeel, Vec3 oldTip, Vec3 heel, Vec3 tip, Palette p, double oldA, double a) {
        // Skips drawing when the combined squared movement of tip and heel since the last frame is
        // below 4e-5.
        if (oldTip.distanceToSqr(tip) + oldHeel.distanceToSqr(heel) < 4.0e-5) return;
        Vec3 oldSpine = oldTip.subtract(oldHeel), spine = tip.subtract(heel);
        // The hot points extend 18% of the spine length past each tip and give a glow that fades
        // outward.
        Vec3 oldHot = oldTip.add(oldSpine.scale(0.18)), hot = tip.add(spine.scale(0.18));
        int outer = tint(p.glow(), 0.0);
        quad(v, pose, oldTip, oldHot, hot, tip, tint(p.glow(), oldA * 0.38), outer, outer, tint(p.glow(), a * 0.38));
        // The swept face is transparent at the heel and body-coloured at the tip, with alpha
        // blending from oldA to a across the sweep.
        quad(v, pose, oldHeel, oldTip, tip, heel, outer, tint(p.body(), oldA * 0.78), tint(p.body(), a * 0.78), outer);
        double oldEdge = 0.14 * oldA + 0.03, edge = 0.14 * a + 0.03;
        // The bright edge covers 0.14·alpha+0.03 of the spine from the tip, capped at 0.35: alpha
        // 1 gives 17% and alpha 0 gives 3%.
        Vec3 oldKeen = oldTip.lerp(oldHeel, Math.min(0.35, oldEdge)), keen = tip.lerp(heel, Math.min(0.35, edge));
        quad(v, pose, oldKeen, oldTip, tip, keen, tint(p.body(), oldA * 0.78), tint(p.core(), oldA), tint(p.core(), a), tint(p.body(), a * 0.78));
    }

    /**
     * Two perpendicular ribbons, each drawn as three nested strips (1.25×, 0.6× and 0.18× width),
     * tapering from fromWidth to toWidth while alpha moves from oldA to a.
     */
    static void wake(VertexConsumer v, Matrix4f pose, Vec3 from, Vec3 to, double fromWidth, double toWidth, Palette p, double oldA, double a) {
        Vec3 dir = to.subtract(from).normalize();
        if (dir.lengthSqr() < 1.0e-8) return;
        Vec3 side = side(dir), up = dir.cross(side);
        for (Vec3 ribbon : new Vec3[]{side, up}) {
            strip(v, pose, from, to, ribbon, fromWidth * 1.25, toWidth * 1.25, tint(p.glow(), oldA * 0.42), tint(p.glow(), a * 0.42));
            strip(v, pose, from, to, ribbon, fromWidth * 0.60, toWidth * 0.60, tint(p.body(), oldA * 0.82), tint(p.body(), a * 0.82));
            strip(v, pose, from, to, ribbon, fromWidth * 0.18, toWidth * 0.18, tint(p.core(), oldA), tint(p.core(), a));
        }
    }

    /**
     * Two strips crossing at right angles keep a thin line visible from more viewing angles than
     * one flat strip would.
     */
    private static void cross(VertexConsumer v, Matrix4f pose, Vec3 a, Vec3 b, Vec3 side, Vec3 up, double width, int c) {
        strip(v, pose, a, b, side, width, width, c, c);
        strip(v, pose, a, b, up, width, width, c, c);
    }

    /**
     * The widths are half-widths along side, so they are exact only when side has unit length.
     */
    static void strip(VertexConsumer v, Matrix4f pose, Vec3 from, Vec3 to, Vec3 side, double fromWidth, double toWidth, int fromColor, int toColor) {
        Vec3 f = side.scale(fromWidth), t = side.scale(toWidth);
        quad(v, pose, from.subtract(f), from.add(f), to.add(t), to.subtract(t), fromColor, fromColor, toColor, toColor);
    }

    static Vec3 side(Vec3 dir) {
        // Uses X as the helper axis when dir is nearly vertical, because crossing with a
        // near-parallel Y would give a near-zero, unstable vector.
        Vec3 aid = Math.abs(dir.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        return dir.cross(aid).normalize();
    }

    /**
     * The angle is measured in the horizontal plane from +X toward +Z.
     */
    static Vec3 radial(Vec3 center, double angle, double radius) {
        return center.add(Math.cos(angle) * radius, 0.0, Math.sin(angle) * radius);
    }

    /**
     * Integer hash: Java int multiplication wraps, and the top 24 bits of the mixed value divided
     * by 2^24 give a result in [0,1).
     */
    static double unit(int seed) {
        seed = (seed ^ (seed >>> 16)) * 0x7FEB352D;
        seed = (seed ^ (seed >>> 15)) * 0x846CA68B;
        return ((seed ^ (seed >>> 16)) >>> 8) / 16777216.0;
    }

    /**
     * Value noise: hashes the integer steps on either side of clock, blends them with a smoothstep
     * curve and maps the result to [-1,1); clock 2.5 gives blend 0.5, the midpoint of the two.
     */
    private static double noise(int seed, int point, double clock) {
        int tick = (int) Math.floor(clock);
        double blend = clock - tick;
        blend = blend * blend * (3.0 - 2.0 * blend);
        // The different multipliers keep each seed and point on its own hash stream.
        int base = seed * 193 + point * 631;
        double first = unit(base + tick * 15731);
        double second = unit(base + (tick + 1) * 15731);
        return (first + (second - first) * blend) * 2.0 - 1.0;
    }

    static int tint(int colour, double opacity) {
        // Replaces the alpha byte with clamped opacity truncated to 0..255, so 0.5 gives 127.
        return ((int) (Mth.clamp(opacity, 0.0, 1.0) * 255.0) << 24) | (colour & 0x00FFFFFF);
    }

    static void quad(VertexConsumer v, Matrix4f pose, Vec3 a, Vec3 b, Vec3 c, Vec3 d, int color) {
        // The vertices go out in a, b, c, d order; callers form triangles by repeating a corner.
        quad(v, pose, a, b, c, d, color, color, color, color);
    }

    static void quad(VertexConsumer v, Matrix4f pose, Vec3 a, Vec3 b, Vec3 c, Vec3 d, int ca, int cb, int cc, int cd) {
        point(v, pose, a, ca); point(v, pose, b, cb); point(v, pose, c, cc); point(v, pose, d, cd);
    }

    private static void point(VertexConsumer v, Matrix4f pose, Vec3 p, int color) {
        // Writes only position and colour, unlike texturedVertex.
        v.addVertex(pose, (float) p.x, (float) p.y, (float) p.z).setColor(color);
    }
}

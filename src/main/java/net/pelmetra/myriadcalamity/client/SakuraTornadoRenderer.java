/*
 * Draws a tornado effect for a tornado entity entirely from quads computed on the CPU each frame.
 * collect derives a fade factor from the entity's age and life progress and skips drawing when it
 * is near zero. It then fills five buffer passes: translucent wind shells with a ground skirt,
 * translucent streak collars with intake blades, translucent petals, and two emissive passes that
 * add a brighter shell, collars, helical streamlines, blades and ground rings. Every shape is
 * placed by a height fraction u in 0..1 through funnelRadius, axisOffset and radialWave, so
 * shells, ribbons and petals all follow one swaying, rippled funnel. Strip builders keep the
 * previous row or point and emit one quad per step through emitQuad.
 */
package net.pelmetra.myriadcalamity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.pelmetra.myriadcalamity.MyriadCalamity;
import net.pelmetra.myriadcalamity.entity.SakuraTornadoEntity;

/**
 * Procedural renderer for {@link SakuraTornadoEntity}: a sakura-infused vortex built from
 * funnel shells, collars, streamlines, intake blades, range rings and orbiting petals.
 * All geometry is emitted as CPU-side quads.
 */
public final class SakuraTornadoRenderer extends CombatEntityRenderer<SakuraTornadoEntity> {
    private static final Identifier WIND_TEX = MyriadCalamity.id("textures/effect/sakura_tornado_wind.png");
    private static final Identifier STREAK_TEX = MyriadCalamity.id("textures/effect/sakura_tornado_streak.png");
    private static final Identifier PETAL_TEX = MyriadCalamity.id("textures/effect/sakura_tornado_petal.png");

    /**
     * Funnel height in blocks; every shape maps its height fraction u to y = u * HEIGHT, so u = 1
     * lands at y 42.
     */
    private static final double HEIGHT = 42.0;
    private static final double CORE_RADIUS = 5.0;
    private static final double UPDRAFT_RADIUS = 10.2;
    private static final double TAU = Math.PI * 2.0;
    /**
     * One funnel layer is SHELL_BANDS by SHELL_SIDES quads, 28 * 40 = 1120, doubled when drawn
     * double-sided.
     */
    private static final int SHELL_BANDS = 28;
    private static final int SHELL_SIDES = 40;
    private static final int COLLAR_COUNT = 12;
    private static final int COLLAR_STEPS = 30;
    private static final int INTAKE_COUNT = 10;
    private static final int INTAKE_STEPS = 22;
    private static final int STREAMLINE_COUNT = 6;
    private static final int STREAMLINE_STEPS = 44;
    private static final int PETAL_COUNT = 64;

    // Gust palette used by this renderer.
    private static final int RGB_CORE_MIST = 0x9EF5D8;
    private static final int RGB_MAIN_WIND = 0x72E4BE;
    private static final int RGB_OUTER_VEIL = 0xB8F3E2;
    private static final int RGB_SKIRT_MIST = 0x89E9C8;
    private static final int RGB_WIND_BRIGHT = 0xDCFFF2;
    private static final int RGB_SAKURA_WIND = 0xFFD0E3;
    private static final int RGB_SAKURA_BRIGHT = 0xFFF0F7;
    private static final int RGB_JADE_RING = 0x62E5BA;
    private static final int RGB_CORE_RING = 0xD8FFF0;

    /**
     * Shadow radius is set to zero, so no ground shadow is drawn under the effect.
     */
    public SakuraTornadoRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0F;
    }

    @Override
    protected void collect(
            SakuraTornadoEntity tornado,
            float partial,
            PoseStack pose,
            CombatGeometry buffers,
            int packedLight
    ) {
        // fade multiplies a fade-in over the first 14 age units by a fade-out over the last 12% of
        // life. Example: age 7 and life 0.94 give 0.5 * (0.06 / 0.12) = 0.25. Life past 1.0 makes
        // it negative, so the early return also covers that.
        double age = tornado.age(partial);
        double life = tornado.lifeProgress(partial);
        double fade = Math.min(1.0, age / 14.0) * Math.min(1.0, (1.0 - life) / 0.12);
        if (fade <= 0.01) return;

        // With a shader pack active, the mist passes take a light value packed through
        // LightCoordsUtil instead of the fixed constant, and every pass uses a lower opacity.
        boolean shaders = ShaderPackSupport.active();
        int mistLight = shaders ? LightCoordsUtil.pack(4, 15) : 15728880;
        double spin = age * 0.25;

        // The translucent wind pass stacks three funnel shells of growing scale (0.48, 0.84, 1.16)
        // and falling opacity, then the flared skirt at the base; each shell scrolls its texture
        // at its own rate so the layers drift past one another.
        buffers.mesh(pose, RenderTypes.entityTranslucent(WIND_TEX), (stack, windMist) -> {
            PoseStack.Pose entry = stack.last();
            drawFunnelLayer(windMist, entry, mistLight, age, spin,
                    0.48, 2.0, 2.2, age * 0.072, age * 0.044,
                    RGB_CORE_MIST, fade * (shaders ? 0.50 : 0.72), false);
            drawFunnelLayer(windMist, entry, mistLight, age, spin,
                    0.84, 2.0, 1.8, age * 0.048 + 0.35, age * 0.031,
                    RGB_MAIN_WIND, fade * (shaders ? 0.36 : 0.56), false);
            drawFunnelLayer(windMist, entry, mistLight, age, spin,
                    1.16, 1.0, 1.4, age * 0.026 + 0.72, age * 0.018,
                    RGB_OUTER_VEIL, fade * (shaders ? 0.18 : 0.30), false);
            drawGroundSkirt(windMist, entry, mistLight, age, spin, fade * (shaders ? 0.40 : 0.58));
        });

        buffers.mesh(pose, RenderTypes.entityTranslucent(STREAK_TEX), (stack, streakMist) -> {
            PoseStack.Pose entry = stack.last();
            drawCycloneCollars(streakMist, entry, mistLight, age, spin, fade * (shaders ? 0.52 : 0.74), false);
            drawGroundIntakeBlades(streakMist, entry, mistLight, age, spin, fade * (shaders ? 0.48 : 0.68), false);
        });

        buffers.mesh(pose, RenderTypes.entityTranslucent(PETAL_TEX), (stack, petals) ->
                drawOrbitingPetals(petals, stack.last(), mistLight, age, spin, fade * (shaders ? 0.84 : 0.96)));

        // Emissive pass with fixed full light: redraws a mid-sized shell in the bright wind
        // colour, double-sided so the glow shows from inside the funnel too.
        buffers.mesh(pose, RenderTypes.eyes(WIND_TEX), (stack, windGlow) ->
                drawFunnelLayer(windGlow, stack.last(), 15728880, age, spin,
                        0.52, 2.0, 2.4, age * 0.085 + 0.18, age * 0.052,
                        RGB_WIND_BRIGHT, fade * (shaders ? 0.22 : 0.36), true));

        // Emissive streak pass: brighter collars and blades drawn double-sided, plus the
        // streamlines and ground rings, which only appear in this pass.
        buffers.mesh(pose, RenderTypes.eyes(STREAK_TEX), (stack, streakGlow) -> {
            PoseStack.Pose entry = stack.last();
            drawCycloneCollars(streakGlow, entry, 15728880, age, spin,
                    fade * (shaders ? 0.30 : 0.48), true);
            drawHelicalStreamlines(streakGlow, entry, age, spin, fade * (shaders ? 0.38 : 0.62));
            drawGroundIntakeBlades(streakGlow, entry, 15728880, age, spin,
                    fade * (shaders ? 0.28 : 0.44), true);
            drawGroundRangeRings(streakGlow, entry, spin, fade * (shaders ? 0.45 : 0.72));
        });
    }

    /**
     * Funnel radius at height fraction u, before the layer scale. At u = 0 it is 3.4 + 4.6 = 8.0
     * from the base flare; the flare dies out by u = 0.22, where the radius is about 4.7; above u
     * = 0.65 the crown bloom adds up to 2.6, reaching 3.4 + 5.6 + 2.6 = 11.6 at u = 1.
     */
    private static double funnelRadius(double u) {
        double baseFlare = 4.6 * Math.pow(Math.max(0.0, 1.0 - u / 0.22), 2.2);
        double crownBloom = 2.6 * Math.pow(Math.max(0.0, (u - 0.65) / 0.35), 2.0);
        return 3.4 + 5.6 * Math.pow(u, 0.95) + baseFlare + crownBloom;
    }

    /**
     * Horizontal shift of the funnel axis at height fraction u. The amplitude grows from 0 at the
     * ground to 1.65 at the top, and the phase advances with age while lagging with height, so the
     * axis traces a moving helix. The returned y is always 0, so callers add height separately.
     */
    private static Vec3 axisOffset(double u, double age) {
        double amp = 1.65 * Math.pow(u, 1.35);
        double phase = age * 0.105 - u * 4.1;
        return new Vec3(Math.cos(phase) * amp, 0.0, Math.sin(phase) * amp);
    }

    /**
     * Multiplicative ripple on the radius: a three-lobed and a five-lobed wave around the circle
     * that travel with height and spin, keeping the factor between 0.89 and 1.11.
     */
    private static double radialWave(double u, double angle, double spin) {
        return 1.0
                + 0.075 * Math.sin(3.0 * angle - u * 10.0 - spin * 1.5)
                + 0.035 * Math.cos(5.0 * angle + u * 14.0 - spin * 2.1);
    }

    private static void drawFunnelLayer(
            VertexConsumer v,
            PoseStack.Pose entry,
            int light,
            double age,
            double spin,
            double scale,
            double uRepeat,
            double vRepeat,
            double uScroll,
            double vScroll,
            int rgb,
            double opacity,
            boolean doubleSided
    ) {
        // Two ring buffers are swapped after each band, so each ring of vertices is computed once
        // and reused as the next band's lower edge.
        Vec3[] lower = new Vec3[SHELL_SIDES + 1];
        Vec3[] upper = new Vec3[SHELL_SIDES + 1];
        fillFunnelRing(lower, 0.0, scale, age, spin);
        // The base ring has alpha 0, and endFade gives the top ring (u = 1) alpha 0 as well, so
        // the shell fades out at both ends instead of showing hard edges.
        int lowerColor = packColor(rgb, 0.0);
        float lowerV = (float) vScroll;
        for (int band = 1; band <= SHELL_BANDS; band++) {
            double u = band / (double) SHELL_BANDS;
            fillFunnelRing(upper, u, scale, age, spin);
            double env = Math.pow(endFade(u), 1.35) * (0.78 + 0.22 * Math.sin(u * Math.PI * 0.85));
            int upperColor = packColor(rgb, opacity * env);
            // V falls by vRepeat over the full height while U wraps uRepeat times around, so the
            // texture tiles along both directions and scrolls with the given offsets.
            float upperV = (float) (vScroll - u * vRepeat);
            for (int s = 0; s < SHELL_SIDES; s++) {
                float u0 = (float) (uScroll + s / (double) SHELL_SIDES * uRepeat);
                float u1 = (float) (uScroll + (s + 1) / (double) SHELL_SIDES * uRepeat);
                emitQuad(v, entry, light,
                        lower[s], lower[s + 1], upper[s + 1], upper[s],
                        u0, lowerV, u1, lowerV, u1, upperV, u0, upperV,
                        lowerColor, lowerColor, upperColor, upperColor, doubleSided);
            }
            Vec3[] tmp = lower;
            lower = upper;
            upper = tmp;
            lowerColor = upperColor;
            lowerV = upperV;
        }
    }

    /**
     * Overwrites all SHELL_SIDES + 1 entries, which is why the swapped buffer can be refilled
     * without clearing.
     */
    private static void fillFunnelRing(Vec3[] ring, double u, double scale, double age, double spin) {
        Vec3 axis = axisOffset(u, age);
        double baseR = funnelRadius(u) * scale;
        double y = u * HEIGHT;
        for (int s = 0; s <= SHELL_SIDES; s++) {
            // The last vertex repeats angle 0 through the modulo, giving the seam the same
            // position as the first vertex while the caller's U keeps climbing to uRepeat, so the
            // texture wraps without a stretched seam quad.
            double angle = s % SHELL_SIDES * TAU / SHELL_SIDES;
            double r = baseR * radialWave(u, angle, spin);
            ring[s] = polar(axis, angle, r, y);
        }
    }

    /**
     * Ground skirt: 10 rings by 36 sides, from a wide ring at the ground up into the funnel
     * throat. Alpha follows sin squared of t, so both the outer rim and the joining edge fade to
     * zero.
     */
    private static void drawGroundSkirt(VertexConsumer v, PoseStack.Pose entry, int light, double age, double spin, double opacity) {
        final int rings = 10;
        final int sides = 36;
        Vec3[] prev = new Vec3[sides + 1];
        Vec3[] curr = new Vec3[sides + 1];
        fillSkirtRing(prev, 0.0, age, spin);
        int prevColor = packColor(RGB_SKIRT_MIST, 0.0);
        float prevV = (float) (age * 0.05);
        for (int r = 1; r <= rings; r++) {
            double t = r / (double) rings;
            fillSkirtRing(curr, t, age, spin);
            double env = Math.sin(Math.PI * t);
            int currColor = packColor(RGB_SKIRT_MIST, opacity * env * env);
            float currV = (float) (age * 0.05 - t * 1.1);
            for (int s = 0; s < sides; s++) {
                float u0 = (float) (age * 0.042 + s / (double) sides * 2.0);
                float u1 = (float) (age * 0.042 + (s + 1) / (double) sides * 2.0);
                emitQuad(v, entry, light,
                        prev[s], prev[s + 1], curr[s + 1], curr[s],
                        u0, prevV, u1, prevV, u1, currV, u0, currV,
                        prevColor, prevColor, currColor, currColor, false);
            }
            Vec3[] tmp = prev;
            prev = curr;
            curr = tmp;
            prevColor = currColor;
            prevV = currV;
        }
    }

    private static void fillSkirtRing(Vec3[] ring, double t, double age, double spin) {
        // Radius shrinks from 11.4 at t = 0 to 3.9 at t = 1 while height rises steeply from 0.08
        // to 5.68, so the skirt flares outward near the ground.
        double radius = Mth.lerp(Math.pow(t, 0.82), 11.399999999999999, 3.9000000000000004);
        double y = 0.08 + 5.6 * Math.pow(t, 2.15);
        // The axis shift is scaled by t, so the skirt rim stays centred on the entity while its
        // top follows the swaying funnel axis at the matching height.
        Vec3 axis = axisOffset(y / HEIGHT, age).scale(t);
        // The side count comes from the array length, so the ring matches whatever buffer size
        // drawGroundSkirt allocates.
        for (int s = 0; s <= ring.length - 1; s++) {
            double angle = s % (ring.length - 1) * TAU / (ring.length - 1);
            double wave = 1.0 + 0.06 * Math.sin(4.0 * angle - spin * 1.8 - t * 4.0);
            ring[s] = polar(axis, angle, radius * wave, y);
        }
    }

    /**
     * Twelve collars: short curved ribbons that wrap part of the funnel and climb it over time.
     * Indices with i % 4 == 3 (3, 7, 11) use the sakura colours and turn the opposite way; the
     * rest alternate between two mist colours in the non-emissive pass.
     */
    private static void drawCycloneCollars(VertexConsumer v, PoseStack.Pose entry, int light, double age, double spin, double opacity, boolean emissive) {
        for (int i = 0; i < COLLAR_COUNT; i++) {
            boolean sakura = i % 4 == 3;
            int rgb = sakura
                    ? (emissive ? RGB_SAKURA_BRIGHT : RGB_SAKURA_WIND)
                    : (emissive ? RGB_WIND_BRIGHT : (i % 2 == 0 ? RGB_CORE_MIST : RGB_MAIN_WIND));
            double speed = 0.0085 + (i % 3) * 0.0022;
            // Each collar's height fraction cycles from 0 to 1 at its own speed, starting evenly
            // staggered by index; collars whose envelope is near zero at the funnel ends are
            // skipped entirely.
            double uBase = (i / (double) COLLAR_COUNT + age * speed) % 1.0;
            double lifeEnv = Math.pow(endFade(uBase), 1.1);
            if (lifeEnv <= 0.02) continue;
            double radiusScale = 0.94 + (i % 3) * 0.16;
            // The sweep varies with i % 4 through 165, 187, 209 and 231 degrees, so neighbouring
            // collars differ in length.
            double sweep = Math.toRadians(165.0 + (i % 4) * 22.0);
            double direction = sakura ? -1.0 : 1.0;
            double startAngle = i * 2.18 + direction * spin * (1.10 + (i % 3) * 0.14);
            double riseSpan = 0.085 + (i % 3) * 0.018;
            double bandHeight = (2.4 + (i % 4) * 0.55) * (0.75 + 0.45 * uBase);
            double outwardFlare = 0.55 + (i % 3) * 0.25;

            Vec3 prevBot = null;
            Vec3 prevTop = null;
            int prevCol = 0;
            float prevU = 0.0F;
            for (int s = 0; s <= COLLAR_STEPS; s++) {
                double t = s / (double) COLLAR_STEPS;
                // Along the ribbon the height fraction spans riseSpan centred on uBase, clamped to
                // 0.01..0.99 so the ribbon never reaches beyond the funnel ends.
                double u = Mth.clamp(uBase + (t - 0.5) * riseSpan, 0.01, 0.99);
                double angle = startAngle + direction * sweep * t;
                double r = funnelRadius(u) * radiusScale + outwardFlare * Math.sin(Math.PI * t);
                // The half height swells from 45% at the ribbon ends to full in the middle, and
                // the bottom edge sits inward and the top outward by a third of it, tilting the
                // band away from the axis.
                double halfH = bandHeight * 0.5 * (0.45 + 0.55 * Math.sin(Math.PI * t));
                double radialTilt = halfH * 0.34;
                Vec3 axis = axisOffset(u, age);
                double y = u * HEIGHT;
                Vec3 bot = polar(axis, angle - direction * 0.06, r - radialTilt, Math.max(0.1, y - halfH));
                Vec3 top = polar(axis, angle + direction * 0.06, r + radialTilt, Math.min(HEIGHT, y + halfH));
                double alpha = opacity * lifeEnv * Math.pow(endFade(t), 0.75) * (sakura ? 0.88 : 1.0);
                int col = packColor(rgb, alpha);
                float texU = (float) t;
                // The first step only records the edge pair, so 31 sample points give 30 quads; V
                // is 1 on the bottom edge and 0 on the top.
                if (prevBot != null) {
                    emitQuad(v, entry, light, prevBot, bot, top, prevTop, prevU, 1f, texU, 1f, texU, 0f, prevU, 0f,
                            prevCol, col, col, prevCol, emissive);
                }
                prevBot = bot;
                prevTop = top;
                prevCol = col;
                prevU = texU;
            }
        }
    }

    /**
     * Six helical ribbons climbing outside the funnel surface. Indices 2 and 5 are sakura strands
     * that wind the other way with 1.45 turns; the others make 2.15 turns. They are always
     * full-bright and double-sided.
     */
    private static void drawHelicalStreamlines(VertexConsumer v, PoseStack.Pose entry, double age, double spin, double opacity) {
        for (int s = 0; s < STREAMLINE_COUNT; s++) {
            boolean sakura = s % 3 == 2;
            int rgb = sakura ? RGB_SAKURA_BRIGHT : RGB_WIND_BRIGHT;
            double dir = sakura ? -1.0 : 1.0;
            double baseAngle = s * TAU / STREAMLINE_COUNT + dir * spin * (1.45 + (s % 2) * 0.25);
            double twist = dir * TAU * (sakura ? 1.45 : 2.15);
            // The conditional covers the whole sum: sakura strands sit 0.95 outside the surface,
            // the others 0.45 or 0.80 depending on index parity.
            double clearance = sakura ? 0.95 : 0.45 + (s % 2) * 0.35;
            double halfW = sakura ? 0.72 : 0.88;
            Vec3 prevBot = null;
            Vec3 prevTop = null;
            int prevCol = 0;
            float prevU = 0.0F;
            for (int i = 0; i <= STREAMLINE_STEPS; i++) {
                double t = i / (double) STREAMLINE_STEPS;
                // The strand runs from u 0.02 to 0.97, stopping just short of both funnel ends.
                double u = 0.02 + 0.95 * t;
                double angle = baseAngle + twist * t + 0.18 * Math.sin(t * TAU + s);
                double r = funnelRadius(u) * radialWave(u, angle, spin) + clearance;
                Vec3 axis = axisOffset(u, age);
                double y = u * HEIGHT;
                double w = halfW * (0.4 + 0.6 * Math.sin(Math.PI * t));
                Vec3 bot = polar(axis, angle, r - w * 0.22, Math.max(0.08, y - w));
                Vec3 top = polar(axis, angle, r + w * 0.22, Math.min(HEIGHT, y + w));
                // The pulse stays between 0.24 and 1.0 and travels along the strand with age,
                // offset per strand by its index; endFade further zeroes both ends.
                double pulse = 0.62 + 0.38 * Math.sin(t * TAU * 1.5 - age * 0.32 + s);
                int col = packColor(rgb, opacity * endFade(t) * pulse * (sakura ? 0.85 : 1.0));
                float texU = (float) t;
                if (prevBot != null) {
                    emitQuad(v, entry, 15728880, prevBot, bot, top, prevTop,
                            prevU, 1f, texU, 1f, texU, 0f, prevU, 0f, prevCol, col, col, prevCol, true);
                }
                prevBot = bot;
                prevTop = top;
                prevCol = col;
                prevU = texU;
            }
        }
    }

    /**
     * Ten ground blades that spiral inward and upward into the funnel base, with indices 0, 3, 6
     * and 9 in sakura colours. Each is a 22-segment strip whose angle advances 2.35 radians in
     * total.
     */
    private static void drawGroundIntakeBlades(VertexConsumer v, PoseStack.Pose entry, int light, double age, double spin, double opacity, boolean emissive) {
        for (int b = 0; b < INTAKE_COUNT; b++) {
            boolean sakura = b % 3 == 0;
            int rgb = sakura ? (emissive ? RGB_SAKURA_BRIGHT : RGB_SAKURA_WIND) : (emissive ? RGB_WIND_BRIGHT : RGB_CORE_MIST);
            double phase = b * TAU / INTAKE_COUNT + spin * 1.15;
            Vec3 prevIn = null;
            Vec3 prevOut = null;
            int prevCol = 0;
            float prevU = 0.0F;
            for (int s = 0; s <= INTAKE_STEPS; s++) {
                double t = s / (double) INTAKE_STEPS;
                double angle = phase + 2.35 * t * (0.65 + 0.35 * t);
                // Radius falls linearly from 11.0 to 3.6 while height rises cubically from 0.14 to
                // 4.94, so the blade skims the ground before lifting sharply near the core.
                double r = Mth.lerp(t, 11.0, 3.5999999999999996);
                double y = 0.14 + 4.8 * t * t * t;
                double w = (1.15 - 0.35 * t) * (0.35 + 0.65 * Math.sin(Math.PI * t));
                Vec3 axis = axisOffset(y / HEIGHT, age).scale(t);
                double lift = t * t;
                // As lift = t * t grows, the inner edge rises and the outer edge drops (clamped at
                // 0.06), and the radial spread shrinks to 35% of the width, twisting the blade
                // upright near its tip.
                Vec3 inPt = polar(axis, angle, r - w * (1.0 - 0.65 * lift), y + w * 0.75 * lift);
                Vec3 outPt = polar(axis, angle, r + w * (1.0 - 0.65 * lift), Math.max(0.06, y - w * 0.45 * lift));
                int col = packColor(rgb, opacity * endFade(t) * (sakura ? 0.85 : 1.0));
                float texU = (float) t;
                if (prevIn != null) {
                    emitQuad(v, entry, light, prevIn, inPt, outPt, prevOut, prevU, 0f, texU, 0f, texU, 1f, prevU, 1f,
                            prevCol, col, col, prevCol, emissive);
                }
                prevIn = inPt;
                prevOut = outPt;
                prevCol = col;
                prevU = texU;
            }
        }
    }

    /**
     * Two flat rings centred on the entity origin at the updraft and core radii, turning in
     * opposite directions; they ignore the axis sway, so they stay fixed on the ground.
     */
    private static void drawGroundRangeRings(VertexConsumer v, PoseStack.Pose entry, double spin, double opacity) {
        drawWindRing(v, entry, UPDRAFT_RADIUS, 0.14, 0.85, spin * 0.45, RGB_JADE_RING, opacity * 0.62);
        drawWindRing(v, entry, CORE_RADIUS, 0.24, 0.72, -spin * 0.95, RGB_CORE_RING, opacity * 0.95);
    }

    private static void drawWindRing(VertexConsumer v, PoseStack.Pose entry, double radius, double y, double halfWidth, double phase, int rgb, double opacity) {
        int segs = 48;
        int col = packColor(rgb, opacity);
        for (int i = 0; i < segs; i++) {
            double a0 = phase + i * TAU / segs;
            double a1 = phase + (i + 1) * TAU / segs;
            Vec3 in0 = polar(Vec3.ZERO, a0, radius - halfWidth, y);
            Vec3 in1 = polar(Vec3.ZERO, a1, radius - halfWidth, y);
            Vec3 out1 = polar(Vec3.ZERO, a1, radius + halfWidth, y);
            Vec3 out0 = polar(Vec3.ZERO, a0, radius + halfWidth, y);
            // U restarts every 12 segments, so the texture repeats four times around the
            // 48-segment ring.
            float u0 = (float) ((i % 12) / 12.0);
            float u1 = (float) (((i % 12) + 1) / 12.0);
            emitQuad(v, entry, 15728880, in0, in1, out1, out0,
                    u0, 0f, u1, 0f, u1, 1f, u0, 1f, col, col, col, col, true);
        }
    }

    /**
     * Sixty-four petals rise along the funnel and wrap back to the bottom, each with its own
     * speed, angle spread, extra distance outside the surface (0.55 up to 2.65) and tumble rate.
     */
    private static void drawOrbitingPetals(VertexConsumer v, PoseStack.Pose entry, int light, double age, double spin, double opacity) {
        for (int i = 0; i < PETAL_COUNT; i++) {
            double speed = 0.011 + (i % 4) * 0.0022;
            double u = (i / (double) PETAL_COUNT + age * speed) % 1.0;
            double env = endFade(u);
            if (env <= 0.02) continue;
            double angle = i * 2.39996 + spin * (1.08 + (i % 5) * 0.14) + u * 8.5;
            double r = funnelRadius(u) * radialWave(u, angle, spin) + 0.55 + (i % 6) * 0.42;
            Vec3 center = polar(axisOffset(u, age), angle, r, u * HEIGHT);
            // Size ranges from 0.34 to 0.68 by index and shrinks to 55% near the funnel ends as
            // the envelope falls.
            double size = (0.34 + (i % 5) * 0.085) * (0.55 + 0.45 * env);
            double tumble = i * 1.9 + age * (0.28 + (i % 3) * 0.07);
            double pitch = 0.75 * Math.sin(tumble * 0.63 + i);
            Vec3 tangent = new Vec3(-Math.sin(angle), 0.0, Math.cos(angle));
            Vec3 radial = new Vec3(Math.cos(angle), 0.0, Math.sin(angle));
            // up is a unit vector tilted from vertical toward the radial direction by pitch;
            // tangent is perpendicular to both radial and vertical, so the two tumble-rotated axes
            // below stay perpendicular and the petal is a 2 * size by 1.64 * size rectangle.
            Vec3 up = radial.scale(Math.sin(pitch)).add(0.0, Math.cos(pitch), 0.0);
            Vec3 axisA = tangent.scale(Math.cos(tumble)).add(up.scale(Math.sin(tumble))).scale(size);
            Vec3 axisB = tangent.scale(-Math.sin(tumble)).add(up.scale(Math.cos(tumble))).scale(size * 0.82);
            int rgb = i % 5 == 0 ? RGB_SAKURA_BRIGHT : RGB_SAKURA_WIND;
            int col = packColor(rgb, opacity * env);
            Vec3 p0 = center.subtract(axisA).subtract(axisB);
            Vec3 p1 = center.add(axisA).subtract(axisB);
            Vec3 p2 = center.add(axisA).add(axisB);
            Vec3 p3 = center.subtract(axisA).add(axisB);
            emitQuad(v, entry, light, p0, p1, p2, p3,
                    0f, 1f, 1f, 1f, 1f, 0f, 0f, 0f,
                    col, col, col, col, false);
        }
    }

    private static void emitQuad(
            VertexConsumer v,
            PoseStack.Pose entry,
            int light,
            Vec3 a,
            Vec3 b,
            Vec3 c,
            Vec3 d,
            float ua,
            float va,
            float ub,
            float vb,
            float uc,
            float vc,
            float ud,
            float vd,
            int ca,
            int cb,
            int cc,
            int cd,
            boolean doubleSided
    ) {
        // The quad gets a single flat normal from the cross product of the a-to-b and a-to-c
        // edges; a degenerate quad whose cross product length is at most 1e-6 falls back to
        // straight up.
        Vec3 ab = b.subtract(a);
        Vec3 ac = c.subtract(a);
        Vec3 n = ab.cross(ac);
        double len = n.length();
        float nx = len > 1.0E-6 ? (float) (n.x / len) : 0.0F;
        float ny = len > 1.0E-6 ? (float) (n.y / len) : 1.0F;
        float nz = len > 1.0E-6 ? (float) (n.z / len) : 0.0F;
        vertex(v, entry, a, ua, va, ca, light, nx, ny, nz);
        vertex(v, entry, b, ub, vb, cb, light, nx, ny, nz);
        vertex(v, entry, c, uc, vc, cc, light, nx, ny, nz);
        vertex(v, entry, d, ud, vd, cd, light, nx, ny, nz);
        // The back face repeats the corners in reverse order with the negated normal, so the
        // surface stays visible from both sides.
        if (doubleSided) {
            vertex(v, entry, d, ud, vd, cd, light, -nx, -ny, -nz);
            vertex(v, entry, c, uc, vc, cc, light, -nx, -ny, -nz);
            vertex(v, entry, b, ub, vb, cb, light, -nx, -ny, -nz);
            vertex(v, entry, a, ua, va, ca, light, -nx, -ny, -nz);
        }
    }

    /**
     * Position and normal both go through the pose entry, so the model transform applies to
     * lighting as well as placement.
     */
    private static void vertex(VertexConsumer v, PoseStack.Pose entry, Vec3 p, float u, float tv, int argb, int light, float nx, float ny, float nz) {
        v.addVertex(entry, (float) p.x, (float) p.y, (float) p.z)
                .setColor(argb)
                .setUv(u, tv)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(entry, nx, ny, nz);
    }

    /**
     * Alpha is rounded to 0..255 and clamped, then placed in the top byte over the low 24 RGB
     * bits. Example: alpha 0.5 rounds 127.5 to 128; a negative alpha gives 0 and anything above
     * 1.0 gives 255.
     */
    private static int packColor(int rgb, double alpha) {
        int a = Mth.clamp((int) Math.round(alpha * 255.0), 0, 255);
        return (a << 24) | (rgb & 0x00ffffff);
    }

    /**
     * Zero outside the open interval and sin(pi * t) inside, peaking at 1 for t = 0.5; the exact 0
     * at t = 1 makes top rings fully transparent.
     */
    private static double endFade(double t) {
        return t > 0.0 && t < 1.0 ? Math.sin(Math.PI * t) : 0.0;
    }

    /**
     * Places a point on a horizontal circle around the axis offset, adding y to the axis height.
     */
    private static Vec3 polar(Vec3 axis, double angle, double radius, double y) {
        return axis.add(Math.cos(angle) * radius, y, Math.sin(angle) * radius);
    }

    /**
     * Culling uses the bounds the entity supplies, since the drawn effect reaches 42 blocks up and
     * more than 11 blocks out from its centre.
     */
    @Override
    protected AABB getBoundingBoxForCulling(SakuraTornadoEntity entity) {
        return entity.combatRenderBounds();
    }
}

/*
 * Draws a sakura feather blade from a single heading vector. A side/up frame is built around the
 * heading and every point is placed as a combination of those three axes. Before launch it adds an
 * orbit flare, an orbit wake and a closing aim ring; after launch it adds a fading shock ring and
 * cone plus lengthening trails. In both states it then draws the blade, guard wings, hilt and
 * tassel, all scaled by spawnScale so the blade grows in over its first five age units.
 */
package net.pelmetra.myriadcalamity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.pelmetra.myriadcalamity.entity.SakuraFeatherBlade;

import org.joml.Matrix4f;

public final class SakuraFeatherBladeRenderer extends CombatEntityRenderer<SakuraFeatherBlade> {

    public SakuraFeatherBladeRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0f;
    }

    @Override
    protected void collect(SakuraFeatherBlade sword, float partial, PoseStack pose, CombatGeometry buffers, int light) {
        VertexConsumer consumer = buffers.quads();
        Matrix4f mat = pose.last().pose();
        float age = sword.effectAge(partial);
        // Grows the whole blade in over five age units, with a floor of 0.1 so it is never
        // collapsed: age 2.5 gives 0.5, age 0 gives 0.1, and age 5 or more gives 1.
        float spawnScale = Mth.clamp(age / 5.0F, 0.1F, 1.0F);
        Vec3 dir = sword.heading(partial);
        // A near-zero heading cannot be crossed into a frame, so a fixed forward-and-slightly-down
        // direction is used instead.
        if (dir.lengthSqr() < 1.0e-6) {
            dir = new Vec3(0.0, -0.3, 1.0).normalize();
        }
        // Build an orthonormal frame around the heading; fall back to the X axis when nearly vertical.
        Vec3 side = Math.abs(dir.y) > 0.92 ? new Vec3(1.0, 0.0, 0.0)
                : dir.cross(new Vec3(0.0, 1.0, 0.0)).normalize();
        // Crossing side back with the heading gives the third axis, so up is perpendicular to
        // side.
        Vec3 up = side.cross(dir).normalize();
        boolean launched = sword.isLaunched();
        float fAge = sword.flightAge(partial);

        if (!launched) {
            // Orbiting: pulsing flare, orbit wake and a shrinking aim ring shortly before release.
            double pulse = 0.78 + 0.22 * Math.sin(age * 0.45 + sword.slot());
            YangJianVisuals.flare(consumer, mat, dir.scale(-0.55), side, up, 0.38 * pulse * spawnScale,
                    0.92 * pulse * spawnScale, DivineDragonVfx.SAKURA);
            Vec3 orbNow = sword.orbitPosition(age);
            // This is the offset from the current orbit point to the point 1.8 age units earlier,
            // so the wake points back along the orbit path. Below a length of 0.2 (squared 0.04)
            // the orbit has barely moved, and the wake is skipped.
            Vec3 orbPrev = sword.orbitPosition(Math.max(0.0F, age - 1.8F)).subtract(orbNow);
            if (orbPrev.lengthSqr() > 0.04) {
                YangJianVisuals.wake(consumer, mat, orbPrev, Vec3.ZERO, 0.04, 0.18
                        * spawnScale, DivineDragonVfx.JADE, 0.0, 0.48 * spawnScale);
            }
            int release = sword.releaseTick();
            if (age >= release - 6.0F) {
                // Over the last six age units before release, aimU runs from 0 to 1, which shrinks
                // the ring and raises its opacity. For example, with release 40 at age 37, aimU is
                // 0.5, the radius is 1.025 × spawnScale and the alpha is 0.625.
                float aimU = Mth.clamp((age - (release - 6.0F)) / 6.0F, 0.0F, 1.0F);
                double ringR = (1.35 - 0.65 * aimU) * spawnScale;
                DivineDragonVfx.orientedRing(consumer, mat, dir.scale(0.35), side, up, ringR, 0.1,
                        YangJianVisuals.tint(DivineDragonVfx.GOLD.core(), 0.35 + 0.55 * aimU));
            }
        } else {
            // Launched: brief launch shock ring and cone, then growing trails.
            if (fAge >= 0.0F && fAge < 5.5F) {
                double t = fAge / 5.5;
                // The quadratic falloff fades the shock quickly. At fAge 2.75, t is 0.5 and fade
                // is 0.25, which puts the ring 1.3 behind the blade with radius 1.475 and width
                // 0.075.
                double fade = (1.0 - t) * (1.0 - t);
                DivineDragonVfx.orientedRing(consumer, mat, dir.scale(-0.6 - t * 1.4), side, up, 0.55 + t
                        * 1.85, 0.14 * fade + 0.04, YangJianVisuals.tint(DivineDragonVfx.JADE.core(),
                        fade * 0.92));
                YangJianVisuals.sonicCone(consumer, mat, dir.scale(1.8), dir, 2.8, 0.78,
                        DivineDragonVfx.JADE, fade * 0.72);
            }
            // The trail grows 2.4 per flight-age unit from a length of 2 and caps at 10.5 once
            // fAge reaches about 3.54.
            double trailLen = Math.min(10.5, 2.0 + fAge * 2.4);
            YangJianVisuals.wake(consumer, mat, dir.scale(-trailLen), dir.scale(1.2), 0.04, 0.28,
                    DivineDragonVfx.JADE, 0.0, 0.88);
            YangJianVisuals.wake(consumer, mat, dir.scale(-trailLen * 1.22), dir.scale(-0.3), 0.08, 0.52,
                    DivineDragonVfx.SAKURA, 0.0, 0.36);
        }

        double s = spawnScale;
        int whiteCore = YangJianVisuals.tint(0xFFFFFF, 0.98);
        int jadeEdge = YangJianVisuals.tint(DivineDragonVfx.JADE.body(), 0.78);
        int jadeVeil = YangJianVisuals.tint(DivineDragonVfx.JADE.glow(), 0.24);
        int sakWing = YangJianVisuals.tint(DivineDragonVfx.SAKURA.body(), 0.88);
        int sakTip = YangJianVisuals.tint(DivineDragonVfx.SAKURA.glow(), 0.45);
        int goldGuard = YangJianVisuals.tint(DivineDragonVfx.GOLD.core(), 0.94);

        // Blade body: four faces meeting at the tip, plus a translucent veil.
        Vec3 tip = dir.scale(3.45 * s);
        Vec3 midSpineU = dir.scale(1.15 * s).add(up.scale(0.14 * s));
        Vec3 midSpineD = dir.scale(1.15 * s).subtract(up.scale(0.14 * s));
        Vec3 edgeL = dir.scale(1.05 * s).add(side.scale(0.32 * s));
        Vec3 edgeR = dir.scale(1.05 * s).subtract(side.scale(0.32 * s));
        Vec3 baseCenter = dir.scale(-0.05 * s);
        // All four faces share the tip and baseCenter and alternate a spine point with an edge
        // point. Together they close a diamond cross-section, with a white spine, jade edges and a
        // gold base.
        YangJianVisuals.quad(consumer, mat, tip, edgeL, baseCenter, midSpineU, whiteCore, jadeEdge,
                goldGuard, whiteCore);
        YangJianVisuals.quad(consumer, mat, tip, midSpineU, baseCenter, edgeR, whiteCore, whiteCore,
                goldGuard, jadeEdge);
        YangJianVisuals.quad(consumer, mat, tip, midSpineD, baseCenter, edgeL, whiteCore, whiteCore,
                goldGuard, jadeEdge);
        YangJianVisuals.quad(consumer, mat, tip, edgeR, baseCenter, midSpineD, whiteCore, jadeEdge,
                goldGuard, whiteCore);
        // The veil lies flat in the side plane and extends past the tip, giving a wider
        // translucent halo around the blade.
        YangJianVisuals.quad(consumer, mat, tip.add(dir.scale(0.45 * s)), side.scale(0.55 * s).add(dir
                .scale(0.9 * s)), dir.scale(-0.3 * s), side.scale(-0.55 * s).add(dir.scale(0.9 * s)),
                jadeVeil, jadeVeil, jadeVeil, jadeVeil);

        // Feather-shaped guard wings on both sides.
        for (int sign : new int[]{-1, 1}) {
            Vec3 gRootF = dir.scale(0.22 * s);
            Vec3 gRootB = dir.scale(-0.28 * s);
            Vec3 gMid = dir.scale(-0.18 * s).add(side.scale(sign * 0.62 * s)).add(up.scale(0.1 * s));
            Vec3 gTip = dir.scale(-0.72 * s).add(side.scale(sign * 1.05 * s)).add(up.scale(0.18 * s));
            Vec3 gMidD = dir.scale(-0.18 * s).add(side.scale(sign * 0.62 * s)).subtract(up.scale(0.1
                    * s));
            YangJianVisuals.quad(consumer, mat, gRootF, gMid, gTip, gRootB, goldGuard, sakWing, sakTip,
                    sakWing);
            YangJianVisuals.quad(consumer, mat, gRootF, gRootB, gTip, gMidD, goldGuard, sakWing, sakTip,
                    sakWing);
        }

        YangJianVisuals.flare(consumer, mat, Vec3.ZERO, side, up, 0.24 * s, 0.42 * s, DivineDragonVfx.GOLD);
        Vec3 hiltEnd = dir.scale(-1.15 * s);
        // The hilt tapers from 0.16 wide at the blade base to 0.12 at hiltEnd and shifts from gold
        // to sakura.
        YangJianVisuals.quad(consumer, mat, baseCenter.add(side.scale(0.08 * s)), baseCenter.subtract(side
                .scale(0.08 * s)), hiltEnd.subtract(side.scale(0.06 * s)), hiltEnd.add(side.scale(0.06 * s)),
                goldGuard, goldGuard, sakWing, sakWing);

        // Fluttering tassel behind the hilt, fading to transparent.
        double flutter = Math.sin(age * 0.65 + sword.slot()) * 0.22 * s;
        Vec3 tasselTip = dir.scale(-2.05 * s).add(side.scale(flutter)).add(up.scale(flutter * 0.5));
        int zeroSak = YangJianVisuals.tint(DivineDragonVfx.SAKURA.glow(), 0.0);
        // Passing tasselTip as two corners collapses the quad into a triangle whose tip has zero
        // alpha, so the tassel fades out at its end.
        YangJianVisuals.quad(consumer, mat, hiltEnd.add(side.scale(0.14 * s)), hiltEnd.subtract(side
                .scale(0.14 * s)), tasselTip, tasselTip, sakWing, sakWing, zeroSak, zeroSak);
    }

    @Override
    protected AABB getBoundingBoxForCulling(SakuraFeatherBlade entity) {
        return entity.combatRenderBounds();
    }
}

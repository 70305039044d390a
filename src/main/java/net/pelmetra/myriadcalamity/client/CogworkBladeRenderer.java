/*
 * Draws a projectile blade as untextured, vertex-coloured geometry: a flat fading halo, a thick
 * crescent blade and five tapering trail streaks behind it. Four crescent profiles are built once
 * at class load and shared by every render. Each frame, collect turns the pose so local +Z follows
 * the entity's motion, adds a small roll wobble, then emits four-vertex groups through bladeQuad
 * and vertex before restoring the pose.
 */
package net.pelmetra.myriadcalamity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;
import net.pelmetra.myriadcalamity.entity.CogworkBlade;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class CogworkBladeRenderer extends CombatEntityRenderer<CogworkBlade> {
    private static final int SEGMENTS = 8;
    /**
     * All four profiles share the arc shape and every loop reads point pairs i and i+1 across
     * them. OUTER and INNER have the same width and tip depth, so they meet at both tips, and the
     * crescent is deepest at the centre (0.44 down to 0.12).
     */
    private static final double[][] AURA = arc(0.94, 0.54, -0.32);
    private static final double[][] OUTER = arc(0.76, 0.44, -0.26);
    private static final double[][] INNER = arc(0.76, 0.12, -0.26);
    private static final double[][] CORE = arc(0.72, 0.42, -0.22);

    /**
     * Returns SEGMENTS + 1 points with t going from -1 to 1. The second value is -bulge at t = 0,
     * since cos is 1, and tipZ at t = ±1, since cos is 0. For AURA that gives -0.54 at the middle
     * and -0.32 at both tips.
     */
    private static double[][] arc(double width, double bulge, double tipZ) {
        double[][] pts = new double[SEGMENTS + 1][2];
        for (int i = 0; i <= SEGMENTS; i++) {
            double t = i / (double) SEGMENTS * 2.0 - 1.0;
            double curve = Math.cos(t * Math.PI * 0.5);
            pts[i][0] = t * width;
            pts[i][1] = tipZ - (bulge + tipZ) * curve;
        }
        return pts;
    }

    public CogworkBladeRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0f;
    }

    @Override
    protected void collect(CogworkBlade blade, float partial, PoseStack pose, CombatGeometry buffers, int light) {
        pose.pushPose();
        var velocity = blade.getDeltaMovement();
        // Skips the turn when almost still, so a zero vector is never normalized and the blade
        // keeps its local orientation.
        if (velocity.lengthSqr() > 1.0E-7) {
            pose.mulPose(new Quaternionf().rotationTo(
                    new Vector3f(0f, 0f, 1f),
                    new Vector3f((float) velocity.x, (float) velocity.y, (float) velocity.z)
                            .normalize()));
        }
        // Roll of up to ±6 degrees. Adding the entity id shifts the phase, so blades alive
        // together do not sway in step.
        float shimmer = Mth.sin(
                (blade.tickCount + partial) * 0.45f + blade.getId()) * 6f;
        pose.mulPose(new Quaternionf()
                .rotationZ(shimmer * (float) (Math.PI / 180.0)));
        var v = buffers.quads();
        var m = pose.last().pose();
        boolean silver = blade.silver();
        // Colours are ARGB. Each *Zero value keeps the RGB of its partner with alpha 0, so a
        // gradient toward it fades to transparent instead of changing hue.
        int auraCol = silver ? 0x465EB8FF : 0x46F49B2A;
        int auraZero = silver ? 0x005EB8FF : 0x00F49B2A;
        int faceCol = silver ? 0xE698E2FF : 0xE6FFBE4D;
        int sideCol = silver ? 0xEE4C8CC4 : 0xEEB8681C;
        int edgeCol = silver ? 0xFFF5FEFF : 0xFFFFFAE0;
        int trailBody = silver ? 0xA880D4FF : 0xA8FFCA62;
        int trailZero = silver ? 0x0080D4FF : 0x00FFCA62;
        // Halo ring in the y = 0 plane, fully transparent at the AURA rim and partly opaque where
        // it meets the blade's outer edge.
        for (int i = 0; i < SEGMENTS; i++) {
            double[] ao = AURA[i];
            double[] bo = AURA[i + 1];
            double[] ai = OUTER[i];
            double[] bi = OUTER[i + 1];
            bladeQuad(v, m, ao[0], ao[1], 0, bo[0], bo[1], 0, bi[0], bi[1], 0, ai[0], ai[1], 0,
                    auraZero, auraZero, auraCol, auraCol);
        }
        for (int i = 0; i < SEGMENTS; i++) {
            double[] a = OUTER[i];
            double[] b = OUTER[i + 1];
            double[] c = INNER[i + 1];
            double[] d = INNER[i];
            double[] ca = CORE[i];
            double[] cb = CORE[i + 1];
            // Thickness peaks mid-blade and thins at the tips. For i = 0 it is 0.018 +
            // 0.068·sin(π/16) ≈ 0.031, and for i = 3 it is ≈ 0.085.
            double thick = 0.018 + 0.068
                    * Math.sin((i + 0.5) * Math.PI / SEGMENTS);
            // Bottom and top faces, bright along the outer edge and blending to face colour
            // inward.
            for (double y : new double[]{-thick, thick}) {
                bladeQuad(v, m, a[0], a[1], y, b[0], b[1], y, c[0], c[1], y, d[0], d[1], y,
                        edgeCol, edgeCol, faceCol, faceCol);
            }
            // Closes the outer rim between the two faces. The quad below closes the inner rim in
            // the darker side colour.
            bladeQuad(v, m, a[0], a[1], -thick, b[0], b[1], -thick, b[0], b[1], thick,
                    a[0], a[1], thick, edgeCol, edgeCol, edgeCol, edgeCol);
            bladeQuad(v, m, d[0], d[1], -thick, c[0], c[1], -thick, c[0], c[1], thick,
                    d[0], d[1], thick, sideCol, sideCol, sideCol, sideCol);
            // Raised 0.008 above the top face so the OUTER-to-CORE highlight does not share a
            // depth with it and flicker.
            bladeQuad(v, m, a[0], a[1], thick + 0.008, b[0], b[1], thick + 0.008, cb[0], cb[1],
                    thick + 0.008, ca[0], ca[1], thick + 0.008, edgeCol, edgeCol, faceCol, faceCol);
        }
        double[] lanes = {-0.62, -0.28, 0, 0.28, 0.62};
        double[] lengths = {0.95, 1.35, 1.65, 1.35, 0.95};
        double[] widths = {0.042, 0.055, 0.075, 0.055, 0.042};
        for (int k = 0; k < lanes.length; k++) {
            double x = lanes[k];
            double len = lengths[k];
            double w = widths[k];
            // Outer lanes start further back, e.g. x = 0.62 gives zStart ≈ -0.176, so the streaks
            // follow the swept-back crescent.
            double zStart = -0.04 - Math.abs(x) * 0.22;
            int colHead = (k == 2) ? edgeCol : trailBody;
            vertex(v, m, x - w, 0, zStart, colHead);
            vertex(v, m, x + w, 0, zStart, colHead);
            // The tail narrows to 10% of the head width and fades to alpha 0.
            vertex(v, m, x + w * 0.10, 0, zStart - len, trailZero);
            vertex(v, m, x - w * 0.10, 0, zStart - len, trailZero);
            // Centre and outermost lanes get a second, vertical streak crossing the flat one, so
            // they stay visible when seen edge-on.
            if (k == 0 || k == 2 || k == 4) {
                vertex(v, m, x, -w * 0.75, zStart, colHead);
                vertex(v, m, x, w * 0.75, zStart, colHead);
                vertex(v, m, x, w * 0.08, zStart - len * 0.85, trailZero);
                vertex(v, m, x, -w * 0.08, zStart - len * 0.85, trailZero);
            }
        }
        // Balances the pushPose, so the turn and roll do not carry over to whatever is drawn next.
        pose.popPose();
    }

    private static void bladeQuad(VertexConsumer v, Matrix4f m,
            double ax, double aArc, double aD,
            double bx, double bArc, double bD,
            double cx, double cArc, double cD,
            double dx, double dArc, double dD,
            int colA, int colB, int colC, int colD) {
        // Maps each (x, arc, depth) point to (x, depth, -arc): the arc lies in the X–Z plane and
        // depth becomes Y thickness.
        vertex(v, m, ax, aD, -aArc, colA);
        vertex(v, m, bx, bD, -bArc, colB);
        vertex(v, m, cx, cD, -cArc, colC);
        vertex(v, m, dx, dD, -dArc, colD);
    }

    private static void vertex(VertexConsumer v, Matrix4f m, double x, double y, double z, int color) {
        v.addVertex(m, (float) x, (float) y, (float) z).setColor(color);
    }
}

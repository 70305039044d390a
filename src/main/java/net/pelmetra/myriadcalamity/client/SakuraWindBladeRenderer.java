/*
 * Renders a sakura wind blade projectile as a single crescent of quads laid along its horizontal
 * heading. The heading, a perpendicular side axis and world up form a frame that is handed to
 * DivineDragonVfx.bladeCrescent, with the blade's mode choosing which axes are used, the span, the
 * remaining size arguments and the colour. A fade factor from the blade's life progress dims the
 * crescent over the last part of its life, and drawing stops once it is nearly invisible. Culling
 * uses the entity's own combat render bounds.
 */
package net.pelmetra.myriadcalamity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.pelmetra.myriadcalamity.entity.SakuraWindBlade;

import org.joml.Matrix4f;

/** Draws the sakura wind blade as a crescent shaped by its mode, fading out near the end of its life. */
public final class SakuraWindBladeRenderer
        extends CombatEntityRenderer<SakuraWindBlade> {
    public SakuraWindBladeRenderer(EntityRendererProvider.Context context) {
        super(context);
        // A zero radius means no ground shadow is drawn under the blade.
        shadowRadius = 0.0F;
    }

    @Override
    protected void collect(SakuraWindBlade blade, float partial,
            PoseStack pose, CombatGeometry buffers, int light) {
        // Vertical motion is dropped so the frame stays level. When horizontal speed is near zero
        // (squared length under 1e-6), the heading falls back to +Z instead of normalizing a
        // near-zero vector.
        Vec3 delta = blade.getDeltaMovement();
        Vec3 direction = new Vec3(delta.x, 0.0, delta.z);
        direction = direction.lengthSqr() < 1.0E-6
                ? new Vec3(0.0, 0.0, 1.0)
                : direction.normalize();
        // This is the heading rotated 90 degrees about Y. For example, heading (0,0,1) gives side
        // (-1,0,0).
        Vec3 side = new Vec3(-direction.z, 0.0, direction.x);
        Vec3 up = new Vec3(0.0, 1.0, 0.0);
        float life = blade.lifeProgress(partial);
        // Fade stays 1 until life passes 0.82, then falls linearly to 0 over the last 0.18. Life
        // 0.91 gives 1 - 0.09/0.18 = 0.5, and life 1.0 gives 0. Math.max keeps the value at 0 if
        // life overshoots 1.
        double fade = life > 0.82F
                ? Math.max(0.0, 1.0 - ((life - 0.82F) / 0.18F))
                : 1.0;
        // Below 0.01 nothing is emitted, so a blade in its final moments adds no geometry.
        if (fade <= 0.01) {
            return;
        }
        // Tick count plus the partial tick gives a continuous time, so the crescent animates
        // smoothly between ticks.
        float time = blade.tickCount + partial;
        VertexConsumer vertices = buffers.quads();
        Matrix4f matrix = pose.last().pose();
        int mode = blade.mode();
        if (mode == SakuraWindBlade.MODE_SWEEP) {
            // Sweep mode lies flat in the side/up frame, with a span of half of bladeWidth.
            DivineDragonVfx.bladeCrescent(vertices, matrix, direction, side, up,
                    blade.bladeWidth() * 0.5, 4.1, 0.22, fade, time,
                    DivineDragonVfx.JADE, true);
        } else if (mode == SakuraWindBlade.MODE_VERTICAL) {
            // Vertical mode swaps side and up so the crescent stands upright. It spans half of
            // bladeHeight and takes a fifth of bladeWidth as its thickness argument.
            DivineDragonVfx.bladeCrescent(vertices, matrix, direction, up, side,
                    blade.bladeHeight() * 0.5, 4.8,
                    blade.bladeWidth() * 0.2, fade, time,
                    DivineDragonVfx.JADE, true);
        } else if (mode == SakuraWindBlade.MODE_CROSS) {
            // Cross mode turns the side/up pair about the heading by tiltDegrees, keeping the two
            // axes perpendicular. At 90 degrees, longAxis becomes up and thickAxis becomes -side.
            double tilt = Math.toRadians(blade.tiltDegrees());
            Vec3 longAxis = side.scale(Math.cos(tilt))
                    .add(up.scale(Math.sin(tilt)));
            Vec3 thickAxis = up.scale(Math.cos(tilt))
                    .subtract(side.scale(Math.sin(tilt)));
            DivineDragonVfx.bladeCrescent(vertices, matrix, direction,
                    longAxis, thickAxis, blade.bladeWidth() * 0.5, 4.2,
                    0.48, fade, time, DivineDragonVfx.JADE, true);
        } else if (mode == SakuraWindBlade.MODE_HIGH_ARC) {
            // High-arc mode keeps the flat sweep frame but uses the VIOLET_JADE colour.
            DivineDragonVfx.bladeCrescent(vertices, matrix, direction, side, up,
                    blade.bladeWidth() * 0.5, 4.5, 0.72, fade, time,
                    DivineDragonVfx.VIOLET_JADE, true);
        } else {
            // Any other mode value uses the same tilted frame as cross mode, with smaller size
            // arguments.
            double tilt = Math.toRadians(blade.tiltDegrees());
            Vec3 longAxis = side.scale(Math.cos(tilt))
                    .add(up.scale(Math.sin(tilt)));
            Vec3 thickAxis = up.scale(Math.cos(tilt))
                    .subtract(side.scale(Math.sin(tilt)));
            DivineDragonVfx.bladeCrescent(vertices, matrix, direction,
                    longAxis, thickAxis, blade.bladeWidth() * 0.5, 2.8,
                    0.38, fade, time, DivineDragonVfx.JADE, true);
        }
    }

    @Override
    protected AABB getBoundingBoxForCulling(SakuraWindBlade entity) {
        // Culling tests the box from combatRenderBounds rather than the default entity box.
        return entity.combatRenderBounds();
    }
}

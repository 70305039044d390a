/*
 * Renders a tri-pointed blade projectile in one pose as four layers: a gold trail from
 * YangJianProjectileTrail, a sonic cone ahead of the blade, an eight-point spiral wake behind it,
 * and the weapon model turned to point along its heading. The heading comes from velocity, or from
 * the look angle when the blade is nearly still. The same direction drives the cone, the spiral
 * frame and the model's rotation.
 */
package net.pelmetra.myriadcalamity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;
import net.pelmetra.myriadcalamity.entity.TriPointedBlade;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Draws the tri-pointed blade projectile with its trail, sonic cone, spiral wake and weapon model. */
public final class TriPointedBladeRenderer extends CombatEntityRenderer<TriPointedBlade> {
    private final YangJianModel model;
    private final YangJianProjectileTrail trail = new YangJianProjectileTrail();

    public TriPointedBladeRenderer(EntityRendererProvider.Context context) {
        super(context);
        model = new YangJianModel(context.getResourceManager());
        shadowRadius = 0.2F;
    }

    @Override
    protected void collect(TriPointedBlade blade, float partial, PoseStack pose,
            CombatGeometry buffers, int light) {
        VertexConsumer v = buffers.quads();
        Matrix4f m = pose.last().pose();
        trail.render(blade, partial, 6.2, 0.24, YangJianVisuals.GOLD, v, m);
        Vec3 motion = blade.getDeltaMovement();
        // Below 1e-7 squared speed, the look angle supplies the heading instead.
        if (motion.lengthSqr() < 1.0E-7) {
            motion = blade.getLookAngle();
        }
        Vec3 dir = motion.normalize();
        // If both vectors are zero, normalize yields a zero vector and the cone and wake are
        // skipped.
        if (dir.lengthSqr() > 1.0E-6) {
            YangJianVisuals.sonicCone(v, m, dir.scale(1.15), dir, 2.35, 0.52, YangJianVisuals.GOLD, 0.78);
            Vec3 side = YangJianVisuals.side(dir);
            Vec3 up = dir.cross(side);
            // Phase advances 0.55 rad per tick, so the spiral turns over time.
            double phase = (blade.tickCount + partial) * 0.55;
            Vec3 prev = dir.scale(0.95);
            // For t = i/8, each point lies 0.95 − 2.4t along the heading, twisting through 2.4π in
            // total, with a radius growing from 0.14 to 0.48. Each wake segment joins a point to
            // the previous one, with size and alpha arguments tapering as t grows. The first size
            // argument reaches 0 at t = 1, where the point sits 1.45 behind the origin.
            for (int i = 1; i <= 8; i++) {
                double t = i / 8.0;
                double a = phase + t * Math.PI * 2.4;
                double r = 0.14 + t * 0.34;
                Vec3 pt = dir.scale(0.95 - t * 2.4).add(side.scale(Math.cos(a) * r)).add(up.scale(Math.sin(a) * r));
                YangJianVisuals.wake(v, m, pt, prev, 0.025 * (1.0 - t), 0.055 * (1.0 - t * 0.5), YangJianVisuals.GOLD, (1.0 - t) * 0.65, (1.0 - t * 0.5) * 0.9);
                prev = pt;
            }
        }
        pose.pushPose();
        // The model's tip is -Y; align it with the motion direction.
        pose.mulPose(new Quaternionf().rotationTo(new Vector3f(0.0F, -1.0F, 0.0F),
            new Vector3f((float) dir.x, (float) dir.y, (float) dir.z)));
        // The model is drawn at 0.94 scale.
        float scale = 0.94F;
        pose.scale(scale, scale, scale);
        // The weapon mesh uses a cutout type over YangJianRenderer's texture, with no overlay.
        buffers.mesh(pose, RenderTypes.entityCutout(YangJianRenderer.TEXTURE),
            (stack, vertices) -> model.renderWeapon(
            stack, vertices, light, OverlayTexture.NO_OVERLAY));
        pose.popPose();
    }
}

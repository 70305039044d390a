/*
 * Draws a projectile as two crossed diamond quads pointing along its flight direction, plus a
 * tapering trail behind it whose length grows with speed and age.
 */
package net.pelmetra.myriadcalamity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.phys.Vec3;
import net.pelmetra.myriadcalamity.entity.DebugProjectile;

import org.joml.Matrix4f;

public final class DebugProjectileRenderer extends CombatEntityRenderer<DebugProjectile> {
	public DebugProjectileRenderer(EntityRendererProvider.Context context) {
		super(context);
	}

	@Override
	protected void collect(DebugProjectile projectile, float partial, PoseStack pose, CombatGeometry buffers,
			int light) {
		Vec3 velocity = projectile.flightVelocity();
		// A near-zero velocity has no direction to normalize, so nothing is drawn.
		if (velocity.lengthSqr() < 1.0e-6)
			return;
		Vec3 forward = velocity.normalize();
		Vec3 side = YangJianVisuals.side(forward);
		Vec3 up = forward.cross(side);
		Matrix4f mat = pose.last().pose();
		VertexConsumer quads = buffers.quads();
		// Capped at 12; e.g. speed 2 at tickCount 3 with partial 0.5 gives 2 × 2.5 = 5, while on
		// the first tick with partial 0 it is 0 and no trail is drawn.
		double trailLength = Math.min(12.0,
				velocity.length() * Math.max(0.0F, projectile.tickCount - 1 + partial));
		if (trailLength > 0.08) {
			Vec3 end = forward.scale(-trailLength);
			int bright = YangJianVisuals.tint(7_724_287, 0.75);
			int clear = YangJianVisuals.tint(7_724_287, 0.0);
			for (Vec3 axis : new Vec3[] { side, up }) {
				Vec3 width = axis.scale(0.045);
				// Both far vertices sit at end, so each trail quad narrows to a point while its
				// color runs from bright to clear.
				YangJianVisuals.quad(quads, mat, width, width.scale(-1), end, end, bright, bright, clear, clear);
			}
		}
		Vec3 tip = forward.scale(0.66);
		Vec3 back = forward.scale(-0.45);
		for (Vec3 axis : new Vec3[] { side, up }) {
			Vec3 shoulder = axis.scale(0.105);
			// The head spans 0.66 ahead to 0.45 behind the origin and 0.105 to each side, with the
			// tip vertex in opaque white.
			YangJianVisuals.quad(quads, mat, tip, shoulder, back, shoulder.scale(-1), 0xffff_ffff,
					0xff76_dcff, 0xff9d_e8ff, 0xff76_dcff);
		}
	}
}

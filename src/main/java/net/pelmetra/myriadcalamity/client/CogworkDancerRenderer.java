package net.pelmetra.myriadcalamity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.pelmetra.myriadcalamity.entity.CogworkDancer;

import org.joml.Matrix4f;

/** Draws a Cogwork Dancer as a standing gold (leader) or silver (follower) diamond, with its action's telegraph. */
public final class CogworkDancerRenderer extends CombatEntityRenderer<CogworkDancer> {
	public CogworkDancerRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.shadowRadius = 0.5F;
	}

	@Override
	protected void collect(CogworkDancer dancer, float partial, PoseStack pose, CombatGeometry buffers, int light) {
		Matrix4f mat = pose.last().pose();
		VertexConsumer quads = buffers.quads();
		int core = dancer.follower() ? 0xfff5_fdff : 0xffff_fce6;
		int body = dancer.follower() ? 0xffa2_e2ff : 0xffff_d266;
		Vec3 top = new Vec3(0, dancer.getBbHeight(), 0);
		Vec3 waist = new Vec3(0, dancer.getBbHeight() * 0.55, 0);
		Vec3 foot = Vec3.ZERO;
		// Two crossed diamonds form the body: a bright crown, tinted waist and foot.
		for (Vec3 axis : new Vec3[] { new Vec3(1, 0, 0), new Vec3(0, 0, 1) }) {
			Vec3 side = axis.scale(dancer.getBbWidth() * 0.5);
			YangJianVisuals.quad(quads, mat, top, waist.add(side), foot, waist.subtract(side), core, body, body, body);
		}
		// The effects place themselves in world space against a camera; here the camera is the
		// dancer's interpolated position, which the pose already stands at.
		Vec3 at = new Vec3(Mth.lerp(partial, dancer.xOld, dancer.getX()), Mth.lerp(partial, dancer.yOld, dancer.getY()),
				Mth.lerp(partial, dancer.zOld, dancer.getZ()));
		CogworkCombatEffects.render(dancer, partial, pose, buffers, at);
	}

	/** The telegraphs reach well past the body: the spin's mandala is almost 11 blocks across each way. */
	@Override
	protected AABB getBoundingBoxForCulling(CogworkDancer dancer) {
		return dancer.getBoundingBox().inflate(16);
	}
}

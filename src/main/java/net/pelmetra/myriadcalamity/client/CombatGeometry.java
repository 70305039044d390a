/*
 * Gathers combat effect geometry during one render and hands it to a SubmitNodeCollector
 * afterwards. Colored vertices written through quads() are stored as raw positions and packed
 * colors. mesh() queues callbacks with the pose current at that moment. submit() replays the
 * stored vertices in one custom-geometry submission and each queued mesh in its own, except during
 * a shader pack shadow pass.
 */
package net.pelmetra.myriadcalamity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import it.unimi.dsi.fastutil.floats.FloatArrayList;
import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;

final class CombatGeometry {
	private final QuadVertices quads = new QuadVertices();
	private final List<Pass> meshes = new ArrayList<>();

	VertexConsumer quads() {
		return this.quads;
	}

	void mesh(PoseStack relative, RenderType type, BiConsumer<PoseStack, VertexConsumer> draw) {
		// Copying the last pose fixes the transform as of this call, so later pushes or pops on
		// relative do not move the mesh.
		this.meshes.add(new Pass(relative.last().copy(), type, draw));
	}

	void submit(PoseStack base, SubmitNodeCollector collector) {
		ShaderPackSupport.Pass renderPass = ShaderPackSupport.pass();
		// In the shadow pass neither the quads nor the queued meshes are submitted.
		if (renderPass == ShaderPackSupport.Pass.SHADOW)
			return;
		if (!this.quads.colors.isEmpty())
			collector.submitCustomGeometry(base, CombatEffectRenderLayer.type(renderPass),
					(entry, vertices) -> this.quads.draw(entry, CombatEffectRenderLayer.adapt(vertices, renderPass)));
		for (Pass pass : this.meshes) {
			// The stored transform is applied inside a push/pop, so each mesh starts from base
			// alone and does not inherit the previous mesh's transform.
			base.pushPose();
			base.mulPose(pass.transform().pose());
			collector.submitCustomGeometry(base, pass.type(),
					(entry, vertices) -> draw(entry, vertices, pass.draw()));
			base.popPose();
		}
	}

	static void draw(PoseStack.Pose entry, VertexConsumer vertices, BiConsumer<PoseStack, VertexConsumer> draw) {
		// Wraps the collector's pose entry in a fresh PoseStack so the callback can push, pop and
		// transform as on any stack.
		PoseStack pose = new PoseStack();
		pose.last().set(entry);
		draw.accept(pose, vertices);
	}

	private record Pass(
			PoseStack.Pose transform, RenderType type, BiConsumer<PoseStack, VertexConsumer> draw) {
	}

	/**
	 * Keeps only positions and colors; UV, light, normal and line width calls are accepted and
	 * dropped.
	 */
	private static final class QuadVertices implements VertexConsumer {
		private final FloatArrayList positions = new FloatArrayList();
		private final IntArrayList colors = new IntArrayList();

		@Override
		public VertexConsumer addVertex(float x, float y, float z) {
			this.positions.add(x);
			this.positions.add(y);
			this.positions.add(z);
			return this;
		}

		@Override
		public VertexConsumer setColor(int color) {
			this.colors.add(color);
			return this;
		}

		@Override
		public VertexConsumer setColor(int r, int g, int b, int a) {
			// Packs the channels as ARGB, for example r=255, g=0, b=0, a=128 gives 0x80FF0000.
			return setColor(a << 24 | r << 16 | g << 8 | b);
		}

		@Override
		public VertexConsumer setUv(float u, float v) {
			return this;
		}

		public VertexConsumer setUv1(int u, int v) {
			return this;
		}

		public VertexConsumer setUv2(int u, int v) {
			return this;
		}

		@Override
		public VertexConsumer setNormal(float x, float y, float z) {
			return this;
		}

		@Override
		public VertexConsumer setLineWidth(float width) {
			return this;
		}

		private void draw(PoseStack.Pose pose, VertexConsumer vertices) {
			// The count comes from the colors list, so vertex i is replayed with the i-th color
			// and the position stored in floats i*3 to i*3+2.
			for (int i = 0; i < this.colors.size(); i++) {
				int at = i * 3;
				vertices.addVertex(pose, this.positions.getFloat(at), this.positions.getFloat(at + 1),
						this.positions.getFloat(at + 2)).setColor(this.colors.getInt(i));
			}
		}
	}
}

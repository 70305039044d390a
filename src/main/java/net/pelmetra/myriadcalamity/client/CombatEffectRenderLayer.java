/*
 * Combat effects are recorded into a QuadBuffer and replayed when the mesh is issued, with the
 * render type and vertex path chosen by whether a shader pack is active. With a shader pack, quads
 * go through CombatEffectRenderLayer, which collects four corners at a time and writes each with a
 * fixed UV, a computed face normal and light, plus a reversed face when cull is set. Without one,
 * translucent quads are replayed unchanged and additive ones become triangles in both windings.
 * Callers give each vertex its position first and then exactly one color.
 */
package net.pelmetra.myriadcalamity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import it.unimi.dsi.fastutil.floats.FloatArrayList;
import it.unimi.dsi.fastutil.ints.IntArrayList;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.pelmetra.myriadcalamity.MyriadCalamity;

/**
 * Vertex consumer that turns combat effect quads into textured, lit and normal-carrying
 * vertices when a shader pack is active.
 */
public final class CombatEffectRenderLayer implements VertexConsumer {
    /**
     * Packed light handed to setLight when an effect must not depend on world lighting; emissive
     * and the COLOR pass use it.
     */
    private static final int FULL_BRIGHT = 0xF000F0;
    /**
     * One untransformed pose stack shared by every mesh call; placement comes from the stack
     * passed to each playback callback.
     */
    private static final PoseStack IDENTITY = new PoseStack();

    private final VertexConsumer output;
    private final boolean overlay;
    private final int light;
    /**
     * When set, writeQuad emits a second, reversed face.
     */
    private final boolean cull;

    /** Render types used with and without an active shader pack. */
    private static final class Layers {
        static final RenderType ORIGINAL, ADDITIVE, SHADERS, SHADERS_ADDITIVE;

        static {
            ORIGINAL = RenderTypes.debugQuads();
            ADDITIVE = RenderTypes.dragonRays();
            SHADERS = RenderTypes.beaconBeam(MyriadCalamity.id("textures/effect/combat_quad.png"), true);
            SHADERS_ADDITIVE = RenderTypes.eyes(MyriadCalamity.id("textures/effect/combat_quad.png"));
        }
    }

    private CombatEffectRenderLayer(VertexConsumer output, boolean overlay, int light, boolean cull) {
        this.output = output;
        this.overlay = overlay;
        this.light = light;
        this.cull = cull;
    }

    /** Provides a RenderType based on the active pass. */
    static RenderType type(ShaderPackSupport.Pass pass) {
        return pass == ShaderPackSupport.Pass.COLOR ? Layers.SHADERS : Layers.ORIGINAL;
    }

    /** Adapts a provided VertexConsumer based on the active pass. */
    static VertexConsumer adapt(VertexConsumer output, ShaderPackSupport.Pass pass) {
        // Non-COLOR passes get the original consumer back unchanged, so no UVs, normals or light
        // are added there.
        return pass == ShaderPackSupport.Pass.COLOR ? new CombatEffectRenderLayer(output, false, FULL_BRIGHT, true) : output;
    }

    /** Uses provided buffer with no further adaptation. */
    static VertexConsumer translucent(CombatGeometry buffers) {
        return buffers.quads();
    }

    /**
     * Records a translucent effect and draws its quads when the mesh is issued, adapted
     * for shader packs when one is active.
     */
    static VertexConsumer translucent(CombatGeometry buffers, int light) {
        QuadBuffer quadBuffer = new QuadBuffer();
        // Captured once here so the render type chosen now and the adaptation done at playback
        // stay consistent even if the shader state changes before the mesh is issued.
        boolean shaders = ShaderPackSupport.active();
        RenderType renderType = shaders ? Layers.SHADERS : Layers.ORIGINAL;
        buffers.mesh(IDENTITY, renderType, (stack, vertices) -> {
            // Nothing was recorded into the returned buffer, so no vertices are sent.
            if (quadBuffer.isEmpty()) return;
            VertexConsumer target = shaders ? new CombatEffectRenderLayer(vertices, false, light, true) : vertices;
            // The light given to this method only reaches the output on the shader path; the plain
            // path replays positions and colors only.
            quadBuffer.drawQuads(stack.last(), target);
        });
        return quadBuffer;
    }

    /** Same as {@link #translucent} but drawn at full brightness. */
    static VertexConsumer emissive(CombatGeometry buffers) {
        return translucent(buffers, FULL_BRIGHT);
    }

    /** Records an additive effect and draws it when the mesh is issued: as adapted quads
     * with a shader pack, otherwise as triangles in both windings. */
    static VertexConsumer additive(CombatGeometry buffers) {
        QuadBuffer quadBuffer = new QuadBuffer();
        boolean shaders = ShaderPackSupport.active();
        RenderType renderType = shaders ? Layers.SHADERS_ADDITIVE : Layers.ADDITIVE;
        buffers.mesh(IDENTITY, renderType, (stack, vertices) -> {
            if (quadBuffer.isEmpty()) return;
            // Additive quads on the shader path also get OverlayTexture.NO_OVERLAY, which the
            // translucent path never sets.
            if (shaders) quadBuffer.drawQuads(stack.last(), new CombatEffectRenderLayer(vertices, true, FULL_BRIGHT, true));
            else quadBuffer.drawDoubleSidedTriangles(stack.last(), vertices);
        });
        return quadBuffer;
    }

    /**
     * Corner state for the quad being built: three floats per corner, and corner counts corners
     * whose color has arrived.
     */
    private final float[] positions = new float[12];
    private final int[] colors = new int[4];
    private int corner;

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        // A position only fills the current slot; a second addVertex before setColor overwrites
        // it, because only setColor advances corner.
        int index = corner * 3;
        positions[index] = x;
        positions[index + 1] = y;
        positions[index + 2] = z;
        return this;
    }

    @Override
    public VertexConsumer setColor(int argb) {
        // The color closes the vertex: after the fourth one the quad is written and corner wraps
        // to 0, so vertex counts not divisible by four leave corners waiting.
        colors[corner++] = argb;
        if (corner == 4) {
            writeQuad();
            corner = 0;
        }
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        // Packs into ARGB, for example (255, 0, 0, 128) becomes 0x80FF0000.
        return setColor((alpha << 24) | (red << 16) | (green << 8) | blue);
    }

    /** Emits the buffered quad with its face normal, plus the reversed face when {@code cull} is set. */
    private void writeQuad() {
        float ax = positions[3] - positions[0], ay = positions[4] - positions[1], az = positions[5] - positions[2];
        float bx = positions[6] - positions[0], by = positions[7] - positions[1], bz = positions[8] - positions[2];
        // Cross product of edge 0→1 and edge 0→2, so corner order fixes the normal's sign; for
        // (0,0,0), (1,0,0), (1,1,0) it gives (0,0,1).
        float nx = ay * bz - az * by;
        float ny = az * bx - ax * bz;
        float nz = ax * by - ay * bx;
        float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        // Zero-area or non-finite quads cannot be normalized, so they fall back to straight up,
        // (0,1,0).
        if (length > 1.0E-8F && Float.isFinite(length)) {
            nx /= length;
            ny /= length;
            nz /= length;
        } else {
            nx = 0;
            ny = 1;
            nz = 0;
        }

        writeFace(0, 1, nx, ny, nz);
        if (cull) writeFace(3, -1, -nx, -ny, -nz);
    }

    private void writeFace(int first, int step, float nx, float ny, float nz) {
        for (int i = 0; i < 4; i++) {
            // With first 0 and step 1 the corners run 0,1,2,3; with first 3 and step -1 they run
            // 3,2,1,0, reversing the winding of the same points.
            int corner = first + step * i;
            int at = corner * 3;
            // UV follows the corner, not the emit order: 0→(0,0), 1→(1,0), 2→(1,1), 3→(0,1), so
            // both faces map the texture onto the same corners.
            float u = corner == 1 || corner == 2 ? 1 : 0;
            float v = corner >= 2 ? 1 : 0;
            VertexConsumer vertex = output.addVertex(positions[at], positions[at + 1], positions[at + 2]).setColor(colors[corner])
                    .setUv(u, v);
            if (overlay) vertex.setOverlay(OverlayTexture.NO_OVERLAY);
            vertex.setLight(light).setNormal(nx, ny, nz);
        }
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

    /** A VertexConsumer that stores vertex positions and colors for later playback. */
    private static final class QuadBuffer implements VertexConsumer {
        /**
         * Stays aligned with colors: vertex i's coordinates sit at 3*i, so each recorded vertex
         * needs exactly one setColor.
         */
        private final FloatArrayList positions = new FloatArrayList();
        private final IntArrayList colors = new IntArrayList();

        boolean isEmpty() {
            // Emptiness is judged by colors, so positions recorded without any color still count
            // as empty.
            return colors.isEmpty();
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            positions.add(x);
            positions.add(y);
            positions.add(z);
            return this;
        }

        @Override
        public VertexConsumer setColor(int color) {
            colors.add(color);
            return this;
        }

        @Override
        public VertexConsumer setColor(int r, int g, int b, int a) {
            return setColor((a << 24) | (r << 16) | (g << 8) | b);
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

        void drawQuads(PoseStack.Pose pose, VertexConsumer vertices) {
            // Vertex count comes from colors, and the pose applies the playback transform to the
            // stored positions.
            for (int i = 0; i < colors.size(); i++) {
                int at = i * 3;
                vertices.addVertex(pose, positions.getFloat(at), positions.getFloat(at + 1), positions.getFloat(at + 2))
                        .setColor(colors.getInt(i));
            }
        }

        /**
         * Emits each quad as two triangles in its original winding and two in the reverse
         * winding, so it stays visible from either side.
         */
        void drawDoubleSidedTriangles(PoseStack.Pose pose, VertexConsumer vertices) {
            // Rounds down to whole quads: 10 recorded vertices give 8, and the last two are not
            // drawn.
            int count = colors.size() & ~3;
            for (int base = 0; base < count; base += 4) {
                emitTriangle(pose, vertices, base, base + 1, base + 2);
                emitTriangle(pose, vertices, base, base + 2, base + 3);
                // The last two triangles swap b and c relative to the first two, giving (0,2,1)
                // and (0,3,2), which is the reverse winding.
                emitTriangle(pose, vertices, base, base + 2, base + 1);
                emitTriangle(pose, vertices, base, base + 3, base + 2);
            }
        }

        private void emitTriangle(PoseStack.Pose pose, VertexConsumer vertices, int a, int b, int c) {
            emitVertex(pose, vertices, a);
            emitVertex(pose, vertices, b);
            emitVertex(pose, vertices, c);
        }

        private void emitVertex(PoseStack.Pose pose, VertexConsumer vertices, int index) {
            int at = index * 3;
            vertices.addVertex(pose, positions.getFloat(at), positions.getFloat(at + 1), positions.getFloat(at + 2))
                    .setColor(colors.getInt(index));
        }
    }
}

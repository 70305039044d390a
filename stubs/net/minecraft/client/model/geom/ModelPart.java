// Stand-in for Minecraft's ModelPart (plain stand-in host, see README): a part of an entity model, with its cubes and named children.
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;

public final class ModelPart {
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public Map<String, ModelPart> children() { return children; }

    /** A box of the part, in pixels. */
    public record Cube(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {}
    /** Pivot (pixels, in the parent's space) and turn (radians, applied z, then y, then x), as the model's setupAnim poses it. */
    public float x, y, z, xRot, yRot, zRot;
    public boolean visible = true;

    /** Takes the pose (pivot, turn, visibility) of another part. */
    public void copyFrom(ModelPart other) {
        x = other.x; y = other.y; z = other.z;
        xRot = other.xRot; yRot = other.yRot; zRot = other.zRot;
        visible = other.visible;
    }

    /**
     * Submits the visible cubes of this part and its children as posed now (the matrices are taken at once, so a later
     * pose does not change what was submitted): six faces of four corners a cube, in blocks.
     */
    public void submit(com.mojang.blaze3d.vertex.PoseStack pose, net.minecraft.client.renderer.SubmitNodeCollector collector,
                       net.minecraft.client.renderer.rendertype.RenderType type, int light, int overlay, int color) {
        List<Map.Entry<org.joml.Matrix4f, Cube>> placed = new java.util.ArrayList<>();
        collect(new org.joml.Matrix4f(), placed);
        if (placed.isEmpty()) return;
        collector.submitCustomGeometry(pose, type, (entry, vertices) -> {
            for (var p : placed) {
                org.joml.Matrix4f m = new org.joml.Matrix4f(entry.pose()).mul(p.getKey());
                Cube c = p.getValue();
                for (int face = 0; face < 6; face++) {
                    int axis = face / 2, side = face % 2;
                    for (int corner = 0; corner < 4; corner++) {
                        float[] at = new float[3];
                        at[axis] = side;
                        at[(axis + 1) % 3] = corner == 1 || corner == 2 ? 1 : 0;
                        at[(axis + 2) % 3] = corner >= 2 ? 1 : 0;
                        vertices.addVertex(m, (at[0] == 0 ? c.minX() : c.maxX()) / 16, (at[1] == 0 ? c.minY() : c.maxY()) / 16,
                                        (at[2] == 0 ? c.minZ() : c.maxZ()) / 16)
                                .setColor(color).setUv(0, 0).setOverlay(overlay).setLight(light)
                                .setNormal(entry, axis == 0 ? side * 2 - 1 : 0, axis == 1 ? side * 2 - 1 : 0, axis == 2 ? side * 2 - 1 : 0);
                    }
                }
            }
        });
    }

    private void collect(org.joml.Matrix4f parent, List<Map.Entry<org.joml.Matrix4f, Cube>> out) {
        if (!visible) return;
        org.joml.Matrix4f local = new org.joml.Matrix4f(parent).translate(x / 16, y / 16, z / 16).rotateZYX(zRot, yRot, xRot);
        for (Cube cube : cubes) out.add(Map.entry(local, cube));
        for (ModelPart child : children.values()) child.collect(local, out);
    }
}

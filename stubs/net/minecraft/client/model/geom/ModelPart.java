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

    public List<Cube> cubes() { return cubes; }
    public Map<String, ModelPart> children() { return children; }

    /** A box of the part, in pixels. */
    public record Cube(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {}
}

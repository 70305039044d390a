// Stand-in for Minecraft's EntityModelSet (plain stand-in host, see README): bakes model layers into part trees. The stand-in
// knows the humanoid layers the mod bakes: a head, body, two arms and two legs, one cube each, inflated for armour layers.
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EntityModelSet {
    public ModelPart bakeLayer(ModelLayerLocation layer) {
        if (!layer.model().getPath().equals("player")) throw new IllegalArgumentException("No model for " + layer);
        float inflate = switch (layer.layer()) {
            case "main" -> 0;
            case "leggings" -> 0.5F;
            default -> 1;
        };
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        parts.put("head", part(-4, -8, -4, 8, 8, 8, inflate, 0, 0, 0));
        parts.put("body", part(-4, 0, -2, 8, 12, 4, inflate, 0, 0, 0));
        parts.put("right_arm", part(-3, -2, -2, 4, 12, 4, inflate, -5, 2, 0));
        parts.put("left_arm", part(-1, -2, -2, 4, 12, 4, inflate, 5, 2, 0));
        parts.put("right_leg", part(-2, 0, -2, 4, 12, 4, inflate, -1.9F, 12, 0));
        parts.put("left_leg", part(-2, 0, -2, 4, 12, 4, inflate, 1.9F, 12, 0));
        return new ModelPart(List.of(), parts);
    }

    /** One cube (pixels, from its corner by its size, grown by inflate on each side) at the pivot x, y, z. */
    private static ModelPart part(float x, float y, float z, float w, float h, float d, float inflate, float px, float py, float pz) {
        ModelPart part = new ModelPart(List.of(new ModelPart.Cube(x - inflate, y - inflate, z - inflate,
                x + w + inflate, y + h + inflate, z + d + inflate)), Map.of());
        part.x = px;
        part.y = py;
        part.z = pz;
        return part;
    }
}

// Stand-in for GeckoLib's GeoCube (plain stand-in host, see README): six faces (null where a face has no area), turned about its own pivot
// (pixels) by its rotation (radians).
package com.geckolib.cache.model.cuboid;

import com.geckolib.cache.model.GeoQuad;
import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public record GeoCube(GeoQuad[] quads, Vector3f pivot, Vector3f rotation) {
    public void translateToPivotPoint(PoseStack pose) { pose.translate(pivot.x / 16, pivot.y / 16, pivot.z / 16); }

    public void rotate(PoseStack pose) { pose.mulPose(new Quaternionf().rotationZYX(rotation.z, rotation.y, rotation.x)); }

    public void translateAwayFromPivotPoint(PoseStack pose) { pose.translate(-pivot.x / 16, -pivot.y / 16, -pivot.z / 16); }
}

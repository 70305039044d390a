// Stand-in for GeckoLib's GeoQuad (plain stand-in host, see README): four vertices with the face normal; render writes them to a consumer.
package com.geckolib.cache.model;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.core.Direction;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public record GeoQuad(GeoVertex[] vertices, float normalX, float normalY, float normalZ, Direction direction) {
    public void render(Matrix4f pose, Vector3f normal, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        for (GeoVertex v : vertices) {
            buffer.addVertex(pose, v.posX(), v.posY(), v.posZ()).setColor(color).setUv(v.texU(), v.texV())
                    .setOverlay(packedOverlay).setLight(packedLight).setNormal(normal.x, normal.y, normal.z);
        }
    }
}

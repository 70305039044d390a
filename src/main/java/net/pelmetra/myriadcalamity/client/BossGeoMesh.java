/*
 * Holds one bone's quads parsed from a JSON array and renders them through GeckoLib's vertex and
 * pose code. Each element gives a normal "n", four vertices "v" of x, y and z in pixels plus u and
 * v, and optional "glow" and "shell" flags. transform pushes the bone's pivot, rest rotation and
 * animated pose onto a PoseStack through a BoneSnapshot of a bare bone. draw should follow
 * transform and emits only the faces of the requested pass, at full brightness for shell faces
 * and, when asked, for glowing ones.
 */
package net.pelmetra.myriadcalamity.client;

import com.geckolib.animation.state.BoneSnapshot;
import com.geckolib.cache.model.GeoBone;
import com.geckolib.cache.model.GeoLocator;
import com.geckolib.cache.model.GeoQuad;
import com.geckolib.cache.model.GeoVertex;
import com.geckolib.cache.model.cuboid.CuboidGeoBone;
import com.geckolib.cache.model.cuboid.GeoCube;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.core.Direction;

import org.joml.Vector3f;

final class BossGeoMesh {
  private final GeoBone bone;
  private final Face[] faces;

  BossGeoMesh(String name, JsonArray data) {
    // A bone with no children, cubes or locators and zero pivot and rotation, used only as the
    // source of the BoneSnapshot in transform.
    this.bone = new CuboidGeoBone(null, name, new GeoBone[0], new GeoCube[0], new GeoLocator[0], 0, 0, 0, 0, 0, 0);
    this.faces = new Face[data.size()];
    int index = 0;
    for (JsonElement element : data) {
      JsonObject object = element.getAsJsonObject();
      JsonArray rawNormal = object.getAsJsonArray("n");
      float normalX = rawNormal.get(0).getAsFloat();
      float normalY = rawNormal.get(1).getAsFloat();
      float normalZ = rawNormal.get(2).getAsFloat();
      GeoVertex[] vertices = new GeoVertex[4];
      for (int j = 0; j < vertices.length; j++) {
        // Each face needs at least four vertex arrays of at least five numbers; extra vertices are
        // ignored, and too few make get throw.
        JsonArray vertex = object.getAsJsonArray("v").get(j).getAsJsonArray();
        // Positions are divided by 16 to turn pixels into block units, while UVs pass through
        // unchanged.
        float x = vertex.get(0).getAsFloat() / 16f;
        float y = vertex.get(1).getAsFloat() / 16f;
        float z = vertex.get(2).getAsFloat() / 16f;
        vertices[j] = new GeoVertex(
            x, y, z, vertex.get(3).getAsFloat(), vertex.get(4).getAsFloat());
      }
      GeoQuad quad = new GeoQuad(vertices, normalX, normalY, normalZ,
          Direction.getApproximateNearest(normalX, normalY, normalZ));
      faces[index++] = new Face(quad, object.has("glow") && object.get("glow").getAsBoolean(),
          object.has("shell") && object.get("shell").getAsBoolean());
    }
  }

  void transform(PoseStack pose, float[] pivot, float[] restRotation, float[] position, float[] rotation, float[] scale) {
    // Only X is negated. Rest and animated rotations are summed in degrees and then converted, so
    // a rest of 90 plus an animated 0 gives about 1.571 radians.
    float x = -(pivot[0] + position[0]);
    float y = pivot[1] + position[1];
    float z = pivot[2] + position[2];
    float pitch = (restRotation[0] + rotation[0]) * (float) (Math.PI / 180);
    float yaw = (restRotation[1] + rotation[1]) * (float) (Math.PI / 180);
    float roll = (restRotation[2] + rotation[2]) * (float) (Math.PI / 180);
    BoneSnapshot snapshot = BoneSnapshot.create(bone)
        .setTranslation(x, y, z).setRotation(pitch, yaw, roll)
        .setScale(scale[0], scale[1], scale[2]);
    // Translate, then rotate, then scale, so rotation and scale act about the moved pivot.
    snapshot.translate(pose); snapshot.rotate(pose); snapshot.scale(pose);
  }

  void draw(PoseStack pose, VertexConsumer buffer, int packedLight, int packedOverlay, int color,
      boolean shellPass, boolean highlightGlow) {
    for (Face face : faces) {
      if (face.shell != shellPass) continue;
      GeoQuad quad = face.quad;
      // Precedence reads this as shellPass || (glow && highlightGlow); 0xf000f0 is full block
      // light and full sky light.
      int light = shellPass || face.glow && highlightGlow ? 0xf000f0 : packedLight;
      // The normal goes through the current pose's normal matrix, so shading follows the bone's
      // rotation.
      Vector3f normal = pose.last().transformNormal(quad.normalX(), quad.normalY(), quad.normalZ(), new Vector3f());
      quad.render(pose.last().pose(), normal, buffer, light, packedOverlay, color);
    }
  }

  private record Face(GeoQuad quad, boolean glow, boolean shell) {
  }
}

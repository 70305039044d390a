// Stand-in for GeckoLib's BoneSnapshot (plain stand-in host, see README): a bone's pose for one frame on top of its rest pose: offset (pixels),
// rotation (radians), scale and visibility; apply() hands it to the bone.
package com.geckolib.animation.state;

import com.geckolib.cache.model.GeoBone;
import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Quaternionf;

public final class BoneSnapshot {
    private final GeoBone bone;
    private float x, y, z, rotX, rotY, rotZ, scaleX = 1, scaleY = 1, scaleZ = 1;
    private boolean hidden, childrenHidden;

    private BoneSnapshot(GeoBone bone) { this.bone = bone; }

    /** A snapshot of the bone at rest. */
    public static BoneSnapshot create(GeoBone bone) { return new BoneSnapshot(bone); }

    public BoneSnapshot setTranslation(float x, float y, float z) { this.x = x; this.y = y; this.z = z; return this; }
    public BoneSnapshot setRotation(float x, float y, float z) { rotX = x; rotY = y; rotZ = z; return this; }
    public BoneSnapshot setScale(float x, float y, float z) { scaleX = x; scaleY = y; scaleZ = z; return this; }
    public float getRotX() { return rotX; }
    public float getRotY() { return rotY; }
    public void setRotX(float value) { rotX = value; }
    public void setRotY(float value) { rotY = value; }
    public boolean isHidden() { return hidden; }
    public boolean areChildrenHidden() { return childrenHidden; }

    public void apply() { bone.frameSnapshot = this; }

    public void translate(PoseStack pose) { pose.translate(x / 16, y / 16, z / 16); }
    public void rotate(PoseStack pose) { pose.mulPose(new Quaternionf().rotationZYX(rotZ, rotY, rotX)); }
    public void scale(PoseStack pose) { pose.scale(scaleX, scaleY, scaleZ); }
}

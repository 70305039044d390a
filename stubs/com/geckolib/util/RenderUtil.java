// Stand-in for GeckoLib's RenderUtil (plain stand-in host, see README): moves a pose stack into a bone's space (its frame offset, then its rest
// and frame rotation and its scale about its pivot).
package com.geckolib.util;

import com.geckolib.animation.state.BoneSnapshot;
import com.geckolib.cache.model.GeoBone;
import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Quaternionf;

public final class RenderUtil {
    private RenderUtil() {}

    public static void prepMatrixForBone(PoseStack pose, GeoBone bone) {
        BoneSnapshot frame = bone.frameSnapshot != null ? bone.frameSnapshot : BoneSnapshot.create(bone);
        frame.translate(pose);
        pose.translate(bone.pivotX() / 16, bone.pivotY() / 16, bone.pivotZ() / 16);
        pose.mulPose(new Quaternionf().rotationZYX(bone.rotZ(), bone.rotY(), bone.rotX()));
        frame.rotate(pose);
        frame.scale(pose);
        pose.translate(-bone.pivotX() / 16, -bone.pivotY() / 16, -bone.pivotZ() / 16);
    }
}

// Stand-in for Minecraft's HumanoidModel (plain stand-in host, see README): head, body, arms and legs posed from the state:
// the head follows the look, each arm takes its pose (an item held a little forward, a shield across the body, a bow raised
// along the look) and the main arm swings down with the attack.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;

public class HumanoidModel<S extends HumanoidRenderState> extends EntityModel<S> {
    public final ModelPart head, body, rightArm, leftArm, rightLeg, leftLeg;

    public HumanoidModel(ModelPart root) {
        super(root);
        head = root.children().get("head");
        body = root.children().get("body");
        rightArm = root.children().get("right_arm");
        leftArm = root.children().get("left_arm");
        rightLeg = root.children().get("right_leg");
        leftLeg = root.children().get("left_leg");
    }

    public enum ArmPose { EMPTY, ITEM, BLOCK, BOW_AND_ARROW }

    @Override
    public void setupAnim(S state) {
        head.xRot = state.xRot * Mth.DEG_TO_RAD;
        head.yRot = state.yRot * Mth.DEG_TO_RAD;
        pose(rightArm, state.rightArmPose, 1);
        pose(leftArm, state.leftArmPose, -1);
        if (state.attackTime > 0) {
            ModelPart arm = state.mainArm == HumanoidArm.RIGHT ? rightArm : leftArm;
            arm.xRot -= Mth.sin(state.attackTime * Mth.PI) * 1.2F;
        }
    }

    /** side: 1 for the right arm, -1 for the left (turns mirror). */
    private void pose(ModelPart arm, ArmPose pose, int side) {
        arm.xRot = arm.yRot = arm.zRot = 0;
        switch (pose) {
            case ITEM -> arm.xRot = -0.3F;
            case BLOCK -> {
                arm.xRot = -0.9F;
                arm.yRot = -0.5F * side;
            }
            case BOW_AND_ARROW -> {
                arm.xRot = -Mth.PI / 2 + head.xRot;
                arm.yRot = head.yRot - 0.1F * side;
            }
            default -> {}
        }
    }
}

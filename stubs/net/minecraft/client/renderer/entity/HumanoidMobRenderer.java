// Stand-in for Minecraft's HumanoidMobRenderer (plain stand-in host, see README): extracts a humanoid mob's hands, item use,
// swing, arm poses (getArmPose, per arm) and armour.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.Mob;

public abstract class HumanoidMobRenderer<T extends Mob, S extends HumanoidRenderState, M extends HumanoidModel<S>>
        extends MobRenderer<T, S, M> {
    public HumanoidMobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context, model, shadowRadius);
    }

    @Override
    public void extractRenderState(T entity, S state, float partialTick) {
        // This fills only the hands, item use, swing, arm poses and armour. The game's humanoid
        // extraction also fills crouching, swimming and elytra state.
        super.extractRenderState(entity, state, partialTick);
        state.mainArm = entity.getMainArm();
        state.isUsingItem = entity.isUsingItem();
        state.useItemHand = entity.getUsedItemHand();
        state.attackTime = entity.getAttackAnim(partialTick);
        boolean rightIsMain = state.mainArm == HumanoidArm.RIGHT;
        state.rightHandItem = entity.getItemInHand(rightIsMain ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND);
        state.leftHandItem = entity.getItemInHand(rightIsMain ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
        state.rightArmPose = getArmPose(entity, HumanoidArm.RIGHT);
        state.leftArmPose = getArmPose(entity, HumanoidArm.LEFT);
        state.headEquipment = entity.getItemBySlot(EquipmentSlot.HEAD);
        state.chestEquipment = entity.getItemBySlot(EquipmentSlot.CHEST);
        state.legsEquipment = entity.getItemBySlot(EquipmentSlot.LEGS);
        state.feetEquipment = entity.getItemBySlot(EquipmentSlot.FEET);
    }

    /** An empty hand hangs, anything held is held a little forward. */
    protected HumanoidModel.ArmPose getArmPose(T entity, HumanoidArm arm) {
        InteractionHand hand = arm == entity.getMainArm() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
        return entity.getItemInHand(hand).isEmpty() ? HumanoidModel.ArmPose.EMPTY : HumanoidModel.ArmPose.ITEM;
    }
}

// Stand-in for Minecraft's HumanoidRenderState (plain stand-in host, see README): a humanoid's extracted arms, hands, item use,
// swing and armour.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

public class HumanoidRenderState extends LivingEntityRenderState {
    public HumanoidArm mainArm = HumanoidArm.RIGHT;
    public InteractionHand useItemHand = InteractionHand.MAIN_HAND;
    public boolean isUsingItem;
    /** The swing, 0 to 1. */
    public float attackTime;
    public HumanoidModel.ArmPose rightArmPose = HumanoidModel.ArmPose.EMPTY, leftArmPose = HumanoidModel.ArmPose.EMPTY;
    public ItemStack rightHandItem = ItemStack.EMPTY, leftHandItem = ItemStack.EMPTY;
    public ItemStack headEquipment = ItemStack.EMPTY, chestEquipment = ItemStack.EMPTY, legsEquipment = ItemStack.EMPTY,
            feetEquipment = ItemStack.EMPTY;

    /** The stack held by that arm. */
    public ItemStack getUseItemStackForArm(HumanoidArm arm) { return arm == HumanoidArm.RIGHT ? rightHandItem : leftHandItem; }

    public ItemStack equipment(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> headEquipment;
            case CHEST -> chestEquipment;
            case LEGS -> legsEquipment;
            case FEET -> feetEquipment;
            default -> ItemStack.EMPTY;
        };
    }
}

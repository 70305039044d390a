// Stand-in for Minecraft's HumanoidArmorLayer (plain stand-in host, see README): draws each worn armour piece (an item with
// armour defence in its slot) with the slot's armour model, posed as the wearer's model: the helmet on the head, the
// chestplate on body and arms, leggings on body and legs, boots on the legs.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.ArmorModelSet;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class HumanoidArmorLayer<S extends HumanoidRenderState, M extends HumanoidModel<S>, A extends HumanoidModel<S>>
        extends RenderLayer<S, M> {
    private static final EquipmentSlot[] SLOTS = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
    private final ArmorModelSet<A> models;
    private final EquipmentLayerRenderer equipment;

    public HumanoidArmorLayer(RenderLayerParent<S, M> renderer, ArmorModelSet<A> models, EquipmentLayerRenderer equipment) {
        super(renderer);
        this.models = models;
        this.equipment = equipment;
    }

    @Override
    public void submit(PoseStack pose, SubmitNodeCollector collector, int packedLight, S state, float yRot, float xRot) {
        for (EquipmentSlot slot : SLOTS) {
            ItemStack stack = state.equipment(slot);
            if (stack.isEmpty() || stack.getItem().getArmorDefense() <= 0) continue;
            A model = models.get(slot);
            M parent = getParentModel();
            model.head.copyFrom(parent.head);
            model.body.copyFrom(parent.body);
            model.rightArm.copyFrom(parent.rightArm);
            model.leftArm.copyFrom(parent.leftArm);
            model.rightLeg.copyFrom(parent.rightLeg);
            model.leftLeg.copyFrom(parent.leftLeg);
            model.head.visible = slot == EquipmentSlot.HEAD;
            model.body.visible = slot == EquipmentSlot.CHEST || slot == EquipmentSlot.LEGS;
            model.rightArm.visible = model.leftArm.visible = slot == EquipmentSlot.CHEST;
            model.rightLeg.visible = model.leftLeg.visible = slot == EquipmentSlot.LEGS || slot == EquipmentSlot.FEET;
            equipment.submit(stack, model.root(), pose, collector, packedLight);
        }
    }
}

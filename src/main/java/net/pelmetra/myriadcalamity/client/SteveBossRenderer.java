/*
 * Renders the Steve boss mob with the vanilla wide player model and the Steve skin, plus an armor
 * layer baked from the player armor model layers. getArmPose picks each arm's pose from the item
 * held in the hand tied to that arm. The nested SteveModel reruns the vanilla animation and then
 * raises and bobs the arm that is using an item with the EAT animation, following the head.
 */
package net.pelmetra.myriadcalamity.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.ArmorModelSet;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.pelmetra.myriadcalamity.entity.SteveBoss;

/** Renders the Steve boss with the wide player model, armor, held-item poses and an eating arm animation. */
public final class SteveBossRenderer
        extends HumanoidMobRenderer<SteveBoss, AvatarRenderState, PlayerModel> {
    /**
     * The skin lives in the default namespace, and getTextureLocation returns it for every render
     * state.
     */
    private static final Identifier STEVE_SKIN = Identifier.withDefaultNamespace(
            "textures/entity/player/wide/steve.png");

    public SteveBossRenderer(EntityRendererProvider.Context context) {
        // Passing false to PlayerModel selects the wide-arm model, matching the wide skin. 0.5F is
        // the shadow radius.
        super(context, new SteveModel(context.bakeLayer(ModelLayers.PLAYER)), 0.5F);
        addLayer(new HumanoidArmorLayer<>(this, ArmorModelSet.bake(
                ModelLayers.PLAYER_ARMOR, context.getModelSet(),
                part -> new PlayerModel(part, false)),
                context.getEquipmentRenderer()));
    }

    @Override
    public AvatarRenderState createRenderState() {
        return new AvatarRenderState();
    }

    @Override
    public Identifier getTextureLocation(AvatarRenderState state) {
        return STEVE_SKIN;
    }

    @Override
    protected HumanoidModel.ArmPose getArmPose(SteveBoss steve, HumanoidArm arm) {
        // The arm on the mob's main side maps to the main hand and the other arm to the off hand,
        // so a left-handed boss poses the correct side.
        InteractionHand hand = arm == steve.getMainArm()
                ? InteractionHand.MAIN_HAND
                : InteractionHand.OFF_HAND;
        ItemStack stack = steve.getItemInHand(hand);
        if (stack.isEmpty()) {
            return HumanoidModel.ArmPose.EMPTY;
        }
        // Block and bow poses apply only while the boss is actively using the item in this hand.
        // Any other use animation, or an item that is simply held, gives ITEM.
        if (steve.isUsingItem() && steve.getUsedItemHand() == hand) {
            return switch (stack.getUseAnimation()) {
                case BLOCK -> HumanoidModel.ArmPose.BLOCK;
                case BOW -> HumanoidModel.ArmPose.BOW_AND_ARROW;
                default -> HumanoidModel.ArmPose.ITEM;
            };
        }
        return HumanoidModel.ArmPose.ITEM;
    }

    private static final class SteveModel extends PlayerModel {
        private SteveModel(ModelPart parts) {
            super(parts, false);
        }

        @Override
        public void setupAnim(AvatarRenderState state) {
            // The vanilla pose is set first, so the eating pose below overwrites only the arm it
            // touches.
            super.setupAnim(state);
            if (state.isUsingItem) {
                // This is the reverse of the mapping in getArmPose: main hand to mainArm, off hand
                // to the opposite arm.
                HumanoidArm usedArm = state.useItemHand == InteractionHand.MAIN_HAND
                        ? state.mainArm
                        : state.mainArm.getOpposite();
                if (state.getUseItemStackForArm(usedArm).getUseAnimation()
                        == ItemUseAnimation.EAT) {
                    boolean right = usedArm == HumanoidArm.RIGHT;
                    ModelPart arm = right ? rightArm : leftArm;
                    // Pitch follows the head, offset by -1.65 rad, plus a 0.10 rad wobble.
                    // sin(ageInTicks * 1.6) repeats every 2π/1.6, about 3.9 ticks.
                    arm.xRot = -1.65F + head.xRot + 0.10F
                            * Mth.sin(state.ageInTicks * 1.6F);
                    // Yaw follows the head with a 0.38 rad offset, and roll is 0.12 rad, both
                    // mirrored in sign between the right and left arm.
                    arm.yRot = head.yRot + (right ? -0.38F : 0.38F);
                    arm.zRot = right ? 0.12F : -0.12F;
                }
            }
        }
    }
}

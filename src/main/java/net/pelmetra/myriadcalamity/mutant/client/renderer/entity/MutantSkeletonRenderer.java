/*
 * Animates the mutant skeleton by choosing a named clip and a playback time from the entity's
 * current state. These go to ZombossGeoRenderer together with the body yaw and a head-look offset.
 * extractRenderState makes every decision and stores it in State. submit only builds the body-yaw
 * pose and queues the geometry, and it skips both while the entity is invisible. A hurt flag is
 * packed into the overlay coordinate.
 */
package net.pelmetra.myriadcalamity.mutant.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.pelmetra.myriadcalamity.MyriadCalamity;
import net.pelmetra.myriadcalamity.client.ZombossGeoRenderer;
import net.pelmetra.myriadcalamity.entity.MutantSkeleton;

public class MutantSkeletonRenderer extends EntityRenderer<MutantSkeleton, MutantSkeletonRenderer.State> {
    public static final Identifier TEXTURE_LOCATION = MyriadCalamity.id(
            "textures/entity/mutant_skeleton.png");

    public MutantSkeletonRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.75F;
    }

    @Override
    public MutantSkeletonRenderer.State createRenderState() {
        return new MutantSkeletonRenderer.State();
    }

    @Override
    public void extractRenderState(MutantSkeleton entity, MutantSkeletonRenderer.State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.hidden = entity.isInvisible();
        if (state.hidden) {
            // Returning early leaves the other fields as they were; submit does not read them
            // while hidden.
            return;
        }

        float bodyYaw = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
        float headYaw = Mth.rotLerp(partialTick, entity.yHeadRotO, entity.yHeadRot);
        // Head yaw is taken relative to the body and wrapped into -180..180 before clamping to
        // ±50, so a body at 170 and a head at -170 give 20, not -340.
        float netHeadYaw = Mth.clamp(Mth.wrapDegrees(headYaw - bodyYaw), -50.0F, 50.0F);
        float headPitch = Mth.clamp(Mth.lerp(partialTick, entity.xRotO, entity.getXRot()), -35.0F, 35.0F);

        String clip;
        float seconds;
        boolean applyHeadLook = true;
        // Attack clips win over movement and are checked in this order, each playing from the
        // animation tick at 20 ticks per second. Constrict, shoot and multi_shot turn head look
        // off, while melee keeps it.
        if (entity.getAnimation() == MutantSkeleton.MELEE_ANIMATION) {
            clip = "melee";
            seconds = (entity.getAnimationTick() + partialTick) / 20.0F;
        } else if (entity.getAnimation() == MutantSkeleton.CONSTRICT_RIBS_ANIMATION) {
            clip = "constrict";
            seconds = (entity.getAnimationTick() + partialTick) / 20.0F;
            applyHeadLook = false;
        } else if (entity.getAnimation() == MutantSkeleton.SHOOT_ANIMATION) {
            clip = "shoot";
            seconds = (entity.getAnimationTick() + partialTick) / 20.0F;
            applyHeadLook = false;
        } else if (entity.getAnimation() == MutantSkeleton.MULTI_SHOT_ANIMATION) {
            clip = "multi_shot";
            seconds = (entity.getAnimationTick() + partialTick) / 20.0F;
            applyHeadLook = false;
        } else if (entity.walkAnimation.speed(partialTick) > 0.06F) {
            clip = "walk";
            seconds = entity.walkAnimation.position(partialTick) * 0.11F;
        } else {
            clip = "idle";
            seconds = (entity.tickCount + partialTick) / 20.0F;
        }

        // Either a hurt entity or a dying one selects the hurt row of the overlay.
        boolean hurt = entity.hurtTime > 0 || entity.deathTime > 0;
        state.bodyYaw = bodyYaw;
        // Head angles are negated and converted to radians; clips that turn head look off pass
        // zero.
        state.extraYawRad = applyHeadLook ? -netHeadYaw * Mth.DEG_TO_RAD : 0.0F;
        state.extraPitchRad = applyHeadLook ? -headPitch * Mth.DEG_TO_RAD : 0.0F;
        state.clip = clip;
        state.seconds = seconds;
        state.overlay = OverlayTexture.pack(OverlayTexture.u(0.0F), OverlayTexture.v(hurt));
    }

    @Override
    public void submit(MutantSkeletonRenderer.State state, PoseStack poseStack, SubmitNodeCollector nodeCollector, CameraRenderState camera) {
        if (!state.hidden) {
            float bodyYaw = state.bodyYaw;
            float extraYawRad = state.extraYawRad;
            float extraPitchRad = state.extraPitchRad;
            String clip = state.clip;
            float seconds = state.seconds;
            int overlay = state.overlay;
            int packedLight = state.lightCoords;

            nodeCollector.submitCustomGeometry(poseStack, RenderTypes.entityCutout(TEXTURE_LOCATION),
                    (pose, buffer) -> {
                        PoseStack worldPose = new PoseStack();
                        worldPose.last().set(pose);
                        PoseStack modelPose = new PoseStack();
                        // The model is rotated by 180 minus the body yaw about Y. Head look is not
                        // part of this pose; it goes in as the last two arguments.
                        modelPose.mulPose(Axis.YP.rotationDegrees(180.0F - bodyYaw));

                        ZombossGeoRenderer.render("mutant_skeleton", "mutant_skeleton", clip, seconds,
                                worldPose, modelPose, buffer, null, packedLight, overlay, 0xFFFFFFFF,
                                null, extraYawRad, extraPitchRad);
                    });
        }
        // The base submit still runs when the body is hidden.
        super.submit(state, poseStack, nodeCollector, camera);
    }

    public static final class State extends EntityRenderState {
        boolean hidden;
        float bodyYaw;
        float extraYawRad;
        float extraPitchRad;
        /**
         * Defaults that apply until extractRenderState first fills the state.
         */
        String clip = "idle";
        float seconds;
        int overlay = OverlayTexture.NO_OVERLAY;
    }
}

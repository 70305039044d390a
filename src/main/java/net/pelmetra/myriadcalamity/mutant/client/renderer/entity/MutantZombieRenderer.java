/*
 * Animates the mutant zombie with a shared geo model, fading it out while it vanishes. The clip
 * and playback time come from its death, attack and movement state. extractRenderState resolves
 * the clip, seconds, head-look angles, hurt overlay and an ARGB color into State. submit picks a
 * translucent or cutout render type from the translucent flag and queues one geometry call rotated
 * by body yaw. Culling uses a box one block larger on each side than the hitbox.
 */
package net.pelmetra.myriadcalamity.mutant.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.pelmetra.myriadcalamity.MyriadCalamity;
import net.pelmetra.myriadcalamity.client.ZombossGeoRenderer;
import net.pelmetra.myriadcalamity.entity.MutantZombie;

public class MutantZombieRenderer extends EntityRenderer<MutantZombie, MutantZombieRenderer.State> {
    public static final Identifier TEXTURE_LOCATION = MyriadCalamity.id(
            "textures/entity/mutant_zombie.png");

    public MutantZombieRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 1.0F;
    }

    @Override
    protected AABB getBoundingBoxForCulling(MutantZombie entity) {
        return entity.getBoundingBox().inflate(1.0);
    }

    @Override
    public MutantZombieRenderer.State createRenderState() {
        return new MutantZombieRenderer.State();
    }

    @Override
    public void extractRenderState(MutantZombie entity, MutantZombieRenderer.State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Hidden only when invisible and not vanishing, so a vanishing zombie is still drawn
        // through its fade even if it is flagged invisible.
        state.hidden = entity.isInvisible() && entity.vanishTime <= 0;
        if (state.hidden) {
            return;
        }

        float bodyYaw = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
        float headYaw = Mth.rotLerp(partialTick, entity.yHeadRotO, entity.yHeadRot);
        // Relative head yaw is wrapped and then clamped to ±45, and pitch is clamped to ±25.
        float netHeadYaw = Mth.clamp(Mth.wrapDegrees(headYaw - bodyYaw), -45.0F, 45.0F);
        float headPitch = Mth.clamp(Mth.lerp(partialTick, entity.xRotO, entity.getXRot()), -25.0F, 25.0F);

        String clip;
        float seconds;
        boolean applyHeadLook = true;
        if (entity.deathTime > 0) {
            // Dying/regenerating takes priority over attack anims
            applyHeadLook = false;
            // deathTime 1 to 100 is the knockdown and anything above 100 is the revive. Knockdown
            // time starts at zero on the first death tick, so deathTime 21 already reaches the
            // one-second hold.
            if (entity.deathTime <= 100) {
                clip = "knockdown";
                // Clamp to one second so the knockdown pose holds.
                seconds = Math.min(1.0F, (entity.deathTime - 1 + partialTick) / 20.0F);
            } else {
                clip = "revive";
                // Revive time restarts from zero at deathTime 100, so deathTime 110 with
                // partialTick 0 gives 0.5 seconds.
                seconds = (entity.deathTime - 100 + partialTick) / 20.0F;
            }
        } else if (entity.getAnimation() == MutantZombie.SLAM_GROUND_ANIMATION) {
            clip = "slam";
            seconds = (entity.getAnimationTick() + partialTick) / 20.0F;
        } else if (entity.getAnimation() == MutantZombie.THROW_ANIMATION) {
            clip = "throw";
            seconds = (entity.getAnimationTick() + partialTick) / 20.0F;
        } else if (entity.getAnimation() == MutantZombie.ROAR_ANIMATION) {
            clip = "roar";
            seconds = (entity.getAnimationTick() + partialTick) / 20.0F;
            applyHeadLook = false;
        } else if (entity.walkAnimation.speed(partialTick) > 0.06F) {
            clip = "walk";
            // Walk time follows walkAnimation position scaled by 0.1, so the stride rate tracks
            // distance walked; at speed 0.06 or below, idle plays on tickCount.
            seconds = entity.walkAnimation.position(partialTick) * 0.1F;
        } else {
            clip = "idle";
            seconds = (entity.tickCount + partialTick) / 20.0F;
        }

        // Drops by 0.6 per 100 ticks of vanishTime, with a floor of 0.1. vanishTime 50 gives 0.7
        // and 150 gives 0.1; without vanishing, alpha stays 1.
        float alpha = entity.vanishTime > 0
                ? Mth.clamp(1.0F - (entity.vanishTime + partialTick) / 100.0F * 0.6F, 0.1F, 1.0F)
                : 1.0F;
        // Flash red when hurt, or while dying with no lives left
        boolean hurt = entity.hurtTime > 0 || (entity.deathTime > 0 && entity.getRemainingLives() <= 0);
        // Set only while vanishing, which makes submit choose the translucent render type so the
        // faded alpha is blended.
        state.translucent = entity.vanishTime > 0;
        state.bodyYaw = bodyYaw;
        state.extraYawRad = applyHeadLook ? -netHeadYaw * Mth.DEG_TO_RAD : 0.0F;
        state.extraPitchRad = applyHeadLook ? -headPitch * Mth.DEG_TO_RAD : 0.0F;
        state.clip = clip;
        state.seconds = seconds;
        state.overlay = OverlayTexture.pack(OverlayTexture.u(0.0F), OverlayTexture.v(hurt));
        // Puts the alpha in the top byte over white, so 0.7 rounds to 179 and gives 0xB3FFFFFF.
        state.color = (Math.round(alpha * 255) << 24) | 0xFFFFFF;
    }

    @Override
    public void submit(MutantZombieRenderer.State state, PoseStack poseStack, SubmitNodeCollector nodeCollector, CameraRenderState camera) {
        if (!state.hidden) {
            float bodyYaw = state.bodyYaw;
            float extraYawRad = state.extraYawRad;
            float extraPitchRad = state.extraPitchRad;
            String clip = state.clip;
            float seconds = state.seconds;
            int overlay = state.overlay;
            int color = state.color;
            int packedLight = state.lightCoords;

            RenderType renderType = state.translucent
                    ? RenderTypes.entityTranslucent(TEXTURE_LOCATION)
                    : RenderTypes.entityCutout(TEXTURE_LOCATION);

            nodeCollector.submitCustomGeometry(poseStack, renderType,
                    (pose, buffer) -> {
                        PoseStack worldPose = new PoseStack();
                        worldPose.last().set(pose);
                        PoseStack modelPose = new PoseStack();
                        // Rotates by 180 minus the body yaw about Y, as the skeleton does; head
                        // look is passed separately as the last two arguments.
                        modelPose.mulPose(Axis.YP.rotationDegrees(180.0F - bodyYaw));

                        ZombossGeoRenderer.render("mutant_zombie", "mutant_zombie", clip, seconds,
                                            worldPose, modelPose, buffer, null, packedLight, overlay, color,
                                            null, extraYawRad, extraPitchRad);
                    });
        }
        // The base submit still runs when the body is hidden.
        super.submit(state, poseStack, nodeCollector, camera);
    }

    public static final class State extends EntityRenderState {
        boolean hidden;
        boolean translucent;
        float bodyYaw;
        float extraYawRad;
        float extraPitchRad;
        String clip = "idle";
        float seconds;
        int overlay = OverlayTexture.NO_OVERLAY;
        /**
         * Opaque white until extractRenderState sets a faded alpha.
         */
        int color = 0xFFFFFFFF;
    }
}

/*
 * Draws the mutant arrow as a spinning geo model, repeated behind it as a fading trail.
 * extractRenderState captures the interpolated yaw and pitch, the elapsed seconds, a clone count
 * of at least one and the current velocity. submit draws each clone shifted back along that
 * velocity with a lower alpha. It uses the translucent render type so that the alpha is blended.
 */
package net.pelmetra.myriadcalamity.mutant.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.pelmetra.myriadcalamity.MyriadCalamity;
import net.pelmetra.myriadcalamity.client.ZombossGeoRenderer;
import net.pelmetra.myriadcalamity.mutant.world.entity.projectile.MutantArrow;

public class MutantArrowRenderer extends EntityRenderer<MutantArrow, MutantArrowRenderer.State> {

    public static final Identifier TEXTURE_LOCATION = MyriadCalamity.id(
            "textures/entity/mutant_arrow.png");

    public MutantArrowRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Returns true for every frustum and camera position, so the arrow is never culled.
     */
    @Override
    public boolean shouldRender(MutantArrow mutantArrow, Frustum camera, double camX, double camY, double camZ) {
        return true;
    }

    @Override
    public MutantArrowRenderer.State createRenderState() {
        return new MutantArrowRenderer.State();
    }

    @Override
    public void extractRenderState(MutantArrow entity, MutantArrowRenderer.State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.yaw = Mth.lerp(partialTick, entity.yRotO, entity.getYRot());
        state.pitch = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());
        // Ticks become seconds at 20 per second, so tickCount 40 with partialTick 0.5 gives 2.025.
        state.seconds = (entity.tickCount + partialTick) / 20.0F;
        // Clamped so that at least one copy is drawn even when getClones reports zero or less.
        state.clones = Math.max(1, entity.getClones());
        state.deltaMovement = entity.getDeltaMovement();
    }

    @Override
    public void submit(MutantArrowRenderer.State state, PoseStack poseStack, SubmitNodeCollector nodeCollector, CameraRenderState camera) {
        float yaw = state.yaw;
        float pitch = state.pitch;
        float seconds = state.seconds;
        int clones = state.clones;
        Vec3 deltaMovement = state.deltaMovement;
        int packedLight = state.lightCoords;

        nodeCollector.submitCustomGeometry(poseStack,
                RenderTypes.entityTranslucent(TEXTURE_LOCATION),
                (pose, buffer) -> {
                    PoseStack worldPose = new PoseStack();
                    worldPose.last().set(pose);
                    for (int i = 0; i < clones; i++) {
                        PoseStack modelPose = new PoseStack();
                        // Clone i sits 0.1 × i velocity steps behind the arrow: clone 0 is at the
                        // origin, and with a velocity of (2, 0, 0) clone 3 is at (-0.6, 0, 0).
                        Vec3 offset = deltaMovement.scale(-0.1 * i);
                        modelPose.translate(offset.x, offset.y, offset.z);
                        modelPose.mulPose(Axis.YP.rotationDegrees(yaw));
                        modelPose.mulPose(Axis.XP.rotationDegrees(pitch));
                        modelPose.scale(1.05F, 1.05F, 1.05F);

                        // Fades by 0.08 per clone with a floor of 0.15: i = 0 gives 1.0, i = 5
                        // gives 0.6, and from i = 11 (0.12) onward the floor applies.
                        float alpha = Mth.clamp(1.0F - i * 0.08F, 0.15F, 1.0F);
                        // Puts the alpha in the top byte over white RGB, so alpha 0.6 rounds to
                        // 153 and gives 0x99FFFFFF. Full alpha sets the sign bit, but only the bit
                        // pattern matters here.
                        int color = (Math.round(alpha * 255) << 24) | 0xFFFFFF;
                        ZombossGeoRenderer.render("mutant_arrow", "mutant_arrow", "spin", seconds,
                                worldPose, modelPose, buffer, null, packedLight,
                                OverlayTexture.NO_OVERLAY, color, null, 0, 0);
                    }
                });
        super.submit(state, poseStack, nodeCollector, camera);
    }

    public static final class State extends EntityRenderState {
        float yaw;
        float pitch;
        float seconds;
        int clones;
        /**
         * Defaults to zero, so a state that was never filled stacks every clone on the arrow
         * itself.
         */
        Vec3 deltaMovement = Vec3.ZERO;
    }
}

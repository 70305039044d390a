/*
 * Draws one loose piece of the mutant skeleton as a single bone of a shared geo model, with the
 * bone chosen from the entity's part number. extractRenderState copies the interpolated yaw, the
 * pitch and the part index into State. submit then builds a lifted, rotated and scaled model pose
 * and hands it to ZombossGeoRenderer with the fixed "rest" clip at time zero.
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
import net.pelmetra.myriadcalamity.client.ZombossGeoRenderer;
import net.pelmetra.myriadcalamity.mutant.world.entity.MutantSkeletonBodyPart;

public class BodyPartRenderer extends EntityRenderer<MutantSkeletonBodyPart, BodyPartRenderer.State> {
    public static final Identifier TEXTURE_LOCATION = Identifier.fromNamespaceAndPath(
            "myriad_calamity", "textures/entity/mutant_skeleton_parts.png");

    public BodyPartRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.25F;
    }

    @Override
    public BodyPartRenderer.State createRenderState() {
        return new BodyPartRenderer.State();
    }

    @Override
    public void extractRenderState(MutantSkeletonBodyPart entity, BodyPartRenderer.State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // Interpolates between last tick's rotation and the current one so the part turns
        // smoothly; partialTicks 0.5 with yRotO 10 and yRot 30 gives 20.
        state.yRot = Mth.lerp(partialTicks, entity.yRotO, entity.getYRot());
        state.xRot = Mth.lerp(partialTicks, entity.xRotO, entity.getXRot());
        state.part = entity.getPart();
    }

    @Override
    public void submit(BodyPartRenderer.State state, PoseStack poseStack, SubmitNodeCollector nodeCollector, CameraRenderState camera) {
        float yRot = state.yRot;
        float xRot = state.xRot;
        // Values are read into locals so the geometry callback below works from these copies, not
        // from the state object.
        String bone = boneForPart(state.part);
        int packedLight = state.lightCoords;

        nodeCollector.submitCustomGeometry(poseStack, RenderTypes.entityCutout(TEXTURE_LOCATION),
                (pose, buffer) -> {
                    // The callback's pose is copied into its own stack so the world transform and
                    // the model transform reach the renderer as separate arguments.
                    PoseStack worldPose = new PoseStack();
                    worldPose.last().set(pose);
                    PoseStack modelPose = new PoseStack();
                    // Translating first makes the yaw, the pitch and the 1.1 scale all act around
                    // a point 0.24 above the entity origin.
                    modelPose.translate(0.0F, 0.24F, 0.0F);
                    modelPose.mulPose(Axis.YP.rotationDegrees(yRot));
                    modelPose.mulPose(Axis.XP.rotationDegrees(xRot));
                    modelPose.scale(1.1F, 1.1F, 1.1F);

                    ZombossGeoRenderer.render("mutant_skeleton_parts", "mutant_skeleton_parts", "rest",
                            0, worldPose, modelPose, buffer, null, packedLight,
                            OverlayTexture.NO_OVERLAY, 0xFFFFFFFF, bone, 0, 0);
                });
        super.submit(state, poseStack, nodeCollector, camera);
    }

    /**
     * Maps a part index to a bone name: 0 is pelvis, 1 to 18 rib, 19 skull, 20 spine, 21 to 28
     * limb, and 29 or 30 shoulder_pad. Any other value, negative or above 30, also falls through
     * to rib, so a bone name is always returned.
     */
    public static String boneForPart(int part) {
        return switch (part) {
            case 0 -> "pelvis";
            case 19 -> "skull";
            case 20 -> "spine";
            case 29, 30 -> "shoulder_pad";
            default -> {
                if (part >= 1 && part < 19) {
                    yield "rib";
                }
                if (part >= 21 && part < 29) {
                    yield "limb";
                }
                yield "rib";
            }
        };
    }

    /**
     * Per-frame snapshot filled by extractRenderState; rotations are in degrees and part is the
     * raw index passed to boneForPart.
     */
    public static final class State extends EntityRenderState {
        float yRot;
        float xRot;
        int part;
    }
}

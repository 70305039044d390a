/*
 * Draws the Steve boss's fishing bobber as a camera-facing textured square. When the hook's owner
 * is a SteveBoss, it also draws a dark line that sags from the boss's estimated rod tip to the
 * bobber. extractRenderState runs before submit and stores the rod tip as an offset from the
 * bobber's raised centre. submit then draws both pieces from that shared origin and draws nothing
 * during a shader shadow pass. Culling is turned off for this entity.
 */
package net.pelmetra.myriadcalamity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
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
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.phys.Vec3;
import net.pelmetra.myriadcalamity.entity.SteveBoss;
import net.pelmetra.myriadcalamity.entity.SteveFishingHook;

/**
 * Billboarded vanilla bobber with a sagging line from the rod tip.
 */
public final class SteveFishingHookRenderer
        extends EntityRenderer<SteveFishingHook, SteveFishingHookRenderer.State> {

    private static final Identifier TEXTURE = Identifier.withDefaultNamespace(
            "textures/entity/fishing/fishing_hook.png");
    /**
     * Cutout render type with back-face culling over the vanilla hook texture.
     */
    private static final RenderType BOBBER = RenderTypes.entityCutoutCull(TEXTURE);
    /**
     * The curved line is approximated by 16 straight segments.
     */
    private static final int LINE_SEGMENTS = 16;

    public static final class State extends EntityRenderState {
        boolean hasOwner;
        /**
         * Rod tip minus the bobber's drawn centre, in world units. It is zero when there is no
         * SteveBoss owner.
         */
        Vec3 lineOriginOffset = Vec3.ZERO;
    }

    public SteveFishingHookRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(SteveFishingHook hook, State state,
            float partialTick) {
        super.extractRenderState(hook, state, partialTick);
        if (hook.getOwner() instanceof SteveBoss steve) {
            state.hasOwner = true;
            // The hook position is raised by 0.18, the same lift submit applies, so the offset
            // starts at the origin used for drawing.
            state.lineOriginOffset = rodTip(steve, partialTick).subtract(
                    hook.getPosition(partialTick).add(0.0, 0.18, 0.0));
        } else {
            state.hasOwner = false;
            state.lineOriginOffset = Vec3.ZERO;
        }
    }

    @Override
    public void submit(State state, PoseStack stack,
            SubmitNodeCollector collector, CameraRenderState camera) {
        // In a shadow pass the method returns early, before super.submit.
        if (ShaderPackSupport.pass() == ShaderPackSupport.Pass.SHADOW) {
            return;
        }
        stack.pushPose();
        // The outer push lifts both the bobber and the line by 0.18. The inner push adds the
        // camera rotation for the bobber only.
        stack.translate(0.0, 0.18, 0.0);
        stack.pushPose();
        // Applying the camera orientation turns the square's +Z face toward the viewer.
        stack.mulPose(camera.orientation);
        int light = state.lightCoords;
        collector.submitCustomGeometry(stack, BOBBER,
                (pose, vertices) -> {
                    // The square is 0.4 by 0.4, centred on the origin. V is 1 at the bottom edge
                    // and 0 at the top, so the texture appears upright.
                    bobberVertex(vertices, pose, -0.2F, -0.2F, 0.0F, 1.0F, light);
                    bobberVertex(vertices, pose, 0.2F, -0.2F, 1.0F, 1.0F, light);
                    bobberVertex(vertices, pose, 0.2F, 0.2F, 1.0F, 0.0F, light);
                    bobberVertex(vertices, pose, -0.2F, 0.2F, 0.0F, 0.0F, light);
                });
        // The camera rotation is popped before the line is drawn, so lineOriginOffset is applied
        // in the unrotated, world-aligned frame.
        stack.popPose();
        if (state.hasOwner) {
            Vec3 end = state.lineOriginOffset;
            // Line width is read from the game render state each frame.
            float width = Minecraft.getInstance().gameRenderer.getGameRenderState()
                    .windowRenderState.appropriateLineWidth;
            collector.submitCustomGeometry(stack, RenderTypes.lines(),
                    (pose, line) -> renderLine(line, pose, end, width));
        }
        stack.popPose();
        super.submit(state, stack, collector, camera);
    }

    @Override
    protected boolean affectedByCulling(SteveFishingHook entity) {
        // Returning false exempts the hook from frustum culling, so the bobber and line are not
        // skipped when the hook's own box is out of view.
        return false;
    }

    private static Vec3 rodTip(SteveBoss steve, float partial) {
        // rotLerp interpolates body yaw across the ±180 degree wrap.
        double yaw = Mth.rotLerp(partial, steve.yBodyRotO, steve.yBodyRot) * Mth.DEG_TO_RAD;
        double side = steve.getMainArm() == HumanoidArm.RIGHT ? 0.35 : -0.35;
        // swing = sin(sqrt(attackAnim) * π) is 0 at rest and at the end of a swing, and peaks at 1
        // when attackAnim is 0.25. Reach therefore ranges from 0.70 to 0.80.
        double swing = Mth.sin(Mth.sqrt(steve.getAttackAnim(partial)) * Mth.PI);
        double reach = 0.70 + 0.10 * swing;
        double sin = Math.sin(yaw);
        double cos = Math.cos(yaw);
        // At yaw 0 the boss faces +Z, so a right-handed boss at rest gets the eye offset (-0.35,
        // -0.45, 0.70).
        return steve.getEyePosition(partial).add(
                -cos * side - sin * reach,
                -0.45 + swing * 0.24,
                -sin * side + cos * reach);
    }

    private static void renderLine(VertexConsumer line, PoseStack.Pose pose,
            Vec3 end, float width) {
        // Sag is 8% of the horizontal distance, capped at 0.65. Five blocks gives 0.4, and the cap
        // applies from about 8.1 blocks onward.
        double sag = Math.min(0.65, end.horizontalDistance() * 0.08);
        for (int i = 0; i < LINE_SEGMENTS; i++) {
            double t0 = i / (double) LINE_SEGMENTS;
            double t1 = (i + 1) / (double) LINE_SEGMENTS;
            double x0 = end.x * t0;
            // The parabola term 4·sag·t·(1−t) is 0 at both ends and equals sag at t = 0.5. The
            // line therefore meets both endpoints and drops by sag below the straight chord at its
            // midpoint.
            double y0 = end.y * t0 - 4.0 * sag * t0 * (1.0 - t0);
            double z0 = end.z * t0;
            double x1 = end.x * t1;
            double y1 = end.y * t1 - 4.0 * sag * t1 * (1.0 - t1);
            double z1 = end.z * t1;
            double dx = x1 - x0;
            double dy = y1 - y0;
            double dz = z1 - z0;
            double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // The normal is the segment's direction. A zero-length segment falls back to (0,1,0).
            float nx = length > 1.0E-6 ? (float) (dx / length) : 0.0F;
            float ny = length > 1.0E-6 ? (float) (dy / length) : 1.0F;
            float nz = length > 1.0E-6 ? (float) (dz / length) : 0.0F;
            // Each segment emits its own pair of vertices in a dark opaque colour.
            line.addVertex(pose, (float) x0, (float) y0, (float) z0)
                    .setColor(30, 26, 22, 255).setNormal(pose, nx, ny, nz).setLineWidth(width);
            line.addVertex(pose, (float) x1, (float) y1, (float) z1)
                    .setColor(30, 26, 22, 255).setNormal(pose, nx, ny, nz).setLineWidth(width);
        }
    }

    private static void bobberVertex(VertexConsumer sprite,
            PoseStack.Pose pose, float x, float y,
            float u, float v, int light) {
        // Normal +Z in the square's local frame, which the camera rotation turns toward the
        // viewer.
        sprite.addVertex(pose, x, y, 0.0F)
                .setColor(0xFFFFFFFF)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, 0.0F, 0.0F, 1.0F);
    }
}

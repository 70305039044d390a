// Stand-in for Minecraft's LivingEntityRenderer (plain stand-in host, see README): extracts a living entity's rotation, death and hurt state;
// submits in model space (turned by the body's yaw, flipped on death, mirrored, scaled, lowered 1.501) the model's
// cubes in the type getRenderType picks (none when it gives null), then each layer.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends EntityRenderer<T, S> implements RenderLayerParent<S, M> {
    protected M model;
    protected final List<RenderLayer<S, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    public final boolean addLayer(RenderLayer<S, M> layer) { return layers.add(layer); }

    @Override public M getModel() { return model; }

    public abstract Identifier getTextureLocation(S state);

    @Override
    public void extractRenderState(T entity, S state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.bodyRot = Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot());
        state.yRot = 0;
        state.xRot = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());
        state.deathTime = entity.deathTime > 0 ? entity.deathTime + partialTick : 0;
        state.hasRedOverlay = entity.hurtTime > 0 || entity.deathTime > 0;
        state.isInvisible = entity.isInvisible();
        // The stand-in's one viewer is never a spectator, so what is invisible is invisible to it.
        state.isInvisibleToPlayer = state.isInvisible;
    }

    @Override
    public void submit(S state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        pose.pushPose();
        setupRotations(state, pose, state.bodyRot, state.scale);
        pose.scale(-1, -1, 1);
        scale(state, pose);
        pose.translate(0, -1.501F, 0);
        boolean bodyVisible = isBodyVisible(state);
        RenderType type = getRenderType(state, bodyVisible, !bodyVisible && !state.isInvisibleToPlayer, state.appearsGlowing());
        model.setupAnim(state);
        ModelPart root = model.root();
        if (type != null) root.submit(pose, collector, type, state.lightCoords, getOverlayCoords(state, getWhiteOverlayProgress(state)), -1);
        for (RenderLayer<S, M> layer : layers) layer.submit(pose, collector, state.lightCoords, state, state.yRot, state.xRot);
        pose.popPose();
        super.submit(state, pose, collector, camera);
    }

    protected void setupRotations(S state, PoseStack pose, float bodyRot, float scale) {
        pose.mulPose(Axis.YP.rotationDegrees(180.0F - bodyRot));
        if (state.deathTime > 0) {
            // Falls over sideways during the first 20 ticks of death.
            float fall = Math.min(1, Mth.sqrt((state.deathTime - 1) / 20.0F * 1.6F));
            pose.mulPose(Axis.ZP.rotationDegrees(fall * getFlipDegrees()));
        }
    }

    protected float getFlipDegrees() { return 90.0F; }

    protected void scale(S state, PoseStack pose) {}

    protected boolean isBodyVisible(S state) { return !state.isInvisible; }

    protected RenderType getRenderType(S state, boolean bodyVisible, boolean translucent, boolean glowing) {
        Identifier texture = getTextureLocation(state);
        return translucent ? RenderTypes.entityTranslucent(texture) : bodyVisible ? RenderTypes.entityCutout(texture)
                : glowing ? RenderTypes.outline(texture) : null;
    }

    protected float getWhiteOverlayProgress(S state) { return 0.0F; }

    /** Packed overlay: the white flash (0-15) in u, the red hurt tint (3) or none (10) in v. */
    public static int getOverlayCoords(LivingEntityRenderState state, float whiteOverlayProgress) {
        return (int) (whiteOverlayProgress * 15) | (state.hasRedOverlay ? 3 : 10) << 16;
    }
}

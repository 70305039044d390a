// Stand-in for Minecraft's ThrownItemRenderer (plain stand-in host, see README): draws a thrown projectile's item as one
// camera-facing quad half a block wide, textured by the item's id (there are no item models in the stand-in).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;

/**
 * This keeps only the inherited frustum test. The game's version also hides a projectile that is
 * close to the camera during its first two ticks.
 */
public class ThrownItemRenderer<T extends ThrowableItemProjectile> extends EntityRenderer<T, ThrownItemRenderer.State> {
    public ThrownItemRenderer(EntityRendererProvider.Context context) { super(context); }

    public static class State extends EntityRenderState {
        Identifier item;
    }

    @Override public State createRenderState() { return new State(); }

    @Override
    public void extractRenderState(T entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.item = BuiltInRegistries.ITEM.getKey(entity.getItem().getItem());
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        pose.pushPose();
        pose.mulPose(camera.orientation);
        collector.submitCustomGeometry(pose, RenderTypes.entityCutout(state.item), (entry, vertices) -> {
            for (int corner = 0; corner < 4; corner++) {
                float u = corner == 1 || corner == 2 ? 1 : 0, v = corner >= 2 ? 0 : 1;
                vertices.addVertex(entry, (u - 0.5F) / 2, (0.5F - v) / 2, 0).setColor(-1).setUv(u, v)
                        .setOverlay(OverlayTexture.NO_OVERLAY).setLight(state.lightCoords).setNormal(entry, 0, 0, 1);
            }
        });
        pose.popPose();
        super.submit(state, pose, collector, camera);
    }
}

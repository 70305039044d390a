// Stand-in for Minecraft's EntityRenderer (plain stand-in host, see README): extracts an entity's state each frame,
// then submits geometry for it; culled against the camera's frustum by its culling box.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {}

    public abstract S createRenderState();

    public void extractRenderState(T entity, S state, float partialTick) {
        state.entityType = entity.getType();
        state.x = Mth.lerp(partialTick, entity.xo, entity.getX());
        state.y = Mth.lerp(partialTick, entity.yo, entity.getY());
        state.z = Mth.lerp(partialTick, entity.zo, entity.getZ());
        state.ageInTicks = entity.tickCount + partialTick;
        state.shadowRadius = shadowRadius;
        // The stand-in level has no light engine: everything is lit fully.
        state.lightCoords = 0xF000F0;
    }

    /** Draws nothing of its own (no name tags in the stand-in). */
    public void submit(S state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {}

    public boolean shouldRender(T entity, Frustum frustum, double camX, double camY, double camZ) {
        if (!affectedByCulling(entity)) return true;
        return frustum.isVisible(getBoundingBoxForCulling(entity).inflate(0.5));
    }

    protected AABB getBoundingBoxForCulling(T entity) { return entity.getBoundingBox(); }

    protected boolean affectedByCulling(T entity) { return true; }
}

package net.pelmetra.myriadcalamity.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;

/**
 * Renderer of an entity drawn only as combat geometry: extracting the state collects the geometry
 * relative to the entity, and submitting replays it against the entity's pose.
 */
abstract class CombatEntityRenderer<E extends Entity> extends EntityRenderer<E, CombatEntityRenderer.State> {
    static final class State extends EntityRenderState {
        CombatGeometry geometry;
    }

    protected CombatEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /** Records the entity's geometry; the pose starts at the entity's interpolated position. */
    protected abstract void collect(E entity, float partialTick, PoseStack pose, CombatGeometry buffers, int light);

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(E entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Collected here, while the entity can still be read; submit only sees the state.
        CombatGeometry geometry = new CombatGeometry();
        collect(entity, partialTick, new PoseStack(), geometry, state.lightCoords);
        state.geometry = geometry;
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        super.submit(state, pose, collector, camera);
        state.geometry.submit(pose, collector);
    }
}

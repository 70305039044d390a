/*
 * Renders a mob whose body comes from a mesh supplied through the render state, not from a vanilla
 * model. The vanilla model path is given an empty model and a null render type, and a single
 * render layer added in the constructor submits the mesh. That layer picks a render type and a
 * tint from visibility, veil and glow, then wraps the mesh in CombatGeometry.draw. After the
 * normal entity submission, submit appends the state's combat geometry, if it has any.
 */
package net.pelmetra.myriadcalamity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Mob;

/**
 * Mob renderer whose body is a custom rigged mesh submitted from a render layer instead of a
 * vanilla model, with an optional overlay mesh and extra combat geometry.
 */
abstract class RiggedBossRenderer<E extends Mob>
        extends MobRenderer<E, RiggedBossRenderer.State, RiggedBossRenderer.EmptyModel> {
    @FunctionalInterface
    interface Mesh {
        void draw(PoseStack stack, VertexConsumer consumer, int packedLight, int packedOverlay,
                int tintedColor);
    }

    record OverlayMesh(RenderType type, Mesh mesh) {}

    /**
     * A model with no parts, so the inherited model rendering produces no geometry.
     */
    static final class EmptyModel extends EntityModel<State> {
        private EmptyModel() {
            super(new ModelPart(List.of(), Map.of()));
        }
    }

    /**
     * Render state read by submitMesh and submit; mesh, meshType, overlayMesh, texture, veiled and
     * effects can each be null or unset, and each such case is handled.
     */
    static final class State extends LivingEntityRenderState {
        CombatGeometry effects;
        Mesh mesh;
        RenderType meshType;
        OverlayMesh overlayMesh;
        Identifier texture;
        boolean veiled;
    }

    protected RiggedBossRenderer(final EntityRendererProvider.Context context,
            final float shadowRadius) {
        super(context, new EmptyModel(), shadowRadius);
        // The layer receives the same pose stack and packed light as the entity, so the mesh is
        // drawn in the entity's transformed space.
        addLayer(new RenderLayer<>(this) {
            @Override
            public void submit(PoseStack stack, SubmitNodeCollector nodes, int packedLight,
                    State state, float yaw, float pitch) {
                submitMesh(stack, nodes, packedLight, state);
            }
        });
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public Identifier getTextureLocation(final State state) {
        return state.texture;
    }

    @Override
    protected RenderType getRenderType(State state, boolean visible, boolean translucent,
            boolean glow) { return null; }

    private void submitMesh(PoseStack stack, SubmitNodeCollector nodes, int packedLight,
            State state) {
        final boolean visibleToPlayer = isBodyVisible(state);
        // True when the body is hidden but the state is not marked as invisible to the player.
        final boolean carriedThroughWalls = !visibleToPlayer && !state.isInvisibleToPlayer;
        // Skip only when the body is hidden and neither veiled nor glowing.
        if (visibleToPlayer || carriedThroughWalls || state.veiled || state.appearsGlowing()) {
            // With no mesh, nothing is drawn, including the overlay mesh.
            if (state.mesh == null) return;
            // An explicit meshType always wins; otherwise the order is veiled, then seen through
            // walls, then visible, and outline is left for a body drawn only because it glows.
            final RenderType type = state.meshType != null ? state.meshType
                    : state.veiled ? RenderTypes.entityTranslucent(state.texture)
                    : carriedThroughWalls ? RenderTypes.entityTranslucentCullItemTarget(state.texture)
                    : visibleToPlayer ? RenderTypes.entityCutout(state.texture)
                    : RenderTypes.outline(state.texture);
            // For example, a hidden body that is not invisible to the player is drawn with tint
            // 0x26FFFFFF, which is white at low alpha; a fully visible one uses -1, which is
            // opaque white.
            final int color = state.veiled ? 0x35FFFFFF : carriedThroughWalls ? 0x26FFFFFF : -1;
            // The overlay is computed once and shared with the overlay mesh, so both meshes show
            // the same hurt or white flash.
            final int overlay = getOverlayCoords(state, getWhiteOverlayProgress(state));
            final Mesh mesh = state.mesh;
            nodes.submitCustomGeometry(stack, type,
                    (pose, consumer) -> CombatGeometry.draw(pose, consumer,
                            (p, c) -> mesh.draw(p, c, packedLight, overlay, color)));
            // The overlay mesh is drawn only while the body is fully visible.
            final OverlayMesh overlayMesh = state.overlayMesh;
            if (visibleToPlayer && overlayMesh != null) {
                nodes.submitCustomGeometry(stack, overlayMesh.type(),
                        (pose, consumer) -> CombatGeometry.draw(pose, consumer,
                                (p, c) -> overlayMesh.mesh().draw(p, c, packedLight,
                                        overlay, color)));
            }
        }
    }

    @Override
    public void submit(State state, PoseStack stack, SubmitNodeCollector nodes,
            CameraRenderState camera) {
        // Combat geometry is submitted after the body, and it is submitted even when submitMesh
        // drew nothing.
        super.submit(state, stack, nodes, camera);
        if (state.effects != null) state.effects.submit(stack, nodes);
    }
}

// The stand-in host's plain entity renderer (see README): for the game's own entity types the stand-in does not draw, it
// draws the entity's bounding box as 12 lines.
package host;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;

public final class PlainEntityRenderer extends EntityRenderer<Entity, PlainEntityRenderer.State> {
    public PlainEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    public static final class State extends EntityRenderState {
        float halfWidth, height;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(Entity entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.halfWidth = entity.getBbWidth() / 2;
        state.height = entity.getBbHeight();
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        float w = state.halfWidth, h = state.height;
        collector.submitCustomGeometry(pose, RenderTypes.lines(), (entry, vertices) -> {
            for (int edge = 0; edge < 12; edge++) {
                // Edges 0-3 run along x, 4-7 along y, 8-11 along z; the other two corners pick the edge.
                int axis = edge / 4, a = edge & 1, b = edge >> 1 & 1;
                for (int end = 0; end < 2; end++) {
                    float[] p = new float[3];
                    p[axis] = end;
                    p[(axis + 1) % 3] = a;
                    p[(axis + 2) % 3] = b;
                    vertices.addVertex(entry, (p[0] * 2 - 1) * w, p[1] * h, (p[2] * 2 - 1) * w).setColor(-1)
                            .setNormal(entry, axis == 0 ? 1 : 0, axis == 1 ? 1 : 0, axis == 2 ? 1 : 0).setLineWidth(1);
                }
            }
        });
    }
}

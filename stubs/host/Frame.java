// The stand-in host's client frame (see README): bakes GeckoLib's caches, builds every entity renderer the mod
// registered (the game's own types without one get PlainEntityRenderer, a mod's type without one fails the frame), then
// draws a frame of the client level: each twin is culled against the camera's frustum, its state extracted and submitted
// into a recording collector, whose geometry callbacks are then run into vertex counters. Nothing is drawn: the frame
// prints, per entity, the renderer, the vertices per render type and the extent of what was submitted.
package host;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import com.geckolib.cache.GeckoLibResources;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

public final class Frame {
    /** Blocks: twelve chunks. */
    static final double RENDER_DISTANCE = 192;

    private static final Map<EntityType<?>, EntityRenderer<?, ?>> RENDERERS = new LinkedHashMap<>();
    private static EntityRendererProvider.Context context;

    private Frame() {}

    /** Fires RegisterRenderers on the mod bus and builds each registered renderer. */
    static void registerRenderers() {
        GeckoLibResources.reload();
        context = new EntityRendererProvider.Context(new ResourceManager());
        EntityRenderersEvent.RegisterRenderers event = Host.modBus().post(new EntityRenderersEvent.RegisterRenderers());
        event.providers().forEach((type, provider) -> RENDERERS.put(type, provider.create(context)));
    }

    public static EntityRenderer<?, ?> renderer(EntityType<?> type) {
        return RENDERERS.computeIfAbsent(type, ignored -> {
            Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
            if (!id.getNamespace().equals("minecraft")) throw new IllegalStateException("No entity renderer registered for " + id);
            return new PlainEntityRenderer(context);
        });
    }

    /** Draws one frame at the partial tick and prints what each entity submitted. */
    public static void draw(ServerPlayer serverPlayer, float partialTick) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.follow(serverPlayer);
        LocalPlayer player = minecraft.player;
        Vec3 eye = new Vec3(Mth.lerp(partialTick, player.xo, player.getX()),
                Mth.lerp(partialTick, player.yo, player.getY()) + player.getEyeHeight(), Mth.lerp(partialTick, player.zo, player.getZ()));
        CameraRenderState camera = new CameraRenderState();
        camera.pos = eye;
        camera.orientation = new org.joml.Quaternionf().rotationYXZ((float) Math.toRadians(-player.getYRot()),
                (float) Math.toRadians(player.getXRot()), 0);
        net.minecraft.client.Camera view = FrameEvents.viewport(player, camera, partialTick);
        Frustum frustum = new Frustum(eye, player.getLookAngle(), RENDER_DISTANCE);
        int drawn = 0;
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            EntityRenderer<?, ?> renderer = renderer(entity.getType());
            String name = entity + " " + renderer.getClass().getSimpleName() + ": ";
            try {
                String out = draw(cast(renderer), entity, partialTick, frustum, camera);
                Host.print("frame " + name + out);
                drawn++;
            } catch (RuntimeException e) {
                Host.print("frame " + name + "error: " + e);
            }
        }
        if (drawn == 0) Host.print("frame: no entities");
        drawLevel(minecraft, view, partialTick);
        FrameEvents.gui(minecraft, partialTick);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Entity, S extends EntityRenderState> EntityRenderer<T, S> cast(EntityRenderer<?, ?> renderer) {
        return (EntityRenderer<T, S>) renderer;
    }

    private static <T extends Entity, S extends EntityRenderState> String draw(EntityRenderer<T, S> renderer, Entity entity,
            float partialTick, Frustum frustum, CameraRenderState camera) {
        @SuppressWarnings("unchecked") T typed = (T) entity;
        if (!renderer.shouldRender(typed, frustum, camera.pos.x, camera.pos.y, camera.pos.z)) return "culled";
        S state = renderer.createRenderState();
        renderer.extractRenderState(typed, state, partialTick);
        PoseStack pose = new PoseStack();
        pose.translate(state.x - camera.pos.x, state.y - camera.pos.y, state.z - camera.pos.z);
        Recorder recorder = new Recorder();
        renderer.submit(state, pose, recorder, camera);
        return recorder.replay();
    }

    /** Keeps each submission (a copy of the pose entry, the type, the callback) and runs them after submit returns. */
    private static final class Recorder implements SubmitNodeCollector {
        private record Submission(PoseStack.Pose pose, RenderType type, CustomGeometryRenderer renderer) {}

        private final java.util.List<Submission> submissions = new java.util.ArrayList<>();

        @Override
        public void submitCustomGeometry(PoseStack pose, RenderType type, CustomGeometryRenderer renderer) {
            submissions.add(new Submission(pose.last().copy(), type, renderer));
        }

        /** Vertices per render type, then the size of the box around all of them (x by y by z, blocks). */
        String replay() {
            Map<String, Counter> counts = new LinkedHashMap<>();
            float[] box = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
            for (Submission s : submissions) {
                s.renderer().render(s.pose(), counts.computeIfAbsent(s.type().toString(), ignored -> new Counter(box)));
            }
            StringBuilder out = new StringBuilder();
            counts.forEach((type, counter) -> {
                if (counter.vertices == 0) return;
                if (!out.isEmpty()) out.append(", ");
                out.append(type).append(' ').append(counter.vertices);
                if (counter.nonFinite > 0) out.append(String.format(Locale.ROOT, " (%d not finite)", counter.nonFinite));
            });
            if (out.isEmpty()) return "nothing";
            if (box[3] >= box[0]) {
                out.append(String.format(Locale.ROOT, "; extent %.2f x %.2f x %.2f", box[3] - box[0], box[4] - box[1], box[5] - box[2]));
            }
            return out.toString();
        }
    }

    /** Counts the vertices written and widens the shared box around them; NaN or infinite ones are counted apart. */
    private static final class Counter implements VertexConsumer {
        private final float[] box;
        int vertices, nonFinite;

        Counter(float[] box) { this.box = box; }

        @Override public VertexConsumer addVertex(float x, float y, float z) {
            vertices++;
            if (!Float.isFinite(x) || !Float.isFinite(y) || !Float.isFinite(z)) {
                nonFinite++;
                return this;
            }
            float[] p = {x, y, z};
            for (int i = 0; i < 3; i++) {
                box[i] = Math.min(box[i], p[i]);
                box[i + 3] = Math.max(box[i + 3], p[i]);
            }
            return this;
        }
        @Override public VertexConsumer setColor(int argb) { return this; }
        @Override public VertexConsumer setColor(int red, int green, int blue, int alpha) { return this; }
        @Override public VertexConsumer setUv(float u, float v) { return this; }
        @Override public VertexConsumer setUv1(int u, int v) { return this; }
        @Override public VertexConsumer setUv2(int u, int v) { return this; }
        @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
        @Override public VertexConsumer setLineWidth(float width) { return this; }
    }

    /**
     * The level's own part of the frame: ExtractLevelRenderStateEvent then SubmitCustomGeometryEvent (camera-relative pose)
     * into a recorder, printed as "frame level: ..." when anything was submitted; then the live client particles.
     */
    private static void drawLevel(Minecraft minecraft, net.minecraft.client.Camera view, float partialTick) {
        net.minecraft.client.renderer.state.level.LevelRenderState state = new net.minecraft.client.renderer.state.level.LevelRenderState();
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent(
                minecraft.level, view, ignored -> partialTick, state));
        Recorder recorder = new Recorder();
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent(
                state, new PoseStack(), recorder));
        if (!recorder.submissions.isEmpty()) Host.print("frame level: " + recorder.replay());
        Map<String, Integer> particles = minecraft.level.particleCounts();
        if (!particles.isEmpty()) Host.print("frame particles: " + particles);
    }
}

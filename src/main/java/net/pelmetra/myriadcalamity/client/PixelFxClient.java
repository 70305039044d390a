/*
 * Keeps a bounded list of short-lived pixel sprite effects on the client and draws them each frame
 * as textured quads. Effects enter through spawnLocal, are expired by tick, and are dropped
 * whenever the client level changes. Each frame, extract groups the live effects by kind into a
 * FrameData snapshot stored on the level render state, and submit reads that snapshot back to emit
 * one translucent pass and one emissive pass per kind. Within a pass, draw turns each effect's age
 * into scale, sprite frame and fade, then picks billboard, wall or floor geometry.
 */
package net.pelmetra.myriadcalamity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.pelmetra.myriadcalamity.MyriadCalamity;
import net.pelmetra.myriadcalamity.world.PixelFx;
import net.pelmetra.myriadcalamity.world.ZombossArena;

/**
 * Client-side pixel sprite effects: camera-facing billboards, wall rifts and ground rings, each
 * typed by {@link PixelFx}.
 */
@EventBusSubscriber(modid = "myriad_calamity", value = Dist.CLIENT)
public final class PixelFxClient {
    /**
     * When the deque is full, spawnLocal evicts the oldest effect, so a new valid effect is always
     * admitted.
     */
    private static final int MAX_EFFECTS = 512;
    /**
     * The key under which extract stores the per-frame snapshot and from which submit reads it
     * back.
     */
    private static final ContextKey<FrameData> PIXEL_FX =
            new ContextKey<>(MyriadCalamity.id("pixel_fx"));
    /**
     * Live effects in spawn order, so the head is always the oldest.
     */
    private static final ArrayDeque<Effect> EFFECTS = new ArrayDeque<>();
    private static final Vec3 X_AXIS = new Vec3(1, 0, 0);
    private static final Vec3 Y_AXIS = new Vec3(0, 1, 0);
    /**
     * Serves as the on-screen up axis of floor cards and as the fallback reference axis for wall
     * rifts whose normal is near vertical.
     */
    private static final Vec3 NORTH = new Vec3(0, 0, -1);
    private static ClientLevel level;
    private static long gameTime;

    private PixelFxClient() {}

    /**
     * Scales may be zero but not negative, and the duration must be at least one tick; the effect
     * is stamped with the current game time, from which all later ages are measured.
     */
    public static void spawnLocal(final PixelFx.Kind kind, final PixelFx.Mode mode,
            final Vec3 pos, final Vec3 motion, final float startScale, final float endScale,
            final int duration, final int rgb, final boolean glow) {
        updateLevel(Minecraft.getInstance().level);
        // Reject invalid visual settings before they reach the renderer.
        if (level == null || duration <= 0 || !Float.isFinite(startScale)
                || !Float.isFinite(endScale) || startScale < 0.0F || endScale < 0.0F
                || !finite(pos) || !finite(motion)) {
            return;
        }
        // For example, with 512 effects queued, the 513th spawn removes the first one.
        if (EFFECTS.size() >= MAX_EFFECTS) EFFECTS.removeFirst();
        EFFECTS.addLast(new Effect(kind, mode, pos, motion, startScale, endScale, duration, rgb,
                glow, level.getGameTime()));
    }

    /**
     * Also refreshes gameTime, which extract reads again on its own before each frame.
     */
    public static void tick(final Minecraft client) {
        updateLevel(client.level);
        if (level == null) return;
        gameTime = level.getGameTime();
        // An effect with duration 20 spawned at game time 100 is removed on the first tick that
        // sees time 120.
        EFFECTS.removeIf(e -> e.age(gameTime) >= e.duration);
    }

    /**
     * Any change of level, including to null, discards every effect, so no effect outlives its
     * world and every startTime stays comparable to the new level's clock.
     */
    private static void updateLevel(final ClientLevel current) {
        if (level == current) return;
        EFFECTS.clear();
        level = current;
        gameTime = current == null ? 0 : current.getGameTime();
    }

    private static boolean finite(final Vec3 value) {
        return Double.isFinite(value.x) && Double.isFinite(value.y) && Double.isFinite(value.z);
    }

    @SubscribeEvent
    public static void extract(final ExtractLevelRenderStateEvent event) {
        updateLevel(event.getLevel());
        if (level == null || EFFECTS.isEmpty()) return;
        gameTime = level.getGameTime();
        // EnumMap iterates in enum declaration order, which fixes the order in which kinds are
        // submitted.
        final EnumMap<PixelFx.Kind, List<Effect>> byKind = new EnumMap<>(PixelFx.Kind.class);
        for (final Effect effect : EFFECTS)
            byKind.computeIfAbsent(effect.kind, ignored -> new ArrayList<>()).add(effect);
        event.getRenderState().setRenderData(PIXEL_FX, new FrameData(PixelFxView.capture(event.getCamera()),
                ZombossArena.inRealm(level), event.getDeltaTracker().getGameTimeDeltaPartialTick(false),
                gameTime, byKind));
    }

    @SubscribeEvent
    public static void submit(final SubmitCustomGeometryEvent event) {
        // Effects are not drawn into the shader pack's shadow pass.
        if (ShaderPackSupport.pass() == ShaderPackSupport.Pass.SHADOW) return;
        final FrameData data = event.getLevelRenderState().getRenderData(PIXEL_FX);
        if (data == null) return;
        final PoseStack pose = event.getPoseStack();
        final SubmitNodeCollector submit = event.getSubmitNodeCollector();
        for (final var group : data.byKind.entrySet()) {
            final RenderType type = RenderTypes.entityTranslucent(group.getKey().texture, false);
            final List<Effect> effects = group.getValue();
            submit.submitCustomGeometry(pose, type, (ps, vc) -> {
                for (final Effect effect : effects) draw(vc, ps, data, effect, false);
            });
        }
        for (final var group : data.byKind.entrySet()) {
            final List<Effect> effects = group.getValue();
            // Kinds with no glowing effect get no emissive submission at all.
            if (!effects.stream().anyMatch(Effect::glow)) continue;
            final RenderType type = RenderTypes.eyes(group.getKey().texture);
            submit.submitCustomGeometry(pose, type, (ps, vc) -> {
                for (final Effect effect : effects) if (effect.glow) draw(vc, ps, data, effect, true);
            });
        }
    }

    /**
     * Emissive copies are drawn slightly larger and higher than the base quad, and at 30% of its
     * alpha, so the glow sits just over the sprite.
     */
    private static void draw(final VertexConsumer vc, final PoseStack.Pose pose, final FrameData data,
            final Effect effect, final boolean emissive) {
        // The partial tick is added so that size and drift change smoothly between ticks.
        final float age = effect.age(data.now) + data.partial;
        // For example, duration 20 with age 15.5 gives t = 0.775.
        final float t = Mth.clamp(age / effect.duration, 0.0F, 1.0F);
        final float scale = Mth.lerp(t, effect.startScale, effect.endScale);
        if (scale <= 0.0F) return;
        // Sprite frames are laid out horizontally and advance with the effect's progress.
        final int frameCount = effect.kind.frames;
        // With 4 frames, t = 0.6 gives frame 2 and U from 0.5 to 0.75; at t = 1 the min keeps the
        // frame at 3 rather than 4.
        final int frame = Math.min(frameCount - 1, (int) (t * frameCount));
        final float u0 = frame / (float) frameCount;
        final float u1 = (frame + 1) / (float) frameCount;
        // Alpha stays at 1 until t = 0.75 and then fades linearly, so t = 0.8 gives 0.8 and t = 1
        // gives 0.
        float alpha = (1.0F - t) * 4.0F;
        alpha = Mth.clamp(alpha, 0.0F, 1.0F);
        if (emissive) alpha *= 0.30F;
        final int color = color(effect.rgb, alpha, emissive);

        if (effect.mode == PixelFx.Mode.GROUND_RING || effect.mode == PixelFx.Mode.EXPANDING_RING) {
            drawGround(vc, pose, data, effect.origin, scale * (emissive ? 1.02F : 1.0F), color,
                    u0, u1, emissive);
            return;
        }

        Vec3 origin = effect.origin;
        final Vec3 up;
        final Vec3 right;
        if (effect.mode == PixelFx.Mode.WALL_RIFT) {
            // Lay the card flat against the wall whose normal is given by the motion vector.
            final Vec3 normal = effect.motion.normalize();
            // A zero motion gives no wall direction, so the rift cannot be oriented and is
            // skipped.
            if (normal.lengthSqr() == 0) return;
            // Crossing the normal with Y when the normal is itself near vertical would give a
            // near-zero vector, so NORTH is used as the reference instead.
            right = (Math.abs(normal.y) > 0.99 ? NORTH : Y_AXIS).cross(normal).normalize();
            // Both vectors are unit length and perpendicular, so up is a unit vector in the wall
            // plane.
            up = normal.cross(right);
            // Pushes the card a little off the wall surface along its normal.
            origin = origin.add(normal.scale(0.06));
        } else {
            // Camera-facing billboards drift along their motion.
            origin = origin.add(effect.motion.scale(age));
            right = data.view.right();
            up = data.view.up();
        }
        // The scale is the full edge length of the card, so the quad spans half of it on each side
        // of the centre.
        final double half = scale * (emissive ? 0.52 : 0.5);
        quad(vc, pose, data, origin, right, up, -half, half, -half, half, color, u0, u1, 0.0F,
                1.0F, emissive);
    }

    /**
     * The radius is the half-width of a square card lying on the floor, centred on the origin.
     */
    private static void drawGround(final VertexConsumer vc, final PoseStack.Pose pose,
            final FrameData data, final Vec3 origin, final double radius, final int color,
            final float u0, final float u1, final boolean emissive) {
        double min = -radius, max = radius, south = -radius, north = radius;
        // Inside the realm, clip the card to the room's floor bounds.
        if (data.clipFloor) {
            // Bounds are turned into offsets from the origin; for example, with radius 2 and a
            // room edge 1 block west of the origin, min rises from -2 to -1.
            min = Math.max(min, ZombossArena.ROOM.minX - origin.x);
            max = Math.min(max, ZombossArena.ROOM.maxX - origin.x);
            south = Math.max(south, origin.z - ZombossArena.ROOM.maxZ);
            north = Math.min(north, origin.z - ZombossArena.ROOM.minZ);
        }
        // Clipping can leave nothing when the origin lies far enough outside the room.
        if (min >= max || south >= north) return;
        // U is remapped so the clipped part of the texture stays in place: min = -1 with radius 2
        // gives 0.25 of the way from u0 to u1.
        final float leftU = Mth.lerp((float) ((min + radius) / (radius * 2)), u0, u1);
        final float rightU = Mth.lerp((float) ((max + radius) / (radius * 2)), u0, u1);
        // X maps to sprite U; -Z is screen-up/north, and the floor is viewed from above.
        final float northV = (float) ((radius - north) / (radius * 2));
        final float southV = (float) ((radius - south) / (radius * 2));
        // The card is lifted a little above the origin height.
        quad(vc, pose, data, origin.add(0, emissive ? 0.085 : 0.08, 0), X_AXIS, NORTH, min, max,
                south, north, color, leftU, rightU, northV, southV, emissive);
    }

    /**
     * Corner positions are made relative to the camera position before they are passed to the
     * vertex consumer.
     */
    private static void quad(final VertexConsumer vc, final PoseStack.Pose pose,
            final FrameData data, final Vec3 origin, final Vec3 across, final Vec3 up,
            final double left, final double right, final double bottom, final double top,
            final int color, final float u0, final float u1, final float v0, final float v1,
            final boolean backface) {
        final Vec3 camera = data.view.position();
        final Vec3 bottomEdge = up.scale(bottom), topEdge = up.scale(top);
        final Vec3 a = origin.subtract(camera).add(across.scale(left)).add(bottomEdge);
        final Vec3 b = origin.subtract(camera).add(across.scale(right)).add(bottomEdge);
        final Vec3 c = origin.subtract(camera).add(across.scale(right)).add(topEdge);
        final Vec3 d = origin.subtract(camera).add(across.scale(left)).add(topEdge);
        // The face normal is the cross product of the across and up axes.
        Vec3 normal = across.cross(up);
        vertex(vc, pose, a, normal, color, u0, v1);
        vertex(vc, pose, b, normal, color, u1, v1);
        vertex(vc, pose, c, normal, color, u1, v0);
        vertex(vc, pose, d, normal, color, u0, v0);
        // Glow quads also get an explicit opposite face with a flipped normal.
        if (backface) {
            normal = normal.scale(-1);
            vertex(vc, pose, d, normal, color, u0, v0);
            vertex(vc, pose, c, normal, color, u1, v0);
            vertex(vc, pose, b, normal, color, u1, v1);
            vertex(vc, pose, a, normal, color, u0, v1);
        }
    }

    /**
     * Every vertex is emitted with the same fixed packed light value and no overlay.
     */
    private static void vertex(final VertexConsumer vc, final PoseStack.Pose pose, final Vec3 pos,
            final Vec3 normal, final int color, final float u, final float v) {
        vc.addVertex(pose, (float) pos.x, (float) pos.y, (float) pos.z)
                .setColor(color)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(15728880)
                .setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
    }

    /**
     * For example, rgb 0xFF8040 at alpha 0.5 gives emissive channels 128, 64 and 32, and an alpha
     * byte of 128, so the result is 0x80804020.
     */
    private static int color(final int rgb, final float alpha, final boolean emissive) {
        // Any alpha bits in the caller's rgb are discarded.
        int value = rgb & 0xffffff;
        // Glow colours are premultiplied by alpha.
        if (emissive) {
            final int r = Math.round(((value >> 16) & 0xff) * alpha);
            final int g = Math.round(((value >> 8) & 0xff) * alpha);
            final int b = Math.round((value & 0xff) * alpha);
            value = (r << 16) | (g << 8) | b;
        }
        return (Math.round(alpha * 255.0F) << 24) | value;
    }

    /**
     * A per-frame snapshot that submit uses instead of the static fields: camera view, whether
     * floor cards are clipped to the arena room, partial tick, game time and effects grouped by
     * kind.
     */
    private record FrameData(PixelFxView view, boolean clipFloor, float partial, long now,
            EnumMap<PixelFx.Kind, List<Effect>> byKind) {}

    /**
     * Origin and motion are world-space; motion is either a per-tick drift or, for wall rifts, the
     * wall normal.
     */
    private record Effect(PixelFx.Kind kind, PixelFx.Mode mode, Vec3 origin, Vec3 motion,
            float startScale, float endScale, int duration, int rgb, boolean glow, long startTime) {
        /**
         * Clamped at zero so that a start time ahead of the supplied clock does not yield a
         * negative age.
         */
        float age(final long now) {
            return Math.max(0, now - startTime);
        }
    }
}

/*
 * Poses a GeckoLib baked model at a point in time from a baked animation clip, then writes its
 * cubes straight into a vertex consumer, optionally clipping every face to an axis-aligned room
 * box. render looks up the model and clip, wraps or clamps the time, then, for each top-level
 * bone, applies keyframe samples into bone snapshots, draws the bone tree and clears the snapshots
 * again. Clip data is converted once into per-bone, per-axis keyframe arrays and cached per
 * animation file until GeckoLib's cache holds a different BakedAnimations instance.
 */
package net.pelmetra.myriadcalamity.client;

import com.geckolib.animation.object.LoopType;
import com.geckolib.animation.state.BoneSnapshot;
import com.geckolib.animation.state.EasingState;
import com.geckolib.cache.GeckoLibResources;
import com.geckolib.cache.animation.Animation;
import com.geckolib.cache.animation.BakedAnimations;
import com.geckolib.cache.animation.BoneAnimation;
import com.geckolib.cache.animation.Keyframe;
import com.geckolib.cache.animation.KeyframeStack;
import com.geckolib.cache.model.BakedGeoModel;
import com.geckolib.cache.model.GeoBone;
import com.geckolib.cache.model.GeoQuad;
import com.geckolib.cache.model.GeoVertex;
import com.geckolib.cache.model.cuboid.CuboidGeoBone;
import com.geckolib.cache.model.cuboid.GeoCube;
import com.geckolib.util.RenderUtil;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.pelmetra.myriadcalamity.MyriadCalamity;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/** GeckoLib-compatible pose loader plus a lightweight, room-clipped cuboid emitter. */
public final class ZombossGeoRenderer {
    /**
     * Remembers which BakedAnimations instance each file's cached clips were built from, so a
     * replaced instance in GeckoLib's cache is detected by identity.
     */
    private static final Map<Identifier, BakedAnimations> LAST_BAKED = new HashMap<>();
    /**
     * Converted clips per animation file, then per animation name.
     */
    private static final Map<Identifier, Map<String, TrackClip>> CLIP_CACHE = new HashMap<>();

    private ZombossGeoRenderer() {
    }

    public static boolean render(String geoModel, String animationSet, String slot, float seconds,
                                 PoseStack cameraSpace, PoseStack localModelSpace, VertexConsumer consumer,
                                 AABB roomBounds, int overlay, int color) {
        // 0xF000F0 is full brightness; no bone filter and no head shake.
        return render(geoModel, animationSet, slot, seconds, cameraSpace, localModelSpace, consumer,
                roomBounds, 0xF000F0, overlay, color, null, 0f, 0f);
    }

    /**
     * @param packedLight   packed light value. 0xF000F0 = full brightness.
     * @param overlay       packed overlay value.
     * @param onlyBoneName  if non-null, render only that top-level bone and its descendants.
     * @param shakeYawRad   additive yaw on the "head" bone.
     * @param shakePitchRad additive pitch on the "head" bone.
     */
    public static boolean render(String geoModel, String animationSet, String slot, float seconds,
                                 PoseStack cameraSpace, PoseStack localModelSpace, VertexConsumer consumer,
                                 AABB roomBounds, int packedLight, int overlay, int color, String onlyBoneName,
                                 float shakeYawRad, float shakePitchRad) {
        // A model not yet in GeckoLib's cache draws nothing and reports false.
        BakedGeoModel model = GeckoLibResources.getBakedModels().cache().get(MyriadCalamity.id("entity/" + geoModel));
        if (model == null) return false;
        TrackClip track = clip(animationSet, slot);
        float sampleSeconds = 0f;
        if (track != null && track.length > 0f) {
            // Looping clips wrap, negative times included: with length 2 and seconds -0.5, (-0.5 %
            // 2) is -0.5, plus 2 gives 1.5. Other clips clamp to [0, length]. A missing or
            // zero-length clip samples at 0.
            sampleSeconds = track.loop ? ((seconds % track.length) + track.length) % track.length
                    : Math.min(Math.max(0f, seconds), track.length);
        }
        // The pose is stored on the cached, shared bones, so it is cleared right after drawing
        // each top-level bone to keep it from leaking into the next render.
        for (GeoBone bone : model.topLevelBones()) {
            if (onlyBoneName != null && !onlyBoneName.equals(bone.name())) continue;
            applyTrack(bone, track, sampleSeconds, shakeYawRad, shakePitchRad);
            renderBone(bone, cameraSpace, localModelSpace, consumer, roomBounds, packedLight, overlay, color);
            resetBone(bone);
        }
        return true;
    }

    private static TrackClip clip(String animationSet, String slot) {
        if (animationSet == null || slot == null) return null;
        Identifier file = MyriadCalamity.id("entity/" + animationSet);
        BakedAnimations baked = GeckoLibResources.getBakedAnimations().cache().get(file);
        if (baked == null) return null;
        // On a mismatch the stale clips for this file are dropped and rebuilt lazily.
        if (LAST_BAKED.get(file) != baked) {
            LAST_BAKED.put(file, baked);
            CLIP_CACHE.remove(file);
        }
        Map<String, TrackClip> clips = CLIP_CACHE.computeIfAbsent(file, ignored -> new HashMap<>());
        // computeIfAbsent stores nothing when the lambda returns null, so an unknown animation
        // name is looked up again on every call.
        return clips.computeIfAbsent(slot, ignored -> {
            Animation animation = baked.getAnimation(slot);
            return animation == null ? null : new TrackClip(animation);
        });
    }

    /**
     * Starts each bone from a fresh snapshot of its own values; channels with no frames keep those
     * values. The defaults of 0, or 1 for scale, fill only axes missing from a channel that has
     * frames on another axis. Tracks are matched by bone name at every depth of the tree.
     */
    static void applyTrack(GeoBone bone, TrackClip clip, float seconds, float shakeYawRad, float shakePitchRad) {
        BoneSnapshot snapshot = BoneSnapshot.create(bone);
        BoneTracks tracks = clip == null ? null : clip.bones.get(bone.name());
        if (tracks != null) {
            double time = seconds;
            if (tracks.position.hasFrames()) {
                snapshot.setTranslation(tracks.position.x.sample(time, 0f), tracks.position.y.sample(time, 0f),
                        tracks.position.z.sample(time, 0f));
            }
            if (tracks.rotation.hasFrames()) {
                snapshot.setRotation(tracks.rotation.x.sample(time, 0f), tracks.rotation.y.sample(time, 0f),
                        tracks.rotation.z.sample(time, 0f));
            }
            if (tracks.scale.hasFrames()) {
                snapshot.setScale(tracks.scale.x.sample(time, 1f), tracks.scale.y.sample(time, 1f), tracks.scale.z.sample(time, 1f));
            }
        }
        if ((shakeYawRad != 0f || shakePitchRad != 0f) && "head".equals(bone.name())) {
            // Extra rotation on the head bone (yaw on Y, pitch on X).
            snapshot.setRotY(snapshot.getRotY() + shakeYawRad);
            snapshot.setRotX(snapshot.getRotX() + shakePitchRad);
        }
        // Publishes the snapshot to the bone so renderBone can read its hidden flags and
        // RenderUtil can use the pose.
        snapshot.apply();
        for (GeoBone child : bone.children()) applyTrack(child, clip, seconds, shakeYawRad, shakePitchRad);
    }

    /**
     * Clears every snapshot written by applyTrack, recursively.
     */
    static void resetBone(GeoBone bone) {
        bone.frameSnapshot = null;
        for (GeoBone child : bone.children()) resetBone(child);
    }

    private static void renderBone(GeoBone bone, PoseStack camera, PoseStack local, VertexConsumer consumer,
                                   AABB bounds, int packedLight, int overlay, int color) {
        // A hidden bone skips itself and its whole subtree.
        if (bone.frameSnapshot != null && bone.frameSnapshot.isHidden()) return;
        local.pushPose();
        RenderUtil.prepMatrixForBone(local, bone);
        // Children-hidden suppresses both this bone's cubes and its child bones, but the bone's
        // transform is still pushed and popped.
        if (bone.frameSnapshot == null || !bone.frameSnapshot.areChildrenHidden()) {
            if (bone instanceof CuboidGeoBone cuboid) {
                for (GeoCube cube : cuboid.cubes) {
                    // Each cube's pivot rotation gets its own push/pop so it doesn't carry over to
                    // sibling cubes or child bones.
                    local.pushPose();
                    cube.translateToPivotPoint(local);
                    cube.rotate(local);
                    cube.translateAwayFromPivotPoint(local);
                    emitCube(cube, camera.last(), local.last(), consumer, bounds, packedLight, overlay, color);
                    local.popPose();
                }
            }
            for (GeoBone child : bone.children()) {
                renderBone(child, camera, local, consumer, bounds, packedLight, overlay, color);
            }
        }
        local.popPose();
    }

    private static void emitCube(GeoCube cube, PoseStack.Pose camera, PoseStack.Pose local, VertexConsumer consumer,
                                 AABB bounds, int packedLight, int overlay, int color) {
        Matrix4f model = local.pose();
        Matrix3f normal = local.normal();
        Vector4f point = new Vector4f();
        Vector3f face = new Vector3f();
        for (GeoQuad quad : cube.quads()) {
            if (quad == null) continue;
            // The face normal goes through the local normal matrix; a near-zero result is left
            // unnormalized to avoid dividing by zero.
            face.set(quad.normalX(), quad.normalY(), quad.normalZ()).mul(normal);
            if (face.lengthSquared() > 1.0E-8f) face.normalize();
            var vertices = quad.vertices();
            // Positions transformed by the local pose are passed to addVertex with the camera
            // pose, so the room box is tested in local-pose space, not camera space.
            if (bounds == null) {
                for (GeoVertex v : vertices) {
                    point.set(v.posX(), v.posY(), v.posZ(), 1f).mul(model);
                    consumer.addVertex(camera, point.x, point.y, point.z).setColor(color).setUv(v.texU(), v.texV())
                            .setOverlay(overlay).setLight(packedLight).setNormal(camera, face.x, face.y, face.z);
                }
                continue;
            }
            // Each quad is assumed to have four vertices.
            List<ZombossRoomClip.Vertex> polygon = List.of(
                    toVertex(vertices[0], model, point), toVertex(vertices[1], model, point),
                    toVertex(vertices[2], model, point), toVertex(vertices[3], model, point));
            List<ZombossRoomClip.Vertex> clipped = ZombossRoomClip.texturedPolygon(polygon, bounds);
            // A face that is untouched or clipped to another quadrilateral is emitted as is; fewer
            // than three vertices means fully clipped and nothing is drawn.
            if (clipped.size() == 4) {
                for (ZombossRoomClip.Vertex v : clipped) emitVertex(camera, consumer, v, face, packedLight, overlay, color);
            } else if (clipped.size() >= 3) {
                // Other polygons are fan-triangulated from the first vertex, and each triangle is
                // sent as four vertices by repeating its last one, keeping the stream in groups of
                // four. A pentagon gives (0,1,2,2), (0,2,3,3) and (0,3,4,4).
                for (int i = 2; i < clipped.size(); i++) {
                    emitVertex(camera, consumer, clipped.getFirst(), face, packedLight, overlay, color);
                    emitVertex(camera, consumer, clipped.get(i - 1), face, packedLight, overlay, color);
                    emitVertex(camera, consumer, clipped.get(i), face, packedLight, overlay, color);
                    emitVertex(camera, consumer, clipped.get(i), face, packedLight, overlay, color);
                }
            }
        }
    }

    /**
     * The scratch vector is reused, but its values are copied into a new Vec3.
     */
    private static ZombossRoomClip.Vertex toVertex(GeoVertex v, Matrix4f model, Vector4f point) {
        point.set(v.posX(), v.posY(), v.posZ(), 1f).mul(model);
        return new ZombossRoomClip.Vertex(new Vec3(point.x, point.y, point.z), v.texU(), v.texV());
    }

    private static void emitVertex(PoseStack.Pose camera, VertexConsumer consumer, ZombossRoomClip.Vertex v,
                                   Vector3f normal, int packedLight, int overlay, int color) {
        consumer.addVertex(camera, (float) v.pos().x, (float) v.pos().y, (float) v.pos().z).setColor(color)
                .setUv(v.u(), v.v()).setOverlay(overlay).setLight(packedLight).setNormal(camera, normal.x, normal.y, normal.z);
    }

    /**
     * Per-clip transform tracks baked once from the GeckoLib keyframe stacks, keyed by bone name.
     */
    static final class TrackClip {
        final float length;
        final boolean loop;
        final Map<String, BoneTracks> bones = new HashMap<>();

        TrackClip(Animation animation) {
            this.length = (float) animation.length();
            // Every loop type other than LOOP is treated as play-once and clamped.
            this.loop = animation.loopType() == LoopType.LOOP;
            for (BoneAnimation bone : animation.boneAnimations()) {
                // A bone name repeated in the animation keeps only its last tracks.
                bones.put(bone.boneName(), new BoneTracks(
                        new VectorTrack(bone.positionKeyFrames()),
                        new VectorTrack(bone.rotationKeyFrames()),
                        new VectorTrack(bone.scaleKeyFrames())));
            }
        }
    }

    private record BoneTracks(VectorTrack position, VectorTrack rotation, VectorTrack scale) {
    }

    private record VectorTrack(AxisTrack x, AxisTrack y, AxisTrack z) {
        VectorTrack(KeyframeStack frames) {
            this(new AxisTrack(frames.xKeyframes()), new AxisTrack(frames.yKeyframes()), new AxisTrack(frames.zKeyframes()));
        }

        boolean hasFrames() {
            return x.frames.length > 0 || y.frames.length > 0 || z.frames.length > 0;
        }
    }

    private static final class AxisTrack {
        final Keyframe[] frames;
        final double[] times;

        AxisTrack(Keyframe[] frames) {
            this.frames = frames;
            this.times = new double[frames.length];
            // Each entry is the time that keyframe ends; binarySearch below needs these ascending,
            // so keyframes must be in time order.
            for (int i = 0; i < frames.length; i++) times[i] = frames[i].startTime() + frames[i].length();
        }

        float sample(double time, float defaultValue) {
            if (frames.length == 0) return defaultValue;
            // Up to the first keyframe's end, its end value is held rather than interpolated, so a
            // single-keyframe track is constant.
            if (time <= times[0]) return (float) frames[0].endValue().get(null);
            int last = times.length - 1;
            if (time >= times[last]) return (float) frames[last].endValue().get(null);
            int idx = Arrays.binarySearch(times, time);
            // An exact hit returns that frame's end value, otherwise interpolate the
            // segment ending at the insertion point.
            if (idx >= 0) return (float) frames[idx].endValue().get(null);
            // The insertion point is the first keyframe ending after time, and it is at least 1
            // because time exceeds times[0].
            idx = -idx - 1;
            Keyframe frame = frames[idx];
            double start = frame.startValue().get(null);
            double end = frame.endValue().get(null);
            // Progress is measured from the previous keyframe's end. With ends 0.5 and 1.5, a
            // second keyframe of length 1.0 and time 1.0, binarySearch returns -2, idx becomes 1,
            // into is 0.5 and progress is 0.5, halfway from its start to its end value under its
            // easing.
            double into = time - times[idx - 1];
            // A zero-length keyframe yields its start value here.
            double progress = frame.length() == 0.0 ? 0.0 : into / frame.length();
            return (float) new EasingState(frame.easingType(), frame.easingArgs(), progress, start, end).interpolate(null);
        }
    }
}

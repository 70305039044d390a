/*
 * Turns GeckoLib baked animations for one entity resource into sampled bone poses. Each call to
 * get looks up the current baked set, drops its clip cache when that set is a different object,
 * and builds a Clip for each animation name on first use. A Clip splits every bone's position,
 * rotation and scale keyframes into per-axis tracks. sample then reads each axis by binary search
 * over keyframe end times and eases within the keyframe that spans the requested time.
 */
package net.pelmetra.myriadcalamity.client;

import com.geckolib.animation.object.LoopType;
import com.geckolib.animation.state.EasingState;
import com.geckolib.cache.GeckoLibResources;
import com.geckolib.cache.animation.Animation;
import com.geckolib.cache.animation.BakedAnimations;
import com.geckolib.cache.animation.BoneAnimation;
import com.geckolib.cache.animation.Keyframe;
import com.geckolib.cache.animation.KeyframeStack;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.pelmetra.myriadcalamity.MyriadCalamity;

final class BossGeoAnimations {
  private final String resource;
  private BakedAnimations baked;
  private final Map<String, Clip> clips = new HashMap<>();

  BossGeoAnimations(String resource) {
    this.resource = resource;
  }

  Clip get(String name) {
    var resolved = GeckoLibResources.getBakedAnimations().cache()
        .get(MyriadCalamity.id("entity/" + resource));
    // Compared by reference: any new baked set object invalidates every cached Clip.
    if (resolved != baked) {
      clips.clear();
      baked = resolved;
    }
    // A missing animation maps to null, and computeIfAbsent stores nothing for null, so that name
    // is looked up again on later calls.
    return baked == null ? null : clips.computeIfAbsent(name, animationName -> {
      Animation animation = baked.getAnimation(animationName);
      return animation == null ? null : new Clip(animation);
    });
  }

  static final class Clip {
    private final float length;
    private final boolean loop;
    private final Map<String, BoneTracks> bones = new HashMap<>();

    Clip(Animation animation) {
      this.length = (float) animation.length(); this.loop = animation.loopType() == LoopType.LOOP;
      for (BoneAnimation bone : animation.boneAnimations()) {
        bones.put(bone.boneName(), new BoneTracks(
            new VectorTrack(bone.positionKeyFrames()),
            new VectorTrack(bone.rotationKeyFrames()),
            new VectorTrack(bone.scaleKeyFrames())));
      }
    }

    float length() {
      return length;
    }

    boolean loop() {
      return loop;
    }

    AnimationPlayback.Pose sample(String name, float animationTime) {
      BoneTracks bone = bones.get(name);
      // Bones the clip does not animate rest at zero offset and zero rotation with unit scale.
      if (bone == null) return new AnimationPlayback.Pose(new float[3], new float[3], new float[]{1, 1, 1});
      double seconds = animationTime; float[] position = bone.position.sample(seconds, 0f);
      // Position X is negated and rotation is turned from radians into degrees before the Pose is
      // built; scale falls back to 1 on an empty axis instead of 0.
      position[0] = -position[0]; float[] rotation = bone.rotation.sample(seconds, 0f);
      for (int i = 0; i < 3; i++) rotation[i] = (float) Math.toDegrees(rotation[i]);
      return new AnimationPlayback.Pose(position, rotation, bone.scale.sample(seconds, 1f));
    }

  }

  private record BoneTracks(VectorTrack position, VectorTrack rotation, VectorTrack scale) {
  }

  private record VectorTrack(AxisTrack x, AxisTrack y, AxisTrack z) {
    VectorTrack(KeyframeStack frames) {
      this(new AxisTrack(frames.xKeyframes()), new AxisTrack(frames.yKeyframes()),
          new AxisTrack(frames.zKeyframes()));
    }

    float[] sample(double time, float defaultValue) {
      return new float[]{
          x.sample(time, defaultValue), y.sample(time, defaultValue), z.sample(time, defaultValue)};
    }
  }

  /**
   * binarySearch assumes keyframe end times are ascending.
   */
  private static final class AxisTrack {
    private final Keyframe[] frames; private final double[] times;
    AxisTrack(Keyframe[] frames) {
      this.frames = frames; this.times = new double[frames.length];
      // Each entry is the time a keyframe ends, its start plus its length, which gives
      // binarySearch its array of boundaries.
      for (int i = 0; i < frames.length; i++) times[i] = frames[i].startTime() + frames[i].length();
    }

    float sample(double time, float defaultValue) {
      if (frames.length == 0) return defaultValue;
      // Before the first end time or after the last one, the nearest keyframe's end value is held;
      // an exact hit on an end time also returns that frame's end value.
      if (time <= times[0]) return (float) frames[0].endValue().get(null);
      int last = times.length - 1; if (time >= times[last]) return (float) frames[last].endValue().get(null);
      int index = Arrays.binarySearch(times, time);
      if (index >= 0) return (float) frames[index].endValue().get(null);
      // The insertion point is the first frame ending after time. It is at least 1 here, because
      // time > times[0]. Progress runs from the previous end time over this frame's length:
      // previous end 1.0, length 0.5, time 1.25 gives 0.5.
      index = -index - 1; Keyframe frame = frames[index];
      double start = frame.startValue().get(null); double end = frame.endValue().get(null);
      double local = time - times[index - 1];
      return (float) new EasingState(frame.easingType(), frame.easingArgs(), local / frame.length(), start, end).interpolate(null);
    }
  }
}

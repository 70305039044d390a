// Stand-in for GeckoLib's Animation (plain stand-in host, see README): one baked clip, its length in seconds.
package com.geckolib.cache.animation;

import com.geckolib.animation.object.LoopType;

public record Animation(String name, double length, LoopType loopType, BoneAnimation[] boneAnimations) {}

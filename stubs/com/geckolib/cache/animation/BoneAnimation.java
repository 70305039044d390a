// Stand-in for GeckoLib's BoneAnimation (plain stand-in host, see README): a bone's rotation (radians), position (pixels) and scale channels.
package com.geckolib.cache.animation;

public record BoneAnimation(String boneName, KeyframeStack rotationKeyFrames, KeyframeStack positionKeyFrames,
        KeyframeStack scaleKeyFrames) {}

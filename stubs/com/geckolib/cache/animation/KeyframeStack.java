// Stand-in for GeckoLib's KeyframeStack (plain stand-in host, see README): one channel's keyframes per axis, in time order.
package com.geckolib.cache.animation;

public record KeyframeStack(Keyframe[] xKeyframes, Keyframe[] yKeyframes, Keyframe[] zKeyframes) {}

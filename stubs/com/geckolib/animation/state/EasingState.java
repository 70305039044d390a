// Stand-in for GeckoLib's EasingState (plain stand-in host, see README): one keyframe's value at a progress between its start and end values.
package com.geckolib.animation.state;

import com.geckolib.animation.easing.EasingType;

public record EasingState(EasingType easing, double[] args, double progress, double start, double end) {
    public double interpolate(Object context) {
        return start + (end - start) * easing.apply(Math.max(0, Math.min(1, progress)), args);
    }
}

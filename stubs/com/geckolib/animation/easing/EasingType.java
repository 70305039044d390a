// Stand-in for GeckoLib's EasingType (plain stand-in host, see README): how a keyframe's progress maps to its value (linear and step).
package com.geckolib.animation.easing;

import java.util.Locale;

public enum EasingType {
    LINEAR, STEP;

    public double apply(double progress, double[] args) {
        return this == STEP ? (progress >= 1 ? 1 : 0) : progress;
    }

    /** By its JSON name ("linear", "step"); null gives LINEAR. */
    public static EasingType byName(String name) {
        return name == null ? LINEAR : valueOf(name.toUpperCase(Locale.ROOT));
    }
}

// Stand-in for GeckoLib's Keyframe (plain stand-in host, see README): the span starting at startTime (the previous key's time, seconds), length seconds long,
// going from startValue (the previous key's) to endValue (its own).
package com.geckolib.cache.animation;

import com.geckolib.animation.easing.EasingType;
import com.geckolib.loading.math.MathValue;

public record Keyframe(double startTime, double length, MathValue startValue, MathValue endValue, EasingType easingType,
        double[] easingArgs) {}

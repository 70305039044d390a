// Stand-in for GeckoLib's MathValue (plain stand-in host, see README): a keyframe value; the stand-in's are constants.
package com.geckolib.loading.math;

@FunctionalInterface
public interface MathValue {
    double get(Object context);

    static MathValue constant(double value) { return context -> value; }
}

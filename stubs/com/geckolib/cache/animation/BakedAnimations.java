// Stand-in for GeckoLib's BakedAnimations (plain stand-in host, see README): the clips of one animation file by name.
package com.geckolib.cache.animation;

import java.util.Map;

public record BakedAnimations(Map<String, Animation> animations) {
    public Animation getAnimation(String name) { return animations.get(name); }
}

// Stand-in for GeckoLib's BakedGeoModel (plain stand-in host, see README): a baked geo model's bone tree.
package com.geckolib.cache.model;

import java.util.List;

public record BakedGeoModel(List<GeoBone> topLevelBones) {}

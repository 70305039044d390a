// Stand-in for GeckoLib's GeoLocator (plain stand-in host, see README): a named point of a bone, in pixels.
package com.geckolib.cache.model;

public record GeoLocator(String name, float x, float y, float z) {}

// Stand-in for GeckoLib's GeoVertex (plain stand-in host, see README): a model point in blocks with its texture coordinates (0-1).
package com.geckolib.cache.model;

public record GeoVertex(float posX, float posY, float posZ, float texU, float texV) {}

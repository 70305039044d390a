// Stand-in for GeckoLib's GeoBone (plain stand-in host, see README): a named node of a baked model with its pivot (pixels), rest rotation
// (radians) and children; frameSnapshot holds the pose applied for the current frame, or null for the rest pose.
package com.geckolib.cache.model;

import com.geckolib.animation.state.BoneSnapshot;

public abstract class GeoBone {
    private final String name;
    private final GeoBone[] children;
    private final float pivotX, pivotY, pivotZ, rotX, rotY, rotZ;
    public BoneSnapshot frameSnapshot;

    protected GeoBone(GeoBone parent, String name, GeoBone[] children, GeoLocator[] locators, float pivotX, float pivotY,
            float pivotZ, float rotX, float rotY, float rotZ) {
        this.name = name;
        this.children = children;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.pivotZ = pivotZ;
        this.rotX = rotX;
        this.rotY = rotY;
        this.rotZ = rotZ;
    }

    public String name() { return name; }
    public GeoBone[] children() { return children; }
    public float pivotX() { return pivotX; }
    public float pivotY() { return pivotY; }
    public float pivotZ() { return pivotZ; }
    public float rotX() { return rotX; }
    public float rotY() { return rotY; }
    public float rotZ() { return rotZ; }
}

// Stand-in for Minecraft's EntityDimensions (plain stand-in host, see README): an entity type's width and height.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public record EntityDimensions(float width, float height) {
    public AABB makeBoundingBox(Vec3 bottomCenter) {
        double w = width / 2.0;
        return new AABB(bottomCenter.x - w, bottomCenter.y, bottomCenter.z - w, bottomCenter.x + w, bottomCenter.y + height, bottomCenter.z + w);
    }
}

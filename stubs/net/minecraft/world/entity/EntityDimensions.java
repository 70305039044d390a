// Stand-in for Minecraft's EntityDimensions (plain stand-in host, see README): an entity's width and height.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Unlike Minecraft's record, this stub holds no eye height or attachments.
 */
public record EntityDimensions(float width, float height, boolean fixed) {
    public static EntityDimensions fixed(float width, float height) { return new EntityDimensions(width, height, true); }
    public static EntityDimensions scalable(float width, float height) { return new EntityDimensions(width, height, false); }
    public EntityDimensions scale(float factor) { return fixed ? this : new EntityDimensions(width * factor, height * factor, false); }
    public AABB makeBoundingBox(Vec3 pos) {
        float w = width / 2;
        return new AABB(pos.x - w, pos.y, pos.z - w, pos.x + w, pos.y + height, pos.z + w);
    }
}

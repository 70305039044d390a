// Stand-in for Minecraft's Frustum (plain stand-in host, see README): the camera's view, as a half-space in front of it
// cut off at the render distance (no field-of-view planes).
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Frustum {
    private final Vec3 camera;
    private final Vec3 look;
    private final double distance;

    public Frustum(Vec3 camera, Vec3 look, double distance) {
        this.camera = camera;
        this.look = look;
        this.distance = distance;
    }

    /** Visible when the box's nearest point is within the distance and some corner is not behind the camera. */
    public boolean isVisible(AABB box) {
        double dx = Math.max(0, Math.max(box.minX - camera.x, camera.x - box.maxX));
        double dy = Math.max(0, Math.max(box.minY - camera.y, camera.y - box.maxY));
        double dz = Math.max(0, Math.max(box.minZ - camera.z, camera.z - box.maxZ));
        if (dx * dx + dy * dy + dz * dz > distance * distance) return false;
        for (int corner = 0; corner < 8; corner++) {
            Vec3 p = new Vec3((corner & 1) == 0 ? box.minX : box.maxX, (corner & 2) == 0 ? box.minY : box.maxY,
                    (corner & 4) == 0 ? box.minZ : box.maxZ);
            if (p.subtract(camera).dot(look) >= 0) return true;
        }
        return false;
    }
}

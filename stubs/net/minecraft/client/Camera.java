// Stand-in for Minecraft's Camera (plain stand-in host, see README): the viewer's position and facing (yaw and pitch in degrees).
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class Camera {
    private final Vec3 position;
    private final float yRot, xRot;

    public Camera(Vec3 position, float yRot, float xRot) {
        this.position = position;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public Vec3 position() { return position; }

    /** World to camera space: turned by pitch, then by yaw plus 180 degrees (the camera looks along -z). */
    public Matrix4f getViewRotationMatrix(Matrix4f dest) {
        return dest.rotationX((float) Math.toRadians(xRot)).rotateY((float) Math.toRadians(yRot + 180.0F));
    }

    /** The stand-in level has no fluids: the camera is always in the open. */
    public net.minecraft.world.level.material.FogType getFluidInCamera() { return net.minecraft.world.level.material.FogType.NONE; }
}

/*
 * Builds a camera snapshot by inverting the camera's view rotation to get a camera-to-world
 * transform, mapping the camera's local X and Y axes through it, and normalising the results. The
 * snapshot holds the camera position along with these two world-space directions, which billboards
 * use as their right and up edges.
 */
package net.pelmetra.myriadcalamity.client;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/// Camera position and the world-space right and up axes used to orient billboards.
record PixelFxView(Vec3 position, Vec3 right, Vec3 up) {
    static PixelFxView capture(final Camera camera) {
        final Matrix4f rotation = camera.getViewRotationMatrix(new Matrix4f());
        return fromViewMatrix(rotation, camera.position());
    }

    static PixelFxView fromViewMatrix(final Matrix4f viewRotation, final Vec3 position) {
        // invertAffine is enough here because the matrix is a rotation with no projection part.
        final Matrix4f cameraToWorld = new Matrix4f(viewRotation).invertAffine();
        final Vec3 right = new Vec3(cameraToWorld.transformDirection(
                new Vector3f(1, 0, 0)).normalize());
        final Vec3 up = new Vec3(cameraToWorld.transformDirection(
                new Vector3f(0, 1, 0)).normalize());
        // Defensive copy of the position.
        return new PixelFxView(new Vec3(position.x, position.y, position.z), right, up);
    }
}

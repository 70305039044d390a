// Stand-in for Mojang's PoseStack (plain stand-in host, see README): a stack of model and normal matrices (JOML).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Quaternionfc;
import org.joml.Vector3f;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() { poses.push(new Pose(new Matrix4f(), new Matrix3f())); }

    public Pose last() { return poses.peek(); }
    public void pushPose() { poses.push(last().copy()); }
    public void popPose() { poses.pop(); }

    public void translate(double x, double y, double z) { translate((float) x, (float) y, (float) z); }
    public void translate(float x, float y, float z) { last().pose.translate(x, y, z); }

    public void scale(float x, float y, float z) {
        last().pose.scale(x, y, z);
        // A non-uniform scale bends normals the other way; a uniform or flattening one leaves them be.
        if ((x != y || y != z) && x != 0 && y != 0 && z != 0) last().normal.scale(1 / x, 1 / y, 1 / z);
    }

    public void mulPose(Quaternionfc rotation) {
        last().pose.rotate(rotation);
        last().normal.rotate(rotation);
    }

    public void mulPose(Matrix4fc matrix) {
        last().pose.mul(matrix);
        // A flattening matrix has no inverse, so normals keep their matrix.
        if (matrix.determinant3x3() != 0) last().normal.mul(new Matrix4f(matrix).normal(new Matrix3f()));
    }

    /** One entry: the model matrix and its normal matrix. */
    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f pose() { return pose; }
        public Matrix3f normal() { return normal; }
        public Pose copy() { return new Pose(new Matrix4f(pose), new Matrix3f(normal)); }

        public void set(Pose other) {
            pose.set(other.pose);
            normal.set(other.normal);
        }

        public Vector3f transformNormal(float x, float y, float z, Vector3f dest) {
            return normal.transform(x, y, z, dest).normalize();
        }
    }
}

/*
 * Converts an arm orientation given as three Euler angles in degrees into hinge-style joint angles
 * (elevation, bend, twist) and back again. The constructor builds an orthonormal frame from the
 * upper pivot: front is the -Z reference with its component along upper removed, and hinge is
 * upper × front. It also stores a base rotation that carries the lower direction onto upper. Both
 * conversions rely on the private rotation helper: toJointAngles undoes it analytically, and
 * toEulerAngles evaluates it and reads the angles off its matrix. Any input that is not three
 * finite numbers throws IllegalArgumentException.
 */
package net.pelmetra.myriadcalamity.client;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Converts between Euler rotations and the arm's hinge joint angles. */
public final class YangJianArmKinematics {
    /**
     * Converts degrees to radians (pi / 180); DEG below is its inverse.
     */
    private static final float RAD = 0.017453292F;
    private static final float DEG = 57.29578F;

    private final Vector3f upper;
    private final Vector3f lower;
    private final Vector3f front;
    /**
     * Together with upper and front, this makes a right-handed orthonormal frame; elevation turns
     * about hinge and bend turns about front.
     */
    private final Vector3f hinge;
    /**
     * Carries the lower direction onto upper, so joint angles of zero place the lower arm along
     * the upper axis.
     */
    private final Quaternionf base;

    public YangJianArmKinematics(float[] upperPivot, float[] lowerPivot) {
        this.upper = direction(upperPivot);
        this.lower = direction(lowerPivot);
        Vector3f reference = new Vector3f(0F, 0F, -1F);
        // Gram-Schmidt step: sub mutates reference, which then holds -Z minus its projection on
        // upper; with upper (0,1,0), front becomes (0,0,-1).
        this.front = reference.sub(new Vector3f(upper).mul(reference.dot(upper)));
        // A zero remainder means upper is parallel to the Z axis, and then no forward plane
        // exists.
        if (front.lengthSquared() < 1.0E-10F) {
            throw new IllegalArgumentException("The upper arm must define a forward hinge plane");
        }
        this.front.normalize();
        // With upper (0,1,0) and front (0,0,-1), hinge comes out as (-1,0,0).
        this.hinge = new Vector3f(upper).cross(front).normalize();
        this.base = new Quaternionf().rotationTo(lower, upper).normalize();
    }

    /** Returns {elevation, bend, twist} in degrees. */
    public float[] toJointAngles(float[] arm) {
        requireAngles(arm);
        Vector3f zyx = new Vector3f(arm[0] * RAD, arm[1] * RAD, arm[2] * RAD);
        // Roll is about X, pitch about Y and yaw about Z; toEulerAngles reads this same convention
        // back.
        Quaternionf rotation = new Quaternionf().rotationZYX(zyx.z, zyx.y, zyx.x).normalize();
        Vector3f lowerAxis = rotation.transform(new Vector3f(lower)).normalize();

        // The angle of the rotated lower axis within the upper/front plane, measured from upper
        // toward front.
        float elevation = (float) Math.atan2(lowerAxis.dot(front), lowerAxis.dot(upper)) * DEG;
        // The clamp keeps rounding slightly past ±1 from making asin return NaN.
        float bend = -(float) Math.asin(clamp(lowerAxis.dot(hinge), -1F, 1F)) * DEG;
        Quaternionf planar = rotation(elevation, bend, 0F);
        // Stripping off the planar part leaves a residual rotation, whose angle about the lower
        // axis becomes the twist.
        Quaternionf twistOnly = new Quaternionf(planar).conjugate().mul(rotation).normalize();
        // Keep the residual in the positive hemisphere so the twist angle stays continuous.
        double sign = twistOnly.w < 0F ? -1D : 1D;
        double x = twistOnly.x * sign;
        double y = twistOnly.y * sign;
        double z = twistOnly.z * sign;
        double w = twistOnly.w * sign;
        double vector = Math.sqrt(x * x + y * y + z * z);
        // This is the residual's angle 2·atan2(|v|, w), signed by its axis's component along
        // lower; a 30° turn about lower gives |v| = sin 15°, w = cos 15°, so twist = 30. A
        // near-zero vector part returns 0 to avoid dividing by zero.
        float twist = vector < 1.0E-10D ? 0F : (float) (2D * Math.atan2(vector, w)
                * (x * lower.x + y * lower.y + z * lower.z) / vector * DEG);
        return new float[] {elevation, bend, twist};
    }

    /** Returns {roll, pitch, yaw} in degrees. */
    public float[] toEulerAngles(float[] joint) {
        requireAngles(joint);
        // Elevation is clamped to 0..135 and bend to -13..13, but twist is left alone, so joint
        // values outside those ranges will not survive a round trip.
        float elevation = clamp(joint[0], 0F, 135F);
        float bend = clamp(joint[1], -13F, 13F);
        Quaternionf rotation = rotation(elevation, bend, joint[2]);
        // The quaternion is renormalized in double precision before the matrix entries are formed.
        double length = Math.sqrt(rotation.x * rotation.x + (double) rotation.y * rotation.y
                + (double) rotation.z * rotation.z + (double) rotation.w * rotation.w);
        double x = rotation.x / length;
        double y = rotation.y / length;
        double z = rotation.z / length;
        double w = rotation.w / length;

        // Only the entries needed for ZYX angle extraction are computed.
        double m00 = 1D - 2D * (y * y + z * z);
        double m10 = 2D * (x * y + w * z);
        double m20 = 2D * (x * z - w * y);
        double m11 = 1D - 2D * (x * x + z * z);
        double m12 = 2D * (y * z - w * x);
        double m21 = 2D * (y * z + w * x);
        double m22 = 1D - 2D * (x * x + y * y);

        // This is |cos pitch|; near zero the rotation is in gimbal lock.
        double horizontal = Math.hypot(m00, m10);
        double pitch = Math.atan2(-m20, horizontal);
        double roll;
        double yaw;
        // At ±90° pitch, roll and yaw share an axis, so yaw is fixed at 0 and roll takes the
        // combined angle.
        if (horizontal < 1.0E-6D) {
            pitch = Math.copySign(Math.PI * 0.5D, -m20);
            roll = Math.atan2(-m12, m11);
            yaw = 0D;
        } else {
            roll = Math.atan2(m21, m22);
            yaw = Math.atan2(m10, m00);
        }
        return new float[] {(float) (roll * DEG), (float) (pitch * DEG), (float) (yaw * DEG)};
    }

    /**
     * The rightmost factor acts first: twist about lower, then base moves lower onto upper, then
     * bend about front, then elevation about hinge.
     */
    private Quaternionf rotation(float elevation, float bend, float twist) {
        return new Quaternionf().rotationAxis(elevation * RAD, hinge)
                .mul(new Quaternionf().rotationAxis(bend * RAD, front))
                .mul(base)
                .mul(new Quaternionf().rotationAxis(twist * RAD, lower))
                .normalize();
    }

    private static Vector3f direction(float[] pivot) {
        requireAngles(pivot);
        Vector3f direction = new Vector3f(pivot[0], pivot[1], pivot[2]);
        // Rejects zero-length vectors and any whose squared length overflows.
        if (!Float.isFinite(direction.lengthSquared()) || direction.lengthSquared() < 1.0E-10F) {
            throw new IllegalArgumentException("Arm pivots must be finite nonzero vectors");
        }
        return direction.normalize();
    }

    private static void requireAngles(float[] value) {
        if (value == null || value.length != 3 || !Float.isFinite(value[0])
                || !Float.isFinite(value[1]) || !Float.isFinite(value[2])) {
            throw new IllegalArgumentException("Expected three finite arm coordinates");
        }
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}

/*
 * Computes the path of a body launched from a fixed height and z toward a landing point in the
 * arena room. spawn picks the start point, launchVelocity gives the starting velocity, and advance
 * moves the body one step and reports the first floor, inset-wall or ceiling contact within that
 * step. northWallCrossing finds where a step passes through the room's MIN_Z face. Every method is
 * stateless, so the caller keeps position, motion and the inside-room flag between steps.
 */
package net.pelmetra.myriadcalamity.entity;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.pelmetra.myriadcalamity.world.ZombossArena;

final class ZombossRvMotion {
    static final int FLIGHT_TICKS = 26;
    static final double GRAVITY = 0.067d;

    private ZombossRvMotion() {}

    /**
     * Only x follows the landing point, clamped to [-17, 17]. A landing at x = 25 therefore starts
     * at x = 17.
     */
    static Vec3 spawn(Vec3 playerLanding) {
        double x = Mth.clamp(playerLanding.x, -17d, 17d);
        return new Vec3(x, 137.5d, -21.5d);
    }

    /**
     * Spreads the whole displacement evenly over FLIGHT_TICKS, so a 52-block gap gives 2 blocks
     * per tick, then adds 0.8375 of extra upward speed.
     */
    static Vec3 launchVelocity(Vec3 spawn, Vec3 landing) {
        return landing.subtract(spawn).scale(1d / FLIGHT_TICKS)
                .add(0d, 0.8375d, 0d);
    }

    static boolean insideRoom(Vec3 position) {
        return ZombossArena.ROOM.contains(position.x, ZombossArena.FLOOR, position.z);
    }

    static Vec3 northWallCrossing(Vec3 previous, Vec3 current) {
        // Returns null unless the step starts below MIN_Z and ends inside the room. t is the
        // fraction of the step at which z reaches MIN_Z, and z is then set exactly to MIN_Z.
        if (previous.z >= ZombossArena.MIN_Z || !insideRoom(current)) return null;
        double t = (ZombossArena.MIN_Z - previous.z) / (current.z - previous.z);
        Vec3 crossing = previous.lerp(current, t);
        return new Vec3(crossing.x, crossing.y, ZombossArena.MIN_Z);
    }

    record Step(Vec3 position, boolean impact) {}

    static Step advance(Vec3 from, Vec3 motion, boolean wasInside) {
        Vec3 to = from.add(motion);
        // Contact times are fractions of this step, where 0 is the start, 1 is the end and
        // infinity means no contact. A body already at or below the floor touches it at once.
        double tFloor = from.y <= ZombossArena.FLOOR ? 0d
                : faceTime(from.y, motion.y, ZombossArena.FLOOR, false);
        double tWall = Double.POSITIVE_INFINITY;
        // Walls and ceiling only count when the step starts or ends inside the room, so a body
        // outside is not stopped by them.
        if (wasInside || insideRoom(to)) {
            double margin = 1.899999976158142d;
            tWall = Math.min(faceTime(from.x, motion.x, ZombossArena.MIN_X + margin, false),
                    faceTime(from.x, motion.x, ZombossArena.MAX_X - margin, true));
            tWall = Math.min(tWall, faceTime(from.z, motion.z, ZombossArena.MIN_Z + margin, false));
            tWall = Math.min(tWall, faceTime(from.z, motion.z, ZombossArena.MAX_Z - margin, true));
            tWall = Math.min(tWall, faceTime(from.y, motion.y, 140.5d, true));
        }

        // The floor wins ties and may go slightly past 1 to allow for rounding. For example,
        // from.y = FLOOR + 1 with motion.y = -2 gives tFloor 0.5, so contact is at the midpoint
        // with y snapped to FLOOR.
        if (tFloor <= 1.0000001d && tFloor <= tWall) {
            Vec3 contact = from.lerp(to, Math.min(1d, tFloor));
            return new Step(new Vec3(contact.x, ZombossArena.FLOOR, contact.z), true);
        }
        if (tWall <= 1d) return new Step(from.lerp(to, tWall), true);
        return new Step(to, false);
    }

    private static double faceTime(double position, double motion, double face, boolean increasing) {
        // Moving away from the face or parallel to it gives infinity, and a face already passed
        // gives 0. For example, position 10, face 8 and motion -4 give 0.5.
        if (increasing ? motion <= 0d : motion >= 0d) return Double.POSITIVE_INFINITY;
        return Math.max(0d, (face - position) / motion);
    }
}

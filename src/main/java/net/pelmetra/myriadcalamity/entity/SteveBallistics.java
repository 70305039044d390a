/*
 * Finds a launch velocity of fixed speed for a projectile that each tick adds its velocity to its
 * position, then multiplies velocity by drag and subtracts gravity. aim steps through candidate
 * flight times, asking requiredVelocity what launch velocity would meet the target's predicted
 * position at each. Once the needed speed drops to the available speed, it bisects to pin down
 * that time.
 */
package net.pelmetra.myriadcalamity.entity;

import net.minecraft.world.phys.Vec3;

public final class SteveBallistics {
    private SteveBallistics() {
    }

    /**
     * Returns a launch velocity of the given speed aimed at a target moving at constant velocity,
     * accounting for per-tick gravity and drag. Uses the earliest flight time at which the speed
     * suffices, otherwise the closest match found.
     */
    public static Vec3 aim(Vec3 origin, Vec3 target, Vec3 targetVelocity, double speed, double gravity,
                           double drag, int maxTicks) {
        if (speed <= 0.0 || maxTicks < 1) {
            return Vec3.ZERO;
        }
        Vec3 offset = target.subtract(origin);
        Vec3 best = offset;
        double bestError = Double.POSITIVE_INFINITY;
        double previousTime = 0.0;
        boolean previousFast = true;
        // Half-tick steps. previousFast starts true, so the very first sample can start a search
        // from time 0.
        for (double time = 0.5; time <= maxTicks; time += 0.5) {
            Vec3 velocity = requiredVelocity(offset, targetVelocity, time, gravity, drag);
            double error = velocity.length() - speed;
            if (Math.abs(error) < bestError) {
                bestError = Math.abs(error);
                best = velocity;
            }
            if (error <= 0.0 && previousFast) {
                double left = previousTime;
                double right = time;
                // Each of the 24 halvings keeps right where the speed suffices, narrowing the
                // 0.5-tick bracket to about 3e-8 ticks.
                for (int step = 0; step < 24; step++) {
                    double mid = (left + right) * 0.5;
                    if (requiredVelocity(offset, targetVelocity, mid, gravity, drag).lengthSqr() > speed * speed) {
                        left = mid;
                    } else {
                        right = mid;
                    }
                }
                return requiredVelocity(offset, targetVelocity, right, gravity, drag).normalize().scale(speed);
            }
            previousFast = error > 0.0;
            previousTime = time;
        }
        return best.normalize().scale(speed);
    }

    private static Vec3 requiredVelocity(Vec3 offset, Vec3 targetVelocity, double time, double gravity,
                                         double drag) {
        // Closed-form sums of the geometric series of per-tick drag factors, with the fractional
        // tick added linearly. Example with drag 0.99 and time 2: velocitySum = 0.0199 / 0.01 =
        // 1.99 and gravitySum = 0.01 / 0.01 = 1.
        int wholeTicks = (int) time;
        double partialTick = time - wholeTicks;
        double velocitySum;
        double gravitySum;
        // A drag of exactly 1 is handled apart, because the geometric formula would divide by
        // zero.
        if (drag == 1.0) {
            velocitySum = time;
            gravitySum = wholeTicks * (wholeTicks - 1) * 0.5 + wholeTicks * partialTick;
        } else {
            double retained = Math.pow(drag, wholeTicks);
            velocitySum = (1.0 - retained) / (1.0 - drag) + partialTick * retained;
            gravitySum = (time - velocitySum) / (1.0 - drag);
        }
        // Solves offset + targetVelocity * time = v * velocitySum - gravity * gravitySum for v.
        return offset.add(targetVelocity.scale(time)).add(0.0, gravity * gravitySum, 0.0).scale(1.0 / velocitySum);
    }
}

/*
 * Moves a ball through the arena one tick at a time. advance clamps the intended step to the arena
 * with the radius as margin and breaks it into a polyline at each axis crossing. It then reverses
 * the horizontal velocity components that hit a wall and zeroes the vertical one. intersects and
 * intersectsSphere test every segment of that polyline, so a hit anywhere along the bent route
 * counts, not just at the endpoint.
 */
package net.pelmetra.myriadcalamity.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.pelmetra.myriadcalamity.world.ZombossArena;

/** Pure projectile path helper: walls reflect the ball, floor or ceiling contact stops its vertical motion. */
record ZombossBallMotion(List<Vec3> path, Vec3 velocity, boolean bounced) {
	static final double SPEED = 0.78;

	static Vec3 launchVelocity(Vec3 forward) {
		return forward.scale(SPEED);
	}

	Vec3 center() {
		// Every path built by advance has at least two points, so the last point is the position
		// after this step.
		return path.getLast();
	}

	boolean intersects(AABB victim, double radius) {
		for (int i = 1; i < path.size(); i++) {
			if (sweepsSphere(victim, path.get(i - 1), path.get(i), radius)) {
				return true;
			}
		}
		return false;
	}

	/** True when the moving sphere (its whole path) and a static sphere overlap. */
	boolean intersectsSphere(Vec3 otherCenter, double radiusA, double radiusB) {
		for (int i = 1; i < path.size(); i++) {
			if (spheresCollide(path.get(i - 1), path.get(i), radiusA, otherCenter, radiusB)) {
				return true;
			}
		}
		return false;
	}

	static boolean spheresCollide(Vec3 from, Vec3 to, double radiusA, Vec3 otherCenter, double radiusB) {
		Vec3 delta = to.subtract(from);
		double lengthSquared = delta.lengthSqr();
		// Projects the other center onto the segment and clamps it to the ends; a zero-length
		// segment just uses from. Example: from (0,0,0), to (10,0,0), other (4,3,0) gives progress
		// 0.4 and a distance of 3.
		double progress = lengthSquared == 0.0
				? 0.0
				: Mth.clamp(otherCenter.subtract(from).dot(delta) / lengthSquared, 0.0, 1.0);
		double reach = radiusA + radiusB;
		return from.lerp(to, progress).distanceToSqr(otherCenter) <= reach * reach;
	}

	static ZombossBallMotion advance(Vec3 start, Vec3 direction, double radius) {
		Vec3 intended = start.add(direction);
		Vec3 safe = ZombossArena.clamp(intended, radius, radius, radius);
		boolean bounceX = safe.x != intended.x;
		boolean bounceY = safe.y != intended.y;
		boolean bounceZ = safe.z != intended.z;
		if (!bounceX && !bounceY && !bounceZ) {
			return new ZombossBallMotion(List.of(start, intended), direction, false);
		}

		// Each clamped axis gives the fraction of the step at which it reaches its bound.
		// Unclamped axes use 1.0, which the 0<t<1 filter drops, and sorting puts the bends in
		// travel order. Example: start x 8, direction.x 4, bound 10 gives t 0.5.
		double[] crossings = {
				bounceX ? (safe.x - start.x) / direction.x : 1.0,
				bounceY ? (safe.y - start.y) / direction.y : 1.0,
				bounceZ ? (safe.z - start.z) / direction.z : 1.0
		};
		Arrays.sort(crossings);
		ArrayList<Vec3> path = new ArrayList<>(5);
		path.add(start);
		for (double t : crossings) {
			if (t > 0 && t < 1) {
				path.add(ballPosition(start.add(direction.scale(t)), radius));
			}
		}
		path.add(ballPosition(intended, radius));
		Vec3 bounced = new Vec3(
				bounceX ? -direction.x : direction.x,
				// Hitting the floor or ceiling stops vertical motion; only wall hits reflect the ball.
				bounceY ? 0.0 : direction.y,
				bounceZ ? -direction.z : direction.z);
		boolean bouncedOnWall = bounceX || bounceZ;
		return new ZombossBallMotion(path, bounced, bouncedOnWall);
	}

	private static Vec3 ballPosition(Vec3 unconstrained, double radius) {
		Vec3 safe = ZombossArena.clamp(unconstrained, radius, radius, radius);
		// Mirrors x and z back across the bound: an unconstrained x of 12 against a bound of 10
		// becomes 8. y is only clamped, which matches the stopped vertical motion.
		return new Vec3(2 * safe.x - unconstrained.x, safe.y, 2 * safe.z - unconstrained.z);
	}

	static boolean sweepsSphere(AABB bounds, Vec3 from, Vec3 to, double radius) {
		double squaredRadius = radius * radius;
		if (bounds.distanceToSqr(from) <= squaredRadius || bounds.distanceToSqr(to) <= squaredRadius) {
			return true;
		}
		double low = 0;
		double high = 1;
		// Ternary search for the segment point closest to the box, which works because box
		// distance is convex along a line. Twelve rounds shrink the interval to about 0.8% of the
		// segment.
		for (int i = 0; i < 12; i++) {
			double first = (2 * low + high) / 3;
			double second = (low + 2 * high) / 3;
			if (bounds.distanceToSqr(from.lerp(to, first)) <= bounds.distanceToSqr(from.lerp(to, second))) {
				high = second;
			} else {
				low = first;
			}
		}
		return bounds.distanceToSqr(from.lerp(to, (low + high) * 0.5)) <= squaredRadius;
	}

	static float weakenedStrength(float strength, float executedDamage) {
		// Example: strength 1.0 and damage 3 remove 0.18, leaving 0.82. Anything left at or below
		// 0.3 drops to zero.
		float remaining = strength - Mth.clamp(executedDamage * 0.06F, 0.1F, 0.34F);
		return remaining <= 0.3F ? 0.0F : remaining;
	}
}

package net.pelmetra.myriadcalamity.entity;

import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.pelmetra.myriadcalamity.world.ZombossArena;

public final class ZombossCombat {
	public static final float LEG_WIDTH = 3.6F;
	public static final float HEAD_SCALE = 1.2F;
	public static final float HEAD_WIDTH = 5.76F;
	public static final float HEAD_HEIGHT = 4.8F;

	private ZombossCombat() {
	}

	/** The mouth position in the head's model frame. */
	public static final double MOUTH_Y = 0.9600000381469727;
	public static final double MOUTH_Z = 2.880000114440918;
	// The ball's rendered and collision radius.
	static final double BALL_RADIUS = 3.200000047683716;
	static final double LEG_OFFSET = 6.0;
	static final int STEP_TICKS = 8;
	static final int INTRO_STEP_TICKS = STEP_TICKS + 7;
	static final int JUMP_SLAM_WINDUP = 18;
	static final int JUMP_SLAM_IMPACT = 42;
	static final int JUMP_SLAM_WAVE_TICKS = 30;
	static final int JUMP_SLAM_END = 82;
	public static final int DEATH_DROP_TICKS = 20;
	public static final int DEATH_BOUNCE_TICKS = 12;
	public static final int DEATH_DETONATE_TICK = 80;
	public static final int DEATH_DURATION = 90;
	static final int DEATH_LEG_SINK_TICKS = 22;
	// Minimum reach of the jump slam shockwave.
	private static final double JUMP_SLAM_RADIUS = 28.0;
	// How far behind and ahead of the wave front a target still counts as hit.
	private static final double SHOCKWAVE_BEHIND = 1.1;
	private static final double SHOCKWAVE_AHEAD = 0.9;

	enum SummonKind {
		NORMAL,
		MUTANT_ZOMBIE,
		MUTANT_SKELETON
	}

	/**
	 * Counts occupied summon slots and mutants. Only one mutant may be present at a time.
	 */
	record SummonBudget(int occupied, int mutants) {
		SummonBudget withMob(SummonKind kind, boolean alive) {
			boolean mutant = kind != SummonKind.NORMAL;
			// Living mobs occupy a slot; mutants always count, even when dead.
			return new SummonBudget(occupied + (alive || mutant ? 1 : 0), mutants + (mutant ? 1 : 0));
		}

		int slots(int mobCap) {
			// Never negative, even when occupied exceeds mobCap.
			return Math.max(0, mobCap - occupied);
		}

		boolean canAddMutant() {
			return mutants == 0;
		}
	}

	/**
	 * Server boss lifecycle separated from the animation phases. Combat is only allowed while ACTIVE,
	 * which is reached once the opening walk arrives.
	 */
	enum EncounterStage {
		OPENING,
		ACTIVE,
		DYING;

		EncounterStage afterWalk(boolean arrivedAtStance) {
			// Only OPENING advances, and ACTIVE and DYING are left unchanged by a walk.
			return this == OPENING && arrivedAtStance ? ACTIVE : this;
		}

		boolean allowsCombat() {
			return this == ACTIVE;
		}
	}

	/**
	 * Orthonormal orientation built from an explicit yaw and pitch.
	 */
	public record Facing(float yaw, float pitch, Vec3 forward, Vec3 right, Vec3 up) {
		public static Facing angles(float yaw, float pitch) {
			Vec3 forward = Vec3.directionFromRotation(pitch, yaw).normalize();
			// Zero pitch keeps right horizontal, and up is derived from forward and right to keep
			// the frame orthonormal.
			Vec3 right = Vec3.directionFromRotation(0.0F, yaw - 90.0F).normalize();
			return new Facing(yaw, pitch, forward, right, forward.cross(right).normalize());
		}

		static Facing toward(Vec3 from, Vec3 to) {
			Vec3 direction = to.subtract(from);
			// Yaw comes from atan2(-x, z), and pitch is negative when the target is above.
			return angles(
					(float) Math.toDegrees(Mth.atan2(-direction.x, direction.z)),
					(float) Math.toDegrees(Mth.atan2(-direction.y, direction.horizontalDistance())));
		}

		public Vec3 transform(Vec3 position, Vec3 modelPoint) {
			return position.add(right.scale(modelPoint.x))
					.add(up.scale(modelPoint.y - MOUTH_Y))
					.add(forward.scale(modelPoint.z));
		}

		Vec3 muzzle(Vec3 position) {
			return position.add(forward.scale(MOUTH_Z));
		}

		AABB bounds(Vec3 position) {
			double reach = 2.880000114440918;
			Vec3 center = position.add(up.scale(1.440000057220459));
			// Summing each local axis's projection gives the box enclosing the rotated head: half
			// extents 2.88 (HEAD_WIDTH / 2) along right and forward, and 2.4 (HEAD_HEIGHT / 2)
			// along up.
			double dx = reach * (Math.abs(right.x) + Math.abs(forward.x)) + 2.4000000953674316 * Math.abs(up.x);
			double dy = reach * (Math.abs(right.y) + Math.abs(forward.y)) + 2.4000000953674316 * Math.abs(up.y);
			double dz = reach * (Math.abs(right.z) + Math.abs(forward.z)) + 2.4000000953674316 * Math.abs(up.z);
			return new AABB(center.x - dx, center.y - dy, center.z - dz, center.x + dx, center.y + dy, center.z + dz);
		}
	}

	/**
	 * Head entrance through the room wall nearest the target: a start point outside the crossing,
	 * the crossing itself, and the point inside the room the head moves to.
	 */
	record Entrance(Vec3 outside, Vec3 inside, Vec3 crossing) {
		static Entrance plan(Direction face, boolean highFracture, Vec3 targetPosition) {
			double spawnDistance = 6.280000162124634;
			double outsideDistance = 6.75;
			double liftedY = ZombossArena.FLOOR + spawnDistance;
			Vec3 anchor = ZombossArena.clamp(targetPosition, spawnDistance, 0, 0);
			// High entrances cross at the roof height instead of the lifted pivot height.
			double blockY = highFracture ? ZombossArena.CEILING : liftedY;
			Vec3 crossing = switch (face) {
				case NORTH -> new Vec3(anchor.x, blockY, ZombossArena.MIN_Z);
				case SOUTH -> new Vec3(anchor.x, blockY, ZombossArena.MAX_Z);
				case WEST -> new Vec3(ZombossArena.MIN_X, blockY, anchor.z);
				case EAST -> new Vec3(ZombossArena.MAX_X, blockY, anchor.z);
				default -> throw new IllegalArgumentException("Invalid head entrance: " + face);
			};
			Vec3 toward = Vec3.atLowerCornerOf(face.getUnitVec3i());
			// High entrances also start raised above the crossing.
			Vec3 heightOffset = highFracture ? new Vec3(0.0, outsideDistance, 0.0) : Vec3.ZERO;
			// High entrances end 9.6 blocks inside instead of spawnDistance, and the inside point
			// always sits at liftedY, 135.28.
			Vec3 end = crossing.subtract(toward.scale(highFracture ? 9.6 : spawnDistance));
			return new Entrance(
					crossing.add(toward.scale(outsideDistance)).add(heightOffset),
					new Vec3(end.x, liftedY, end.z),
					crossing);
		}
	}

	/**
	 * Alternating left and right steps between two points, each pair covering at most 5.25 blocks.
	 */
	record Gait(Vec3 from, Vec3 to, int pairs, int stepTicks) {
		Gait(Vec3 from, Vec3 to, int stepTicks) {
			// One pair per 5.25 blocks, with at least one pair. 12 blocks gives 3 pairs, lasting
			// 48 ticks at STEP_TICKS.
			this(from, to, Math.max(1, Mth.ceil(from.distanceTo(to) / 5.25)), stepTicks);
		}

		Gait(Vec3 from, Vec3 to) {
			this(from, to, STEP_TICKS);
		}

		Step at(int tick) {
			// Ticks are 1-based. The last tick of each step lands with zero lift.
			int stride = (tick - 1) / stepTicks;
			int pair = stride / 2;
			int tickInStep = (tick - 1) % stepTicks + 1;
			boolean rightStep = stride % 2 == 1;
			double eased = (double) tickInStep / stepTicks;
			// Both steps of a pair sweep the same span, the left foot first and then the right, so
			// each foot covers it once per pair.
			Vec3 center = from.lerp(to, (pair + ZombossCombat.smooth(eased)) / pairs);
			boolean landed = tickInStep == stepTicks;
			float height = landed ? 0.0F : (float) (1.45 * Math.sin(Math.PI * eased));
			return new Step(rightStep, center.add(rightStep ? LEG_OFFSET : -LEG_OFFSET, 0.0, 0.0), height, landed,
					tick == duration());
		}

		int duration() {
			return pairs * 2 * stepTicks;
		}
	}

	record Step(boolean right, Vec3 foot, float lift, boolean landed, boolean done) {
	}

	/** A leg's walk out of the room through one of its walls. */
	record Retreat(Direction outward, Vec3 destination) {
		static Retreat toward(Vec3 anchor, Direction outward) {
			// Distance kept beyond the wall so the leg ends up clear of the room.
			double clearance = 2.549999952316284;
			Vec3 destination = switch (outward) {
				case NORTH -> new Vec3(anchor.x, anchor.y, ZombossArena.MIN_Z - clearance);
				case SOUTH -> new Vec3(anchor.x, anchor.y, ZombossArena.MAX_Z + clearance);
				// East and west add LEG_OFFSET because the feet stand that far to either side on
				// x. East puts the center at 28.55 and the near foot at 22.55, clearance past the
				// wall at 20.
				case WEST -> new Vec3(ZombossArena.MIN_X - clearance - LEG_OFFSET, anchor.y, anchor.z);
				case EAST -> new Vec3(ZombossArena.MAX_X + clearance + LEG_OFFSET, anchor.y, anchor.z);
				default -> throw new IllegalArgumentException("Invalid leg retreat: " + outward);
			};
			return new Retreat(outward, destination);
		}

		Entrance headEntrance(boolean highFracture, Vec3 targetPosition) {
			return Entrance.plan(outward, highFracture, targetPosition);
		}
	}

	/** Retreat through whichever of the two nearest walls is closer. */
	static Retreat retreat(Vec3 anchor) {
		Direction northSouth = anchor.z > 0 ? Direction.SOUTH : Direction.NORTH;
		Direction eastWest = anchor.x > 0 ? Direction.EAST : Direction.WEST;
		Retreat vertical = Retreat.toward(anchor, northSouth);
		Retreat horizontal = Retreat.toward(anchor, eastWest);
		// Ties go to the north or south wall. An anchor exactly on an axis picks NORTH or WEST.
		return horizontal.destination().distanceToSqr(anchor) < vertical.destination().distanceToSqr(anchor)
				? horizontal
				: vertical;
	}

	/** Walk in from outside the north wall using the slower intro step. */
	static Gait openingWalk(Vec3 stance) {
		return new Gait(reentryStart(stance), stance, INTRO_STEP_TICKS);
	}

	/** Start point outside the north wall for walking back to the given stance. */
	static Vec3 reentryStart(Vec3 finalStance) {
		return Retreat.toward(finalStance, Direction.NORTH).destination();
	}

	static Gait reentryWalk(Vec3 finalStance) {
		return new Gait(reentryStart(finalStance), finalStance);
	}

	static boolean canEmerge(AABB legs, AABB head) {
		return !legs.intersects(ZombossArena.ROOM) && !head.intersects(ZombossArena.ROOM);
	}

	static float headEmergenceCap(float maximumHealth) {
		return maximumHealth * 0.25F;
	}

	static float clampHeadDamage(float incoming, float takenSoFar, float maximumHealth) {
		// Never negative. A maximum of 400 gives a cap of 100, so with 90 already taken an
		// incoming 30 becomes 10.
		return Math.min(incoming, Math.max(0.0F, headEmergenceCap(maximumHealth) - takenSoFar));
	}

	static boolean headCapReached(float takenSoFar, float maximumHealth) {
		// The 0.0001 tolerance lets accumulated float damage count as reaching the cap.
		return takenSoFar >= headEmergenceCap(maximumHealth) - 0.0001F;
	}

	/** Picks the ball type that is missing; when both or neither are present, keeps the fallback. */
	static boolean chooseBallFire(boolean firePresent, boolean icePresent, boolean fallbackFire) {
		if (icePresent && !firePresent) {
			return true;
		}
		if (firePresent && !icePresent) {
			return false;
		}
		return fallbackFire;
	}

	/** The ice-fire explosion hits anyone inside the room (with a small margin). */
	static boolean iceFireExplosionHits(Vec3 feet) {
		return ZombossArena.ROOM.inflate(0.5).contains(feet);
	}

	static float partDamage(boolean headHit, boolean headExposed, float incoming) {
		// NaN, infinite and non-positive damage all become zero.
		return headHit && headExposed && Float.isFinite(incoming) && incoming > 0.0F ? incoming : 0.0F;
	}

	/**
	 * Head height during death: an accelerating drop to the ground, a single bounce, then resting.
	 */
	static double deathHeadY(int deathTick, double highStartY) {
		double groundY = 129.12;
		if (deathTick <= DEATH_DROP_TICKS) {
			// Negative ticks hold the start height, and squaring the progress makes the drop
			// accelerate.
			double eased = Math.max(0, deathTick) / (double) DEATH_DROP_TICKS;
			return Mth.lerp(eased * eased, highStartY, groundY);
		}
		if (deathTick <= DEATH_DROP_TICKS + DEATH_BOUNCE_TICKS) {
			double seg = (deathTick - DEATH_DROP_TICKS) / (double) DEATH_BOUNCE_TICKS;
			// One bounce peaking 1.15 above ground at tick 26 and ending at tick 32.
			return groundY + 1.15 * Math.sin(Math.PI * seg);
		}
		return 129.08;
	}

	/** The legs sink 12 blocks with a smoothstep over DEATH_LEG_SINK_TICKS. */
	static double deathLegY(int deathTick, double startY) {
		// Clamped so the legs stay 12 below startY after DEATH_LEG_SINK_TICKS.
		return startY - 12.0 * smooth(Mth.clamp(deathTick / (double) DEATH_LEG_SINK_TICKS, 0.0, 1.0));
	}

	static double jumpSlamLift(double phase) {
		double eased = Mth.clamp((phase - JUMP_SLAM_WINDUP) / 24.0, 0.0, 1.0);
		// Parabola from JUMP_SLAM_WINDUP to JUMP_SLAM_IMPACT (18 to 42), peaking at 6 blocks at
		// phase 30.
		return 24.0 * eased * (1.0 - eased);
	}

	static double jumpSlamReach(Vec3 anchor) {
		double west = anchor.x - ZombossArena.MIN_X;
		double east = ZombossArena.MAX_X - anchor.x;
		double north = anchor.z - ZombossArena.MIN_Z;
		double south = ZombossArena.MAX_Z - anchor.z;
		double roomCornerReach = Math.hypot(Math.max(west, east), Math.max(north, south));
		// Reach to the farthest room corner, replaced by 28 at or below 28.9. The room center
		// gives 25.6, so 28 is used, while x = 5, z = 0 gives about 29.7.
		return roomCornerReach <= 28.9 ? JUMP_SLAM_RADIUS : roomCornerReach;
	}

	static double jumpSlamRadius(int age, double reach) {
		// Zero until JUMP_SLAM_IMPACT, then grows linearly to reach over JUMP_SLAM_WAVE_TICKS,
		// that is from tick 42 to tick 72.
		return reach * Mth.clamp((age - JUMP_SLAM_IMPACT) / (double) JUMP_SLAM_WAVE_TICKS, 0.0, 1.0);
	}

	static boolean jumpSlamHits(Vec3 anchor, double previousRadius, double currentRadius, Vec3 target) {
		double horizontalDistance = target.subtract(anchor).horizontalDistance();
		return target.y <= 129.55
				&& ZombossArena.ROOM.contains(target.x, ZombossArena.FLOOR, target.z)
				&& horizontalDistance >= previousRadius - SHOCKWAVE_BEHIND
				&& horizontalDistance <= currentRadius + SHOCKWAVE_AHEAD;
	}

	/** Knocks the target horizontally away from the slam origin and upward. */
	static Vec3 jumpSlamLaunch(Vec3 anchor, Vec3 target) {
		Vec3 direction = new Vec3(target.x - anchor.x, 0.0, target.z - anchor.z).normalize();
		// Normalizing a zero vector yields Vec3.ZERO, so a target straight above the anchor is
		// pushed along +z.
		if (direction.equals(Vec3.ZERO)) {
			direction = new Vec3(0.0, 0.0, 1.0);
		}
		return direction.scale(1.45).add(0.0, 0.95, 0.0);
	}

	static double smooth(double t) {
		return t * t * (3 - 2 * t);
	}

	/**
	 * Camera shake strength that fades out quadratically over 10 ticks.
	 */
	public static double shake(double age, double scale) {
		if (age < 0 || age >= 10.0) {
			return 0.0;
		}
		// Age 5 gives a quarter of scale.
		return scale * (1.0 - age / 10.0) * (1.0 - age / 10.0);
	}
}

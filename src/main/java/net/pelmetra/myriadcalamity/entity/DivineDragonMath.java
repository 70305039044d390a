package net.pelmetra.myriadcalamity.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class DivineDragonMath {
	public static final double EXCLUSION_RADIUS = 38.0D;
	/**
	 * Soft edge is 38.5, core is 33.5 and repel is 41. The repel radius lies outside the soft
	 * edge, so an entity placed on the safe point is no longer pushed.
	 */
	public static final double EXCLUSION_SOFT_EDGE = EXCLUSION_RADIUS + 0.5D;
	public static final double EXCLUSION_CORE_RADIUS = EXCLUSION_RADIUS - 4.5D;
	public static final double EXCLUSION_REPEL_RADIUS = EXCLUSION_RADIUS + 3.0D;

	public static final double ARENA_MIN_STRIKE_RADIUS = 39.0D;
	public static final double ARENA_MAX_STRIKE_RADIUS = 83.5D;

	public static final int DISSOLVE_DURATION_TICKS = 120;
	public static final int DISSOLVE_FADE_START_TICK = 52;
	public static final int INTRO_STORM_DURATION = 90; // 4.5s - storm builds
	public static final int INTRO_MEGA_BOLT_TICK = INTRO_STORM_DURATION; // tick 90 - blinding bolt
	public static final int INTRO_REVEAL_TICK = INTRO_MEGA_BOLT_TICK + 3; // tick 93 - dragon revealed (after flash peak)
	public static final int INTRO_ROAR_PEAK_TICK = INTRO_REVEAL_TICK + 13; // tick 106 - dragon roar sequence
	public static final int INTRO_ROAR_DURATION = 90; // 4.5s
	public static final int INTRO_TOTAL_DURATION = INTRO_REVEAL_TICK + INTRO_ROAR_DURATION; // tick 183

	// Ambient thunder bolt ticks during the storm build-up.
	public static final int[] INTRO_AMBIENT_BOLT_TICKS = {6, 15, 24, 32, 40, 47, 54, 60, 66, 71, 76, 80, 84, 87};

	public static final float PHASE2_HEALTH_THRESHOLD = 0.50F;
	public static final float FINALE_HEALTH_THRESHOLD = 0.20F;

	public static final float JUMPABLE_SWEEP_HEIGHT = 0.84F;
	public static final float JUMPABLE_RING_HEIGHT = 0.85F;

	public static final double GRAB_CORRIDOR_MIN_RANGE = 34.0D;
	public static final double GRAB_CORRIDOR_MAX_RANGE = 74.0D;
	public static final double GRAB_CORRIDOR_HALF_WIDTH = 5.5D;
	public static final double GRAB_CORRIDOR_MAX_HEIGHT = 6.5D;

	public static final double GRAB_MIN_RADIUS = 40.0D;
	public static final double GRAB_MAX_RADIUS = 62.0D;
	public static final double GRAB_BITE_RADIUS = 5.2D;
	public static final double GRAB_BITE_MAX_HEIGHT = 5.5D;
	public static final double GRAB_THROW_HEIGHT = 30.0D;
	public static final double GRAB_THROW_RADIUS = 54.0D;

	public static final float STAGGER_THRESHOLD_FRACTION = 0.12F;
	// The stagger animation plays normally up to STAGGER_GROUNDED_TICK, holds that
	// pose for up to STAGGER_HOLD_TICKS, then continues.
	private static final int STAGGER_HOLD_TICKS = 40;
	private static final float STAGGER_GROUNDED_TICK = 26.0F;
	public static final int STAGGER_DURATION_TICKS = 130;
	public static final int STAGGER_COOLDOWN_TICKS = 700;

	public static final double TORNADO_CORE_RADIUS = 5.0D;
	public static final double TORNADO_UPDRAFT_RADIUS = 10.2D;
	public static final double TORNADO_HEIGHT = 42.0D;

	public static final int FEATHER_WAVES = 3;
	public static final int FEATHER_PER_WAVE_P1 = 12;
	public static final int FEATHER_PER_WAVE_P2 = 16;
	public static final int FEATHER_PER_WAVE_FINALE = 12;
	// Total blade count per phase.
	public static final int FEATHER_COUNT_P1 = 36;
	/**
	 * Each total equals FEATHER_WAVES times its per-wave count (3 × 16 = 48 here, 3 × 12 = 36 for
	 * the others), but is not computed from it.
	 */
	public static final int FEATHER_COUNT_P2 = 48;
	public static final int FEATHER_COUNT_FINALE = 36;

	public static final double GALE_BREATH_MIN_TARGET_RADIUS = 44.0D;
	public static final double GALE_BREATH_MAX_TARGET_RADIUS = 80.0D;
	public static final double GALE_BREATH_BEAM_RADIUS = 3.5D;
	public static final double GALE_BREATH_SPLASH_RADIUS = 4.6D;
	public static final double GALE_BREATH_SPLASH_HEIGHT = 3.4D;

	public static final int TORNADO_COUNT_NORMAL = 7;
	public static final int TORNADO_COUNT_LOW_HP = 9;
	public static final int TORNADO_COUNT_FINALE = 5;

	private DivineDragonMath() {
	}

	public record PushResult(
		boolean active,
		boolean hardRepel,
		double vx,
		double vy,
		double vz,
		double safeX,
		double safeZ
	) {
		public static final PushResult NONE = new PushResult(
			false, false, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D
		);
	}

	public record LightningPoint(double x, double z, boolean locked) {
	}

	public record TornadoEffect(
		boolean inCore,
		boolean inUpdraft,
		double outX,
		double outZ
	) {
		public static final TornadoEffect NONE = new TornadoEffect(false, false, 0.0D, 0.0D);
	}

	public static PushResult computeExclusionPush(
		double centerX,
		double centerZ,
		double entityX,
		double entityZ
	) {
		double dx = entityX - centerX;
		double dz = entityZ - centerZ;
		double dist = Math.hypot(dx, dz);
		if (dist >= EXCLUSION_SOFT_EDGE) {
			return PushResult.NONE;
		}

		double nx;
		double nz;
		// An entity exactly on the centre has no bearing, so it is sent toward +Z instead of
		// dividing by zero.
		if (dist < 1.0e-4D) {
			nx = 0.0D;
			nz = 1.0D;
		} else {
			nx = dx / dist;
			nz = dz / dist;
		}

		// The safe point keeps the entity's own bearing from the centre, at radius 41.
		double safeX = centerX + nx * EXCLUSION_REPEL_RADIUS;
		double safeZ = centerZ + nz * EXCLUSION_REPEL_RADIUS;

		// Inside 33.5 the push is fixed at 1.15 outward and 0.24 up.
		if (dist < EXCLUSION_CORE_RADIUS) {
			return new PushResult(true, true, nx * 1.15D, 0.24D, nz * 1.15D, safeX, safeZ);
		}

		// Penetration reaches 1 five blocks in from the soft edge. At dist 36 it is 0.5, giving
		// speed 0.68 and lift 0.12; at 33.5 the speed is 1.02.
		double penetration = (EXCLUSION_SOFT_EDGE - dist) / 5.0D;
		penetration = Math.max(0.0D, Math.min(1.0D, penetration));
		double speed = 0.34D + 0.68D * penetration;
		return new PushResult(true, false, nx * speed, 0.08D + 0.08D * penetration, nz * speed, safeX, safeZ);
	}

	public static List<LightningPoint> planLightningBarrage(
		double centerX,
		double centerZ,
		double targetX,
		double targetZ,
		double minRadius,
		double maxRadius,
		int totalCount,
		double minSpacing,
		Random random
	) {
		List<LightningPoint> points = new ArrayList<>();
		if (totalCount <= 0) {
			return points;
		}

		double[] clampedTarget = clampIntoRing(centerX, centerZ, targetX, targetZ, minRadius, maxRadius);
		// The locked strike goes in first without a spacing check, so it is always at index 0 and
		// every later strike keeps clear of it.
		points.add(new LightningPoint(clampedTarget[0], clampedTarget[1], true));

		int attempts = 0;
		int maxAttempts = Math.max(60, totalCount * 28);
		// Rejected samples still count as attempts, so the list can come back short of totalCount.
		// The budget is at least 60 tries, otherwise 28 per requested strike.
		while (points.size() < totalCount && attempts++ < maxAttempts) {
			double angle = random.nextDouble() * Math.PI * 2.0D;
			// The square root of a uniform mix of the squared radii spreads points evenly by area
			// over the annulus, rather than crowding the inner edge.
			double r = Math.sqrt(minRadius * minRadius + random.nextDouble() * (maxRadius * maxRadius - minRadius * minRadius));
			double px = centerX + Math.cos(angle) * r;
			double pz = centerZ + Math.sin(angle) * r;
			if (!isWellSpaced(points, px, pz, minSpacing)) {
				continue;
			}
			points.add(new LightningPoint(px, pz, false));
		}

		return points;
	}

	/**
	 * Plans one Sky Cataclysm wave: a locked strike at the target clamped into the
	 * ring, then strikes spread over angular sectors in three distance bands, and
	 * random fill-ins if needed. A safe pocket placed beside the locked point is
	 * kept free of all other strikes.
	 */
	public static List<LightningPoint> planSkyCataclysmWave(
		double centerX,
		double centerZ,
		double targetX,
		double targetZ,
		double minRadius,
		double maxRadius,
		int totalCount,
		double minSpacing,
		double safePocketRadius,
		Random random
	) {
		List<LightningPoint> points = new ArrayList<>();
		if (totalCount <= 0) {
			return points;
		}

		double[] lockedPos = clampIntoRing(centerX, centerZ, targetX, targetZ, minRadius, maxRadius);
		points.add(new LightningPoint(lockedPos[0], lockedPos[1], true));

		double baseAng = Math.atan2(lockedPos[1] - centerZ, lockedPos[0] - centerX);
		double targetR = Math.hypot(lockedPos[0] - centerX, lockedPos[1] - centerZ);
		double sideSign = random.nextBoolean() ? 1.0D : -1.0D;
		// The pocket sits beside the locked strike at an arc distance of about 6.8 blocks. At
		// targetR 50 the offset is 6.8 / 50 = 0.136 rad. Below radius 20 the angle is capped at
		// 0.34 rad, so the arc there is shorter.
		double safeAng = baseAng + sideSign * (6.8D / Math.max(20.0D, targetR));
		double safeR = Math.max(minRadius + 2.0D, Math.min(maxRadius - 2.0D, targetR + (random.nextDouble() - 0.5D) * 3.0D));
		double safeX = centerX + Math.cos(safeAng) * safeR;
		double safeZ = centerZ + Math.sin(safeAng) * safeR;

		// There are always at least 8 sectors, and the loop stops once totalCount is reached. So
		// for totalCount under 9, strikes fill only the first sectors counted from startPhase, not
		// the whole circle.
		int sectorCount = Math.max(8, totalCount - 1);
		double startPhase = random.nextDouble() * Math.PI * 2.0D;
		for (int s = 0; s < sectorCount && points.size() < totalCount; s++) {
			// A sector gives up after 10 rejected tries and leaves its slot to the fill-in loop
			// below.
			for (int tries = 0; tries < 10; tries++) {
				// Each strike keeps to the middle 70% of its sector (0.15 to 0.85 of the width),
				// so strikes in neighbouring sectors never sit on a shared edge.
				double a = startPhase + (s + 0.15D + random.nextDouble() * 0.70D) * (Math.PI * 2.0D / sectorCount);
				// Sectors cycle through three radial bands at 15%, 52% and 84% of the ring width.
				// Each is jittered by ±0.12, then clamped to 2%–98%.
				double rFrac = (s % 3 == 0 ? 0.15D : (s % 3 == 1 ? 0.52D : 0.84D)) + (random.nextDouble() - 0.5D) * 0.24D;
				rFrac = Math.max(0.02D, Math.min(0.98D, rFrac));
				double r = minRadius + rFrac * (maxRadius - minRadius);
				double px = centerX + Math.cos(a) * r;
				double pz = centerZ + Math.sin(a) * r;
				// Only generated strikes are kept out of the pocket; the locked strike was added
				// before this test.
				if (Math.hypot(px - safeX, pz - safeZ) < safePocketRadius) {
					continue;
				}
				if (isWellSpaced(points, px, pz, minSpacing)) {
					points.add(new LightningPoint(px, pz, false));
					break;
				}
			}
		}

		int attempts = 0;
		while (points.size() < totalCount && attempts++ < totalCount * 20) {
			double a = random.nextDouble() * Math.PI * 2.0D;
			double r = Math.sqrt(minRadius * minRadius + random.nextDouble() * (maxRadius * maxRadius - minRadius * minRadius));
			double px = centerX + Math.cos(a) * r;
			double pz = centerZ + Math.sin(a) * r;
			if (Math.hypot(px - safeX, pz - safeZ) < safePocketRadius) {
				continue;
			}
			// Fill-ins accept 85% of the spacing. The method can still return fewer than
			// totalCount points.
			if (isWellSpaced(points, px, pz, minSpacing * 0.85D)) {
				points.add(new LightningPoint(px, pz, false));
			}
		}
		return points;
	}

	public static double[] clampIntoRing(double cx, double cz, double x, double z, double minR, double maxR) {
		double dx = x - cx;
		double dz = z - cz;
		double d = Math.hypot(dx, dz);
		// A point on the centre maps to the mid radius on +Z; with min 39 and max 83.5 that is
		// 61.25 out. Any other point keeps its bearing and only its distance is clamped, so (0,
		// 10) around (0, 0) becomes (0, 39).
		if (d < 1.0e-4D) {
			return new double[]{cx, cz + (minR + maxR) * 0.5D};
		}
		double clamped = Math.max(minR, Math.min(maxR, d));
		return new double[]{cx + dx / d * clamped, cz + dz / d * clamped};
	}

	private static boolean isWellSpaced(List<LightningPoint> existing, double x, double z, double minSpacing) {
		double minSq = minSpacing * minSpacing;
		for (LightningPoint p : existing) {
			double dx = p.x() - x;
			double dz = p.z() - z;
			// The comparison is strict: a point exactly minSpacing away is accepted.
			if (dx * dx + dz * dz < minSq) {
				return false;
			}
		}
		return true;
	}

	public static float droopProgress(float dissolveTick) {
		// Smoothstep over the first 66 ticks: 0 at tick 0, 0.5 at tick 33, and 1 from tick 66 on.
		float t = Math.max(0.0F, Math.min(1.0F, dissolveTick / 66.0F));
		return t * t * (3.0F - 2.0F * t);
	}

	public static float dissolveAlpha(float dissolveTick) {
		if (dissolveTick <= DISSOLVE_FADE_START_TICK) {
			return 1.0F;
		}
		// The fade spans 64 ticks from tick 52, so alpha is 0.5 at tick 84 and 0 from tick 116,
		// before the 120-tick dissolve ends.
		float span = Math.max(1.0F, 64.0F);
		float u = Math.max(0.0F, Math.min(1.0F, (dissolveTick - DISSOLVE_FADE_START_TICK) / span));
		float smooth = u * u * (3.0F - 2.0F * u);
		return 1.0F - smooth;
	}

	public static boolean introConcealed(float introTick) {
		return introTick < INTRO_REVEAL_TICK;
	}

	// Age of the current action in (partial) ticks, never negative.
	public static float actionAgeTicks(long worldTick, long actionStartTick, float partialTick) {
		return Math.max(0.0F, (float) (worldTick - actionStartTick) + partialTick);
	}

	// Animation time of the stagger: it freezes at STAGGER_GROUNDED_TICK for up to
	// STAGGER_HOLD_TICKS, then resumes.
	public static float staggerAnimationSeconds(float tick) {
		// The grounded pose is held from tick 26 to tick 66. Ticks 26, 50 and 66 all map to 1.3 s,
		// tick 80 maps to 2.0 s, and tick 130 maps to 4.5 s.
		float hold = Math.max(0.0F, Math.min(STAGGER_HOLD_TICKS, tick - STAGGER_GROUNDED_TICK));
		return (tick - hold) / 20.0F;
	}

	// Roar animation time in seconds, starting at the reveal tick.
	public static float introRoarAnimSeconds(float introTick) {
		return Math.max(0.0F, (introTick - INTRO_REVEAL_TICK) / 20.0F);
	}

	/**
	 * Returns the cinematic white-flash alpha at this intro tick: 0 while the
	 * storm builds, a surge in the 4 ticks before the reveal (peaking ~0.98 at the
	 * reveal tick), a slight dip over the next 7 ticks, then a fade to 0 over 22 ticks.
	 */
	public static float introWhiteFlashAlpha(float introTick) {
		// The flash is non-zero only from tick 89 up to tick 122. The pieces join without jumps:
		// 0.245 at tick 91, 0.98 at the reveal, 0.90 at tick 100 where the quadratic fade begins,
		// and 0 at tick 122.
		if (introTick < INTRO_REVEAL_TICK - 4 || introTick >= INTRO_REVEAL_TICK + 29) {
			return 0.0F;
		}
		if (introTick < INTRO_REVEAL_TICK) {
			float u = (introTick - (INTRO_REVEAL_TICK - 4)) / 4.0F;
			return 0.98F * u * u;
		}
		if (introTick < INTRO_REVEAL_TICK + 7) {
			float u = (introTick - INTRO_REVEAL_TICK) / 7.0F;
			return 0.98F - 0.08F * u;
		}
		float u = (introTick - (INTRO_REVEAL_TICK + 7)) / 22.0F;
		float inv = Math.max(0.0F, 1.0F - u);
		return 0.90F * inv * inv;
	}

	/**
	 * Environmental mist density (0 = clear arena, 1 = full fog). Rises from 0.78
	 * to 1 over the first 16 ticks, holds until the mega-bolt, then eases to 0
	 * over the following 62 ticks.
	 */
	public static float introMistDensity(float introTick) {
		// Ticks before 0 read as clear rather than as full fog. Mist is 0.78 at tick 0, 1 at tick
		// 16, holds until tick 90, is 0.5 at tick 121 and 0 from tick 152.
		if (introTick < 0.0F || introTick >= INTRO_MEGA_BOLT_TICK + 62) {
			return 0.0F;
		}
		if (introTick < INTRO_MEGA_BOLT_TICK) {
			float ramp = Math.min(1.0F, introTick / 16.0F);
			return 0.78F + 0.22F * ramp;
		}

		float u = Math.max(0.0F, Math.min(1.0F,
			(introTick - INTRO_MEGA_BOLT_TICK) / 62.0F));
		float smooth = u * u * (3.0F - 2.0F * u);
		return 1.0F - smooth;
	}

	/**
	 * Camera shake during the intro: a short decaying kick after each ambient
	 * bolt, a build-up before the mega-bolt, a strong decaying shake after it,
	 * and a swell during the roar.
	 */
	public static float introCameraShake(float introTick) {
		if (introTick < 0.0F || introTick >= INTRO_TOTAL_DURATION) {
			return 0.0F;
		}

		float shake = 0.0F;
		// Bolts only 3 or 4 ticks apart overlap in time; the larger kick wins and the kicks never
		// add up.
		for (int bt : INTRO_AMBIENT_BOLT_TICKS) {
			float dt = introTick - bt;
			if (dt >= 0.0F && dt < 7.0F) {
				shake = Math.max(shake, 0.18F * (1.0F - dt / 7.0F));
			}
		}
		// Shake builds linearly from tick 68 toward 0.22 just before tick 90. There the mega-bolt
		// shake starts at 1 and falls quadratically to 0 at tick 114.
		if (introTick >= INTRO_MEGA_BOLT_TICK - 22 && introTick < INTRO_MEGA_BOLT_TICK) {
			shake = Math.max(shake, 0.22F * ((introTick - (INTRO_MEGA_BOLT_TICK - 22)) / 22.0F));
		}
		if (introTick >= INTRO_MEGA_BOLT_TICK && introTick < INTRO_MEGA_BOLT_TICK + 24) {
			float u = (introTick - INTRO_MEGA_BOLT_TICK) / 24.0F;
			shake = Math.max(shake, (1.0F - u) * (1.0F - u));
		}

		if (introTick >= INTRO_ROAR_PEAK_TICK && introTick < INTRO_ROAR_PEAK_TICK + 50) {
			float u = (introTick - INTRO_ROAR_PEAK_TICK) / 50.0F;
			// The roar envelope rises over 7.5 ticks (15% of 50) to 0.48 at tick 113.5, then falls
			// to 0 at tick 156.
			float env = u < 0.15F ? u / 0.15F : Math.max(0.0F, 1.0F - (u - 0.15F) / 0.85F);
			shake = Math.max(shake, 0.48F * env);
		}
		return Math.min(1.0F, shake);
	}

	/**
	 * Brightness of the sky at this intro tick (0 = normal sky, 1 = white). Each
	 * ambient bolt tick flashes the sky with a quick peak and exponential fall,
	 * combined with the mega-bolt's white flash.
	 */
	public static float introSkyFlash(float introTick) {
		if (introTick < 0.0F || introTick >= INTRO_REVEAL_TICK + 29) {
			return 0.0F;
		}

		float best = introWhiteFlashAlpha(introTick);
		for (int bt : INTRO_AMBIENT_BOLT_TICKS) {
			float dt = introTick - bt;
			if (dt >= 0.0F && dt < 8.0F) {
				// The two terms give a flash at the bolt and a second glow about 3.6 ticks later:
				// roughly 0.72 at dt 0 and 0.48 at dt 3.6, capped at 0.85.
				float pulse = (float) (0.72D * Math.exp(-dt / 2.2D)
					+ 0.34D * Math.exp(-Math.abs(dt - 3.6D) * 1.4D));
				best = Math.max(best, Math.min(0.85F, pulse));
			}
		}
		return best;
	}

	/**
	 * Whether a target cylinder overlaps the blade's box, oriented along the
	 * blade's horizontal direction.
	 */
	public static boolean windBladeHits(
		double bladeX,
		double bladeY,
		double bladeZ,
		double dirX,
		double dirZ,
		double halfWidth,
		double halfHeight,
		double halfDepth,
		double targetX,
		double targetY,
		double targetZ,
		double targetRadius,
		double targetHeight
	) {
		double len = Math.hypot(dirX, dirZ);
		if (len < 1.0e-6D) {
			return false;
		}
		double fx = dirX / len;
		double fz = dirZ / len;
		double rx = -fz;
		double rz = fx;

		double dx = targetX - bladeX;
		double dz = targetZ - bladeZ;
		double along = dx * fx + dz * fz;
		double lateral = dx * rx + dz * rz;

		// Both horizontal limits grow by the target radius. This treats the target as a square, so
		// near-misses at the box corners count as hits.
		if (Math.abs(along) > halfDepth + targetRadius) {
			return false;
		}
		if (Math.abs(lateral) > halfWidth + targetRadius) {
			return false;
		}
		double bladeMinY = bladeY - halfHeight;
		double bladeMaxY = bladeY + halfHeight;
		double targetMaxY = targetY + targetHeight;
		return targetMaxY >= bladeMinY && targetY <= bladeMaxY;
	}

	/**
	 * Like windBladeHits, but the blade's cross-section is tilted by tiltDegrees
	 * in the plane formed by its lateral axis and the vertical.
	 */
	public static boolean tiltedWindBladeHits(
		double bladeX,
		double bladeY,
		double bladeZ,
		double dirX,
		double dirZ,
		double halfSpan,
		double halfThick,
		double halfDepth,
		double tiltDegrees,
		double targetX,
		double targetY,
		double targetZ,
		double targetRadius,
		double targetHeight
	) {
		double len = Math.hypot(dirX, dirZ);
		if (len < 1.0e-6D) { return false; }
		double fx = dirX / len, fz = dirZ / len;
		double rx = -fz, rz = fx;
		double dx = targetX - bladeX, dz = targetZ - bladeZ;
		double along = dx * fx + dz * fz;
		if (Math.abs(along) > halfDepth + targetRadius) { return false; }
		double lateral = dx * rx + dz * rz;
		// Height is tested at the target's centre only, so the thickness margin below must cover
		// the rest of its body.
		double targetCenterY = targetY + targetHeight * 0.5D;
		double dy = targetCenterY - bladeY;
		double rad = Math.toRadians(tiltDegrees);
		double c = Math.cos(rad), s = Math.sin(rad);
		// Lateral offset and the height offset of the target's middle are rotated by the tilt into
		// span and thickness axes. A positive tilt raises the span end on the (rx, rz) side.
		double projSpan = lateral * c + dy * s;
		double projThick = -lateral * s + dy * c;
		// The thickness margin is at least 35% of the target height; a target 1.8 tall and 0.3
		// wide gets 0.63.
		double targetMargin = Math.max(targetRadius, targetHeight * 0.35D);
		return Math.abs(projSpan) <= halfSpan + targetRadius
			&& Math.abs(projThick) <= halfThick + targetMargin;
	}

	/**
	 * Returns true when the target is within the ring's radial band and
	 * overlaps its height above the floor, so jumping over it avoids the hit.
	 */
	public static boolean ringWaveHits(
		double centerX,
		double centerZ,
		double floorY,
		double ringRadius,
		double halfThickness,
		double ringHeight,
		double targetX,
		double targetY,
		double targetZ,
		double targetRadius,
		double targetHeight
	) {
		double dist = Math.hypot(targetX - centerX, targetZ - centerZ);
		if (Math.abs(dist - ringRadius) > halfThickness + targetRadius) {
			return false;
		}
		double targetMaxY = targetY + targetHeight;
		// The band runs from 0.3 below the floor to ringHeight above it; feet above floorY +
		// ringHeight avoid the hit.
		return targetMaxY >= floorY - 0.3D && targetY <= floorY + ringHeight;
	}

	// The breath fires during two sweeps: ticks 24-72 and 80-128 of the action.
	public static boolean isGaleBreathFiring(float actAge) {
		return (actAge >= 24.0F && actAge <= 72.0F) || (actAge >= 80.0F && actAge <= 128.0F);
	}

	/** Returns 60° down to -60° on the first pass, a 0.4s hold at -60°, then -60° back to +60°. */
	public static double galeBreathSweepOffsetDeg(float actAge) {
		if (actAge <= 72.0F) {
			// Before tick 24 the clamp holds the offset at +60, and smoothstep puts it at 0 at
			// tick 48. After tick 128 it stays at +60.
			double u = Math.max(0.0D, Math.min(1.0D, (actAge - 24.0D) / 48.0D));
			double s = u * u * (3.0D - 2.0D * u);
			return 60.0D - 120.0D * s;
		}
		// This 8-tick hold matches the gap between the two firing windows.
		if (actAge <= 80.0F) { return -60.0D; }
		double u = Math.max(0.0D, Math.min(1.0D, (actAge - 80.0D) / 48.0D));
		double s = u * u * (3.0D - 2.0D * u);
		return -60.0D + 120.0D * s;
	}

	// Hit if the target is in the ground splash at the beam end, or if its feet,
	// middle or head are within the beam radius of the mouth-to-end segment.
	public static boolean straightDiagonalBreathHits(
		double mouthX,
		double mouthY,
		double mouthZ,
		double endX,
		double endY,
		double endZ,
		double floorY,
		double beamRadius,
		double splashRadius,
		double splashHeight,
		double targetX,
		double targetY,
		double targetZ,
		double targetRadius,
		double targetHeight
	) {
		double dSplash = Math.hypot(targetX - endX, targetZ - endZ);
		// The splash check runs first and needs no beam, so a zero-length beam can still hit
		// through its splash.
		if (dSplash <= splashRadius + targetRadius
			&& targetY + targetHeight >= floorY - 0.4D
			&& targetY <= floorY + splashHeight) {
			return true;
		}
		double sx = endX - mouthX, sy = endY - mouthY, sz = endZ - mouthZ;
		double lenSq = sx * sx + sy * sy + sz * sz;
		if (lenSq < 1.0e-6D) { return false; }
		// Feet, middle and head (k = 0, 1, 2) are each compared with their closest point on the
		// segment, clamped between the mouth and the end.
		for (int k = 0; k <= 2; k++) {
			double py = targetY + targetHeight * (k * 0.5D);
			double u = ((targetX - mouthX) * sx + (py - mouthY) * sy + (targetZ - mouthZ) * sz) / lenSq;
			u = Math.max(0.0D, Math.min(1.0D, u));
			double bx = mouthX + sx * u, by = mouthY + sy * u, bz = mouthZ + sz * u;
			double dx = targetX - bx, dy = py - by, dz = targetZ - bz;
			double rAllow = beamRadius + targetRadius;
			if (dx * dx + dy * dy + dz * dz <= rAllow * rAllow) { return true; }
		}
		return false;
	}

	/** Orbit offset of a feather: three rings, each wider and higher, with ring 1 turning the other way. */
	public static double[] featherOrbitOffset(double age, int wave, int slot, int waveSize) {
		// Waves outside 0–2 are clamped to the nearest ring, and waveSize below 1 is treated as 1
		// so the angle step never divides by zero.
		int w = Math.max(0, Math.min(2, wave));
		int n = Math.max(1, waveSize);
		double dirSign = w == 1 ? -1.0D : 1.0D;
		// Rings are offset by 0.52 rad each. Angular speeds per unit of age are 0.115, 0.103
		// (reversed) and 0.091. Radii are 17.5, 22.3 and 27.1, and heights are 24, 30.5 and 37,
		// with a ±2.2 bob.
		double baseAngle = (slot * Math.PI * 2.0D / n) + w * 0.52D;
		double angle = baseAngle + dirSign * Math.max(0.0D, age) * (0.115D - w * 0.012D);
		double radius = 17.5D + w * 4.8D;
		double yBase = 24.0D + w * 6.5D;
		double tiltY = Math.sin(angle * 2.0D + w * 1.1D) * 2.2D;
		return new double[] { Math.cos(angle) * radius, yBase + tiltY, Math.sin(angle) * radius };
	}

	public static int featherWaveReleaseTick(int wave) {
		int ring = Math.max(0, Math.min(2, wave));
		return 20 + ring * 26;
	}

	/** Even slots fly straight; odd slots alternate left and right, fanning wider with the slot index. */
	public static double featherLateralOffset(int slot, int waveSize) {
		if (slot % 2 == 0) { return 0.0D; }
		int pairs = Math.max(1, waveSize / 4);
		// slot / 4 is integer division, so slots 1 and 3 share a distance, as do 5 and 7. With
		// waveSize 12 the offsets are ±3, ±5.5 and ±8, with slot 1 negative. Below waveSize 12 the
		// divisor is 1, so each step adds 5.
		double distance = 3.0D + 5.0D * (slot / 4) / Math.max(1, pairs - 1);
		return (slot % 4) == 1 ? -distance : distance;
	}

	// Whether the target is inside the breath's ground corridor: between minRange
	// and maxRange along the beam direction, within halfWidth sideways, and within
	// beamHeight above the floor.
	public static boolean galeBreathHits(
		double originX,
		double originZ,
		double floorY,
		double beamDirX,
		double beamDirZ,
		double minRange,
		double maxRange,
		double halfWidth,
		double beamHeight,
		double targetX,
		double targetY,
		double targetZ,
		double targetRadius,
		double targetHeight
	) {
		double len = Math.hypot(beamDirX, beamDirZ);
		if (len < 1.0e-6D) {
			return false;
		}
		double fx = beamDirX / len;
		double fz = beamDirZ / len;
		double rx = -fz;
		double rz = fx;

		double dx = targetX - originX;
		double dz = targetZ - originZ;
		double along = dx * fx + dz * fz;
		// The along range widens by the target radius at both ends, so a target just short of
		// minRange can still be clipped.
		if (along < minRange - targetRadius || along > maxRange + targetRadius) {
			return false;
		}
		double lateral = Math.abs(dx * rx + dz * rz);
		if (lateral > halfWidth + targetRadius) {
			return false;
		}
		return targetY + targetHeight >= floorY - 0.5D
			&& targetY <= floorY + beamHeight;
	}

	public static TornadoEffect tornadoEffect(
		double tornadoX,
		double tornadoZ,
		double floorY,
		double targetX,
		double targetY,
		double targetZ
	) {
		if (targetY < floorY - 1.5D || targetY > floorY + TORNADO_HEIGHT) {
			return TornadoEffect.NONE;
		}
		double dx = targetX - tornadoX;
		double dz = targetZ - tornadoZ;
		double d = Math.hypot(dx, dz);
		if (d > TORNADO_UPDRAFT_RADIUS) {
			return TornadoEffect.NONE;
		}
		// At the exact centre the outward direction defaults to +X.
		double outX = d < 1.0e-4D ? 1.0D : dx / d;
		double outZ = d < 1.0e-4D ? 0.0D : dz / d;
		// Past this point exactly one flag is true; a target at exactly 5.0 counts as core.
		return new TornadoEffect(d <= TORNADO_CORE_RADIUS, d > TORNADO_CORE_RADIUS, outX, outZ);
	}

	public static boolean biteCorridorHits(
		double originX,
		double originZ,
		double floorY,
		double dirX,
		double dirZ,
		double minRange,
		double maxRange,
		double halfWidth,
		double maxHeight,
		double targetX,
		double targetY,
		double targetZ,
		double targetRadius,
		double targetHeight
	) {
		double len = Math.hypot(dirX, dirZ);
		if (len < 1.0e-6D) {
			return false;
		}
		double fx = dirX / len;
		double fz = dirZ / len;
		double rx = -fz;
		double rz = fx;

		double dx = targetX - originX;
		double dz = targetZ - originZ;
		double along = dx * fx + dz * fz;
		if (along < minRange - targetRadius || along > maxRange + targetRadius) {
			return false;
		}
		double lateral = Math.abs(dx * rx + dz * rz);
		if (lateral > halfWidth + targetRadius) {
			return false;
		}
		return targetY + targetHeight >= floorY - 0.5D && targetY <= floorY + maxHeight;
	}

	// Whether the target is within GRAB_BITE_RADIUS of the bite point horizontally,
	// in any direction, and no higher than GRAB_BITE_MAX_HEIGHT above the floor.
	public static boolean biteGrabHits(
		double biteX,
		double biteZ,
		double floorY,
		double targetX,
		double targetY,
		double targetZ,
		double targetRadius
	) {
		double dist = Math.hypot(targetX - biteX, targetZ - biteZ);
		// Only an upper height limit applies; a target below the floor still counts.
		return dist <= GRAB_BITE_RADIUS + targetRadius
			&& targetY <= floorY + GRAB_BITE_MAX_HEIGHT;
	}

	/**
	 * Smoothstep interpolation for the grab arc with a sine lift. Returns {x, y, z}
	 * for progress t - lands at the end position with a 7.5-block lift at the midpoint.
	 */
	public static double[] computeGrabArcPosition(
		double startX, double startY, double startZ,
		double endX, double endY, double endZ,
		double progress
	) {
		double t = Math.max(0.0D, Math.min(1.0D, progress));
		// The lift is sin(pi·t), which is zero at both ends, so the arc lands exactly on the end
		// point; at t 0.5 it is 7.5 above the straight midpoint.
		double ease = t * t * (3.0D - 2.0D * t);
		double x = startX + (endX - startX) * ease;
		double z = startZ + (endZ - startZ) * ease;
		double arcLift = Math.sin(t * Math.PI) * 7.5D;
		double y = startY + (endY - startY) * ease + arcLift;
		return new double[]{x, y, z};
	}

	public static List<double[]> planTornadoSpawns(
		double centerX,
		double centerZ,
		double minRadius,
		double maxRadius,
		int count,
		Random random
	) {
		// Uses a target on the ring's mid radius in the +Z direction.
		return planTornadoSpawns(centerX, centerZ, centerX, centerZ + (minRadius + maxRadius) * 0.5D, minRadius, maxRadius, count, random);
	}

	/**
	 * Plans tornado spawns as {x, z, angle}: the first lands a few blocks from the
	 * target (clamped into the ring), the rest are spread evenly around the ring
	 * from that angle with some jitter in angle and radius.
	 */
	public static List<double[]> planTornadoSpawns(
		double centerX,
		double centerZ,
		double targetX,
		double targetZ,
		double minRadius,
		double maxRadius,
		int count,
		Random random
	) {
		List<double[]> out = new ArrayList<>();
		if (count <= 0) {
			return out;
		}

		// The target is clamped 1.5 inside each ring edge, moved 5.2–7.0 blocks in a random
		// direction, then clamped again into the full ring.
		double[] clampedT = clampIntoRing(centerX, centerZ, targetX, targetZ, minRadius + 1.5D, maxRadius - 1.5D);
		double offAng = random.nextDouble() * Math.PI * 2.0D;
		double offDist = 5.2D + random.nextDouble() * 1.8D;
		double nearX = clampedT[0] + Math.cos(offAng) * offDist;
		double nearZ = clampedT[1] + Math.sin(offAng) * offDist;
		double[] nearClamped = clampIntoRing(centerX, centerZ, nearX, nearZ, minRadius, maxRadius);
		double targetAng = Math.atan2(nearClamped[1] - centerZ, nearClamped[0] - centerX);
		out.add(new double[]{nearClamped[0], nearClamped[1], targetAng});

		for (int i = 1; i < count; i++) {
			// Angles are spaced 2π/count from the first tornado and jittered ±0.14 rad; with 7
			// tornadoes they are about 0.9 rad apart. Radii fall between 18% and 86% of the ring
			// width.
			double ang = targetAng + i * (Math.PI * 2.0D / count) + (random.nextDouble() - 0.5D) * 0.28D;
			double r = minRadius + (0.18D + random.nextDouble() * 0.68D) * (maxRadius - minRadius);
			out.add(new double[]{centerX + Math.cos(ang) * r, centerZ + Math.sin(ang) * r, ang});
		}
		return out;
	}

	/**
	 * Cubic Bezier from p0 to p3 whose launch tangent follows the flare vector.
	 * Returns {x, y, z, tx, ty, tz}; before the start it returns the start point,
	 * past the end it extends linearly along the arrival tangent.
	 */
	public static double[] evaluateFeatherArc(double p0x, double p0y, double p0z, double flareX, double flareY, double flareZ, double p3x, double p3y, double p3z, double u) {
		double p1x = p0x + flareX, p1y = p0y + flareY, p1z = p0z + flareZ;
		// Setting P1 to p0 + flare makes the launch tangent 3·flare. P2 sits 58% of the way to p3,
		// shifted by 0.55·flare and raised 6.
		double p2x = p0x * 0.42D + p3x * 0.58D + flareX * 0.55D;
		double p2y = p0y * 0.42D + p3y * 0.58D + flareY * 0.55D + 6.0D;
		double p2z = p0z * 0.42D + p3z * 0.58D + flareZ * 0.55D;

		if (u <= 0.0D) {
			return new double[] { p0x, p0y, p0z, 3.0D * flareX, 3.0D * flareY, 3.0D * flareZ };
		}
		// Past the end the path continues along the arrival tangent 3·(p3 − p2), so the position
		// stays continuous at u = 1. Tangents are not normalized.
		if (u > 1.0D) {
			double tx = 3.0D * (p3x - p2x), ty = 3.0D * (p3y - p2y), tz = 3.0D * (p3z - p2z);
			double extra = u - 1.0D;
			return new double[] { p3x + tx * extra, p3y + ty * extra, p3z + tz * extra, tx, ty, tz };
		}

		double m = 1.0D - u;
		double m2 = m * m, u2 = u * u;
		double b0 = m2 * m, b1 = 3.0D * m2 * u, b2 = 3.0D * m * u2, b3 = u2 * u;
		double x = b0 * p0x + b1 * p1x + b2 * p2x + b3 * p3x;
		double y = b0 * p0y + b1 * p1y + b2 * p2y + b3 * p3y;
		double z = b0 * p0z + b1 * p1z + b2 * p2z + b3 * p3z;

		double d0 = 3.0D * m2, d1 = 6.0D * m * u, d2 = 3.0D * u2;
		double tx = d0 * (p1x - p0x) + d1 * (p2x - p1x) + d2 * (p3x - p2x);
		double ty = d0 * (p1y - p0y) + d1 * (p2y - p1y) + d2 * (p3y - p2y);
		double tz = d0 * (p1z - p0z) + d1 * (p2z - p1z) + d2 * (p3z - p2z);
		return new double[] { x, y, z, tx, ty, tz };
	}

	/** Flight time from an 8-segment polyline length of the arc, clamped to 26-44 ticks. */
	public static int computeFeatherFlightTicks(double p0x, double p0y, double p0z, double flareX, double flareY, double flareZ, double p3x, double p3y, double p3z) {
		double prevX = p0x, prevY = p0y, prevZ = p0z, arcLen = 0.0D;
		for (int i = 1; i <= 8; i++) {
			double[] pt = evaluateFeatherArc(
				p0x, p0y, p0z, flareX, flareY, flareZ, p3x, p3y, p3z, i / 8.0D);
			double dx = pt[0] - prevX, dy = pt[1] - prevY, dz = pt[2] - prevZ;
			arcLen += Math.sqrt(dx * dx + dy * dy + dz * dz);
			prevX = pt[0]; prevY = pt[1]; prevZ = pt[2];
		}
		// Speed is 2.35 blocks per tick, so an arc of 70 takes 30 ticks. Arcs under about 61 all
		// take 26 ticks, and arcs over about 103.4 take 44.
		return Math.max(26, Math.min(44, (int) Math.round(arcLen / 2.35D)));
	}
}

/*
 * Runs the projectiles of the Zomboss fight. Each one is either an RV or an elemental ball, chosen
 * by entity type, and a ball is either fire or ice, chosen by a synced flag. The owner calls
 * launchBall or launchRv to set the owner, start point and velocity. After that the server tick
 * discards the projectile once its owner is gone, then moves it through ZombossRvMotion or
 * ZombossBallMotion and damages the living targets it meets. The client tick only interpolates,
 * accumulates roll and spawns trail particles. Nothing is saved, and the owner is set only at
 * launch, so a reloaded projectile is discarded on its first server tick.
 */
package net.pelmetra.myriadcalamity.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.InterpolationHandler;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.throwableitemprojectile.Snowball;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.pelmetra.myriadcalamity.MyriadCalamity;
import net.pelmetra.myriadcalamity.config.MyriadConfig;
import net.pelmetra.myriadcalamity.world.PixelFx;
import net.pelmetra.myriadcalamity.world.ZombossArena;

public final class ZombossProjectile extends Entity {
    public static final float BALL_DIAMETER = 6.4F;
    public static final float RV_WIDTH = 3.8F;
    public static final float RV_HEIGHT = 2.5F;
    /**
     * crashRv compares against 30.25, which is 5.5 squared, so changing this radius also means
     * changing that literal.
     */
    static final double RV_IMPACT_RADIUS = 5.5D;

    /**
     * Synced so the client can pick fire or ice trail particles through ballFx.
     */
    private static final EntityDataAccessor<Boolean> FIRE =
        SynchedEntityData.defineId(ZombossProjectile.class, EntityDataSerializers.BOOLEAN);
    /**
     * Starts at 1. It scales a ball's hitbox and its contact damage, and only hurtServer lowers
     * it.
     */
    private static final EntityDataAccessor<Float> STRENGTH =
        SynchedEntityData.defineId(ZombossProjectile.class, EntityDataSerializers.FLOAT);

    /**
     * Maps a victim's UUID to the tickCount at which that victim may be hit again. Expired entries
     * are pruned at the start of each ball damage pass.
     */
    private final Map<UUID, Integer> nextHit = new HashMap<>();
    /**
     * Advanced only on the client, once per tick in tick(), before the roll is measured.
     */
    private final InterpolationHandler interpolation = new InterpolationHandler(this, 2);
    /**
     * Set only by launchBall and launchRv. While it is null, the server tick discards the
     * projectile.
     */
    private Zomboss boss;
    /**
     * Tells ZombossRvMotion whether the RV is already inside the room, and makes the wall rift
     * effect play at most once.
     */
    private boolean enteredRoom;
    /**
     * Client-only visual rotation in degrees, grown from horizontal travel. previousRoll keeps the
     * value from the prior tick for interpolation.
     */
    private float roll;
    private float previousRoll;

    public ZombossProjectile(EntityType<? extends ZombossProjectile> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder data) {
        data.define(FIRE, false);
        data.define(STRENGTH, 1F);
    }

    public boolean isRv() {
        return getType() == MyriadCalamity.ZOMBOSS_RV.get();
    }

    public boolean isFireBall() {
        return entityData.get(FIRE);
    }

    boolean isOwnedBy(Zomboss owner) {
        return boss == owner;
    }

    public float strength() {
        return entityData.get(STRENGTH);
    }

    /**
     * Blends the previous and current roll for smooth rendering between ticks.
     */
    public float roll(float partialTick) {
        return Mth.lerp(partialTick, previousRoll, roll);
    }

    public InterpolationHandler getInterpolation() {
        return interpolation;
    }

    @Override
    public boolean isPickable() {
        // An RV is never pickable, so hurtServer turns away every hit on an RV.
        return !isRemoved() && !isRv();
    }

    public boolean isAttackable() {
        return isPickable();
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }

    @Override
    public boolean isInWall() {
        return false;
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // The null check covers dimension requests made before the synced data exists during
        // construction. Balls scale both axes by strength, so at strength 0.5 the width and height
        // are halved.
        return entityData == null || isRv() ? super.getDimensions(pose) : super.getDimensions(pose).scale(strength());
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> data) {
        super.onSyncedDataUpdated(data);
        // Rebuilds the bounding box on the client whenever strength changes, so the visible size
        // follows hurtServer.
        if (data.equals(STRENGTH)) refreshDimensions();
    }

    void launchBall(Zomboss owner, Vec3 muzzle, Vec3 direction, boolean fire) {
        boss = owner;
        entityData.set(FIRE, fire);
        // The radius is 3.2 for the 6.4 diameter. The clamp keeps the whole sphere inside the
        // arena, and subtracting the radius turns the clamped centre into the feet position that
        // entities use.
        double radius = BALL_DIAMETER * 0.5D;
        Vec3 center = ZombossArena.clamp(muzzle, radius, radius, radius);
        launch(center.subtract(0D, radius, 0D), ZombossBallMotion.launchVelocity(direction));
    }

    void launchRv(Zomboss owner, Vec3 muzzle, Vec3 target) {
        boss = owner;
        // An RV launched from inside the room starts as entered, so it never plays the wall
        // breach.
        enteredRoom = ZombossRvMotion.insideRoom(muzzle);
        launch(muzzle, ZombossRvMotion.launchVelocity(muzzle, target));
    }

    private void launch(Vec3 position, Vec3 velocity) {
        setDeltaMovement(velocity);
        // Faces the direction of travel with zero pitch.
        snapTo(position.x, position.y, position.z, yaw(velocity), 0F);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            previousRoll = roll;
            Vec3 previous = position();
            interpolation.interpolate();
            double distance = position().subtract(previous).horizontalDistance();
            // Roll is the angle of a wheel rolling without slipping, in radians distance over
            // radius, then converted to degrees. For example, a width of 6.4 gives a radius of
            // 3.2, so moving 0.32 adds 0.1 rad, about 5.73 degrees.
            if (distance > 0D && getBbWidth() > 0F) roll += (float) Math.toDegrees(distance / (getBbWidth() * 0.5D));
            // Trail particles spawn every other tick, in the direction just travelled.
            if (tickCount % 2 == 0) flightTrail(position().subtract(previous));
            return;
        }
        // Any of these conditions ends the projectile with no impact effects or damage.
        if (!(level() instanceof ServerLevel level) || boss == null || !boss.isAlive() || boss.isDying() || !ZombossArena.inRealm(level)) {
            discard();
            return;
        }
        if (isRv()) tickRv(level);
        else tickBall(level);
    }

    private void flightTrail(Vec3 movement) {
        // When the projectile barely moved, the direction falls back to its facing yaw, so
        // normalize is never applied to a near-zero vector.
        Vec3 direction = movement.lengthSqr() > 1.0E-6D ? movement.normalize() : Vec3.directionFromRotation(0F, getYRot());
        // The trail starts 0.34 of the width behind the centre, with random jitter of up to ±0.6
        // horizontally and ±0.4 vertically.
        Vec3 origin = getBoundingBox().getCenter().subtract(direction.scale(getBbWidth() * 0.34D))
            .add((random.nextDouble() - 0.5D) * 1.2D, (random.nextDouble() - 0.5D) * 0.8D, (random.nextDouble() - 0.5D) * 1.2D);
        // Particles drift slowly backward and upward.
        Vec3 drift = direction.scale(-0.08D).add(0D, 0.08D, 0D);
        if (isRv()) {
            PixelFx.spawnLocal(PixelFx.Kind.SMOKE_PUFF, PixelFx.Mode.BILLBOARD,
                origin, drift, 0.9F, 2.3F, 22, 0xFFFFFF, false);
            PixelFx.spawnLocal(PixelFx.Kind.FIRE_BURST, PixelFx.Mode.BILLBOARD,
                origin, drift, 0.8F, 1.5F, 12, 0xFFFFFF, true);
            PixelFx.spawnLocal(PixelFx.Kind.ELECTRIC_SPARK, PixelFx.Mode.BILLBOARD,
                origin.add(0D, 0.35D, 0D), drift.add(0.1D, 0.04D, 0D), 0.45F, 0.85F, 9, 0xFFFFFF, true);
        } else {
            PixelFx.spawnLocal(ballFx(), PixelFx.Mode.BILLBOARD, origin, drift,
                strength() * 1.2F, strength() * 1.8F, 12, 0xFFFFFF, true);
        }
    }

    private void tickRv(ServerLevel level) {
        Vec3 velocity = getDeltaMovement();
        Vec3 from = position();
        ZombossRvMotion.Step step = ZombossRvMotion.advance(from, velocity, enteredRoom);
        Vec3 to = step.position();
        // The broad-phase box covers the whole move for this tick, so fast targets between the two
        // positions are still found.
        AABB swept = getBoundingBox().expandTowards(to.subtract(from));
        // The hit test follows the path of the RV's mid-height point, not its feet.
        Vec3 start = from.add(0D, getBbHeight() * 0.5D, 0D);
        Vec3 end = to.add(0D, getBbHeight() * 0.5D, 0D);
        // An RV crashes after 65 ticks even if the motion step reports no impact.
        boolean impact = step.impact() || tickCount >= 65;
        // Starting from the full segment's squared length lets any hit on the segment qualify, and
        // each closer hit replaces the last.
        double best = start.distanceToSqr(end);
        // Stop at the earliest living target along this tick's path.
        for (LivingEntity candidate : level.getEntitiesOfClass(LivingEntity.class, swept, boss::canHit)) {
            // Growing the target box by half the RV's size lets a single point segment stand in
            // for the moving RV box.
            AABB box = candidate.getBoundingBox().inflate(getBbWidth() * 0.5D, getBbHeight() * 0.5D, getBbWidth() * 0.5D);
            // If the RV already overlaps the target at the start, the hit is at the start point.
            // Otherwise the segment is clipped, and a miss gives null.
            Vec3 hit = box.contains(start) ? start : box.clip(start, end).orElse(null);
            if (hit != null && start.distanceToSqr(hit) <= best) {
                best = start.distanceToSqr(hit);
                // Turns the mid-height hit point back into a feet position, so the crash is
                // centred where contact was made.
                to = hit.subtract(0D, getBbHeight() * 0.5D, 0D);
                impact = true;
            }
        }
        // The position is set before the room check and crash, so both use the possibly shortened
        // stop point.
        setPos(to);
        if (!enteredRoom && ZombossRvMotion.insideRoom(to)) {
            enteredRoom = true;
            Vec3 crossing = ZombossRvMotion.northWallCrossing(from, to);
            // The rift plays only when a crossing of the north wall is found between the two
            // positions.
            if (crossing != null) {
                Vec3 hole = crossing.add(0D, 1.25D, 0D);
                PixelFx.wallRift(level, hole, new Vec3(0D, 0D, 1D), 5.7F, 24);
                PixelFx.burst(level, PixelFx.Kind.SMOKE_PUFF, hole.add(0D, 0D, 0.5D), 9,
                    1.3D, 0.75D, 0.11D, 0.75F, 1.4F, 23, 0xFFFFFF, false);
            }
        }
        // Gravity changes the stored velocity only while the RV keeps flying.
        if (impact) crashRv(level);
        else setDeltaMovement(velocity.add(0D, -ZombossRvMotion.GRAVITY, 0D));
    }

    private void crashRv(ServerLevel level) {
        playSound(MyriadCalamity.ZOMBOSS_RV_CRASH.get(), 2.8F, 0.96F);
        if (boss != null) boss.triggerCameraShake(level, true);
        Vec3 center = getBoundingBox().getCenter();
        PixelFx.emit(level, PixelFx.Kind.EXPLOSION, center, Vec3.ZERO, 5.5F, 6.4F, 19, 0xFFFFFF, true);
        PixelFx.burst(level, PixelFx.Kind.EXPLOSION, center, 4, 2.5D, 0.9D, 0.03D, 2.5F, 3.6F, 15, 0xFFFFFF, true);
        PixelFx.burst(level, PixelFx.Kind.FIRE_BURST, center, 10, 2.1D, 1D, 0.2D, 0.9F, 1.9F, 17, 0xFFFFFF, true);
        PixelFx.burst(level, PixelFx.Kind.SMOKE_PUFF, center, 12, 2.4D, 0.8D, 0.13D, 0.85F, 2.1F, 27, 0xFFFFFF, false);
        PixelFx.groundRing(level, PixelFx.Kind.SHOCKWAVE_RING, new Vec3(center.x, ZombossArena.FLOOR, center.z),
            1F, (float) RV_IMPACT_RADIUS, 16, 0xFF7E20, true);
        double radiusSqr = 30.25D;
        DamageSource source = damageSources().source(DamageTypes.MOB_PROJECTILE, this, boss);
        float damage = MyriadConfig.scaleZombossDamage(16F);
        // The box query is a broad phase. The distance from each target's box to the centre then
        // limits hits to a sphere of RV_IMPACT_RADIUS.
        for (LivingEntity candidate : level.getEntitiesOfClass(LivingEntity.class, new AABB(center, center).inflate(RV_IMPACT_RADIUS), boss::canHit)) {
            if (candidate.getBoundingBox().distanceToSqr(center) <= radiusSqr) Zomboss.impact(candidate, center, source, damage, 1.35D);
        }
        discard();
    }

    private void tickBall(ServerLevel level) {
        // The radius comes from the current width, so a weakened ball also collides over a smaller
        // area.
        double radius = getBbWidth() * 0.5D;
        Vec3 from = getBoundingBox().getCenter();
        Vec3 velocity = getDeltaMovement();
        ZombossBallMotion step = ZombossBallMotion.advance(from, velocity, radius);
        Vec3 to = step.center();
        setPos(to.subtract(0D, radius, 0D));
        setDeltaMovement(step.velocity());
        // A fire ball meeting an ice ball of the same boss sets off the combined explosion.
        for (ZombossProjectile other : level.getEntitiesOfClass(ZombossProjectile.class, ZombossArena.ROOM, candidate ->
            candidate != this && candidate.isAlive() && !candidate.isRv() && candidate.isOwnedBy(boss) && candidate.isFireBall() != isFireBall())) {
            Vec3 point = other.getBoundingBox().getCenter();
            if (step.intersectsSphere(point, radius, other.getBbWidth() * 0.5D)) {
                iceFireExplosion(level, to.lerp(point, 0.5D), other);
                return;
            }
        }
        if (step.bounced()) {
            setYRot(yaw(step.velocity()));
            playSound(MyriadCalamity.ZOMBOSS_BALL_BOUNCE.get(), 1.25F, isFireBall() ? 0.9F : 1.12F);
            // The velocity change estimates the surface normal. For example, x velocity flipping
            // from 0.5 to -0.5 gives (-1,0,0), so the effect point sits 0.8 radius toward +x, at
            // the struck wall.
            Vec3 normal = step.velocity().subtract(velocity);
            Vec3 point = to.subtract(normal.normalize().scale(radius * 0.8D));
            PixelFx.burst(level, ballFx(), point, 8, radius * 0.55D, radius * 0.55D, 0.15D, 0.7F, 1.35F, 11, 0xFFFFFF, true);
        }
        DamageSource primary = damageSources().source(isFireBall() ? DamageTypes.IN_FIRE : DamageTypes.FREEZE, this, boss);
        DamageSource residual = damageSources().source(DamageTypes.MOB_PROJECTILE, this, boss);
        // Both amounts scale with strength. At strength 0.5 the configured base of 8 and 6 is
        // halved.
        float damage = MyriadConfig.scaleZombossDamage(8F) * strength();
        float followUp = MyriadConfig.scaleZombossDamage(6F) * strength();
        // The search box covers the start, the end and every intermediate path point, grown by the
        // radius, so bounces inside one tick still find victims.
        AABB search = new AABB(from, to);
        for (Vec3 point : step.path()) search = search.minmax(new AABB(point, point));
        search = search.inflate(radius);
        // Each victim can be hit again only after a 16 tick cooldown.
        nextHit.values().removeIf(time -> tickCount >= time);
        for (LivingEntity candidate : level.getEntitiesOfClass(LivingEntity.class, search, boss::canHit)) if (!nextHit.containsKey(candidate.getUUID()) && step.intersects(candidate.getBoundingBox(), radius)) {
            nextHit.put(candidate.getUUID(), tickCount + 16);
            // Clearing invulnerableTime lets the hit land even if the target was damaged moments
            // before.
            candidate.invulnerableTime = 0;
            boolean ignited = Zomboss.impact(candidate, to, primary, damage, 0.75D);
            // Burning or freezing applies only when the primary elemental hit reports success.
            if (ignited) {
                if (isFireBall()) candidate.igniteForSeconds(2F);
                else candidate.setTicksFrozen(Math.max(candidate.getTicksFrozen(), 100));
            }
            if (candidate.isAlive()) {
                candidate.invulnerableTime = 0;
                // After a successful primary hit, the follow-up is a plain hurt. Otherwise the
                // follow-up also goes through Zomboss.impact with the same 0.75 argument.
                if (ignited) candidate.hurtServer(level, residual, followUp);
                else Zomboss.impact(candidate, to, residual, followUp, 0.75D);
            }
        }
    }

    private void iceFireExplosion(ServerLevel level, Vec3 center, ZombossProjectile other) {
        // Discarding the other ball first stops it from setting off a second explosion in its own
        // tick.
        other.discard();
        discard();
        boss.triggerCameraShake(level, true);
        level.playSound(null, center.x, center.y, center.z, SoundEvents.GENERIC_EXPLODE.value(),
            getSoundSource(), 3.2F, 0.72F);
        level.playSound(null, center.x, center.y, center.z, MyriadCalamity.ZOMBOSS_RV_CRASH.get(),
            getSoundSource(), 2.8F, 0.85F);
        level.playSound(null, center.x, center.y, center.z, MyriadCalamity.ZOMBOSS_BALL_COUNTER.get(),
            getSoundSource(), 2.6F, 0.9F);
        PixelFx.emit(level, PixelFx.Kind.EXPLOSION, center, Vec3.ZERO, 8.5F, 12.5F, 22, 0xFFFFFF, true);
        PixelFx.emit(level, PixelFx.Kind.STEAM_CLASH, center, new Vec3(0D, 0.06D, 0D), 7.5F, 12F, 24, 0xFFFFFF, true);
        PixelFx.burst(level, PixelFx.Kind.FIRE_BURST, center, 14, 2.6D, 1.4D, 0.24D, 0.95F, 2F, 17, 0xFFFFFF, true);
        PixelFx.burst(level, PixelFx.Kind.ICE_SHATTER, center, 14, 2.6D, 1.4D, 0.24D, 0.95F, 2F, 17, 0xFFFFFF, true);
        PixelFx.burst(level, PixelFx.Kind.ELECTRIC_SPARK, center, 5, 2.5D, 1.5D, 0.2D, 0.55F, 1.3F, 14, 0xFFFFFF, true);
        PixelFx.burst(level, PixelFx.Kind.SMOKE_PUFF, center, 5, 2.7D, 1.1D, 0.13D, 0.85F, 2.1F, 27, 0xFFFFFF, false);
        emitIceFireEruptions(level);
        DamageSource pressure = damageSources().explosion(this, boss);
        DamageSource burn = damageSources().source(DamageTypes.IN_FIRE, this, boss);
        DamageSource freeze = damageSources().source(DamageTypes.FREEZE, this, boss);
        float pressureDamage = MyriadConfig.scaleZombossDamage(8F);
        float fireDamage = MyriadConfig.scaleZombossDamage(6F);
        float iceDamage = MyriadConfig.scaleZombossDamage(6F);
        // Targets come from the whole room, slightly inflated, filtered by
        // ZombossCombat.iceFireExplosionHits on their position, not by distance from the centre.
        for (LivingEntity candidate : level.getEntitiesOfClass(LivingEntity.class, ZombossArena.ROOM.inflate(0.5D),
            living -> boss.canHit(living) && ZombossCombat.iceFireExplosionHits(living.position()))) {
            // Pressure, burn and freeze land in turn, each after clearing invulnerability. Burn
            // and freeze are skipped once the target is dead.
            candidate.invulnerableTime = 0;
            Zomboss.impact(candidate, center, pressure, pressureDamage, 1.25D);
            if (candidate.isAlive()) {
                candidate.invulnerableTime = 0;
                if (candidate.hurtServer(level, burn, fireDamage)) candidate.igniteForSeconds(3F);
            }
            if (candidate.isAlive()) {
                candidate.invulnerableTime = 0;
                if (candidate.hurtServer(level, freeze, iceDamage)) candidate.setTicksFrozen(Math.max(candidate.getTicksFrozen(), 140));
            }
        }
    }

    private static void emitIceFireEruptions(ServerLevel level) {
        // A grid of 4 by 3 columns at 3 heights gives 36 points, each with three emits.
        int[] xs = {-15, -5, 5, 15};
        int[] zs = {-11, 0, 11};
        double[] heights = {1.8D, 6.2D, 10.6D};
        PixelFx.Kind[] kinds = {PixelFx.Kind.FIRE_BURST, PixelFx.Kind.ICE_SHATTER,
            PixelFx.Kind.EXPLOSION, PixelFx.Kind.STEAM_CLASH};
        for (int xi = 0; xi < xs.length; xi++) {
            for (int zi = 0; zi < zs.length; zi++) {
                // No x value is zero, so the outward vector is never normalized from zero.
                Vec3 outward = new Vec3(xs[xi], 0D, zs[zi]).normalize();
                for (int height = 0; height < heights.length; height++) {
                    Vec3 origin = new Vec3(xs[xi], ZombossArena.FLOOR + heights[height], zs[zi]);
                    // The kind cycles on the index sum. For example, xi 1, zi 2 and height 0 give
                    // 3, which is STEAM_CLASH.
                    PixelFx.Kind kind = kinds[(xi + zi + height) % kinds.length];
                    PixelFx.emit(level, kind, origin, outward.scale(0.1D).add(0D, 0.12D, 0D),
                        2.1F, 4.0F, 19, 0xFFFFFF, true);
                    PixelFx.emit(level, PixelFx.Kind.ELECTRIC_SPARK, origin,
                        outward.scale(0.22D).add(0D, 0.26D, 0D), 0.65F, 1.45F, 14, 0xFFFFFF, true);
                    PixelFx.emit(level, PixelFx.Kind.SMOKE_PUFF, origin.add(0D, 0.45D, 0D),
                        outward.scale(0.14D).add(0D, 0.09D, 0D), 1F, 3.4F, 27, 0xFFFFFF, false);
                }
            }
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Removed projectiles and RVs take no damage at all.
        if (!isPickable()) return false;

        // Snowballs count as freezing hits; burning arrows and fire aspect weapons as fire hits.
        Entity direct = source.getDirectEntity();
        // A plain snowball hit becomes a freezing hit worth a fixed 2.5, whatever its original
        // amount.
        if (direct instanceof Snowball && !source.is(DamageTypeTags.IS_FREEZING) && !source.is(DamageTypeTags.IS_FIRE)) {
            source = damageSources().source(DamageTypes.FREEZE, direct, source.getEntity());
            amount = 2.5F;
        } else if (!source.is(DamageTypeTags.IS_FIRE) && !source.is(DamageTypeTags.IS_FREEZING)
            && (direct instanceof AbstractArrow arrow && arrow.isOnFire() || hasFireAspect(source))) {
            source = damageSources().source(DamageTypes.IN_FIRE, direct, source.getEntity());
        }

        // Only the opposite element weakens the ball.
        if (!source.is(isFireBall() ? DamageTypeTags.IS_FREEZING : DamageTypeTags.IS_FIRE)
            || amount <= 0F || !Float.isFinite(amount)) {
            return false;
        }

        Vec3 point = getBoundingBox().getCenter();
        PixelFx.emit(level, PixelFx.Kind.STEAM_CLASH, point, new Vec3(0D, 0.06D, 0D),
            3F, 4.8F, 16, 0xFFFFFF, true);
        PixelFx.burst(level, PixelFx.Kind.ELECTRIC_SPARK, point, 7, 0.9D, 0.8D, 0.15D,
            0.55F, 1.1F, 10, 0xFFFFFF, true);
        PixelFx.burst(level, PixelFx.Kind.SMOKE_PUFF, point, 5, 0.7D, 0.65D, 0.09D,
            0.65F, 1.25F, 18, 0xFFFFFF, false);
        // Zero strength destroys the ball. Any other value is synced, and onSyncedDataUpdated
        // resizes the hitbox on clients.
        float next = ZombossBallMotion.weakenedStrength(strength(), amount);
        if (next == 0F) {
            burst(level);
        } else {
            entityData.set(STRENGTH, next);
            playSound(MyriadCalamity.ZOMBOSS_BALL_COUNTER.get(), 1.6F, isFireBall() ? 1F : 1.2F);
        }
        // Returning true marks the hit as accepted by the ball.
        return true;
    }

    private boolean hasFireAspect(DamageSource source) {
        // Only direct melee attacks by players or mobs count. Fire aspect is read from the
        // attacker's weapon item.
        if (!(source.getDirectEntity() instanceof LivingEntity living)
            || !source.is(DamageTypes.PLAYER_ATTACK) && !source.is(DamageTypes.MOB_ATTACK)) {
            return false;
        }
        Holder.Reference<Enchantment> fireAspect = registryAccess()
            .lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.FIRE_ASPECT);
        return EnchantmentHelper.getItemEnchantmentLevel(fireAspect, living.getWeaponItem()) > 0;
    }

    private PixelFx.Kind ballFx() {
        return isFireBall() ? PixelFx.Kind.FIRE_BURST : PixelFx.Kind.ICE_SHATTER;
    }

    private void burst(ServerLevel level) {
        Vec3 core = getBoundingBox().getCenter();
        PixelFx.emit(level, ballFx(), core, Vec3.ZERO, 5.2F, 7.2F, 17, 0xFFFFFF, true);
        PixelFx.burst(level, ballFx(), core, 11, 1.25D, 1.2D, 0.22D, 0.8F, 1.7F, 13, 0xFFFFFF, true);
        // The shockwave is tinted by element, orange for fire and cyan for ice.
        PixelFx.groundRing(level, PixelFx.Kind.SHOCKWAVE_RING,
            new Vec3(core.x, ZombossArena.FLOOR, core.z),
            1F, 6.1F, 16, isFireBall() ? 0xFF7824 : 0x72E4FF, true);
        playSound(MyriadCalamity.ZOMBOSS_BALL_COUNTER.get(), 2F, isFireBall() ? 0.85F : 1.05F);
        discard();
    }

    private static float yaw(Vec3 velocity) {
        // Uses the game's yaw convention. Velocity (0,0,1) gives 0 degrees and (1,0,0) gives -90
        // degrees.
        return (float) Math.toDegrees(Mth.atan2(-velocity.x, velocity.z));
    }
}

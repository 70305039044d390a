/*
 * Flies a straight, gravity-free shot along the owner's look direction and hits the first entity
 * or block in its path. On the server, tick() works out each step by hand from the velocity stored
 * by launch(). It checks the range left, traces for blocks, looks for entities already overlapping
 * the start point, then sweeps for entities, and finally either hurts and impacts or moves on.
 * Clients only move by the velocity synced through FLIGHT.
 */
package net.pelmetra.myriadcalamity.entity;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class DebugProjectile extends Projectile {

    /**
     * Measured in ticks: once tickCount reaches this and nothing was hit, the shot is discarded
     * after its move.
     */
    private static final int MAX_LIFETIME = 160;
    /**
     * Straight-line distance in blocks from origin after which the shot stops.
     */
    private static final double MAX_RANGE = 180;

    /**
     * Extra size added on all sides to target boxes, so near misses still count as hits.
     */
    private static final float HIT_MARGIN = 0.30f;

    /**
     * Carries the launch velocity to clients, which have no launchVelocity of their own and move
     * by this value instead.
     */
    private static final EntityDataAccessor<Vector3fc> FLIGHT =
            SynchedEntityData.defineId(DebugProjectile.class, EntityDataSerializers.VECTOR3);

    private Vec3 origin;
    private Vec3 launchVelocity;
    private float damage;

    public DebugProjectile(EntityType<? extends DebugProjectile> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(FLIGHT, new Vector3f());
    }

    /**
     * Must be called before the first server tick; otherwise tick() finds origin null and discards
     * the shot. The start point sits 0.6 blocks ahead of the eyes.
     */
    public void launch(Player owner, float speed, float damage) {
        Vec3 forward = owner.getLookAngle().normalize();
        this.origin = owner.getEyePosition().add(forward.scale(0.6));
        this.damage = damage;
        setOwner(owner);
        setPos(origin);
        this.launchVelocity = forward.scale(speed);
        setDeltaMovement(launchVelocity);
        entityData.set(FLIGHT, launchVelocity.toVector3f());
    }

    public Vec3 flightVelocity() {
        Vector3fc v = entityData.get(FLIGHT);
        return new Vec3(v.x(), v.y(), v.z());
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        return target != getOwner() && target.isAlive() && target.isPickable() && !target.isSpectator();
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 from = position();

        if (!(level() instanceof ServerLevel level)) {
            setPos(from.add(flightVelocity()));
            return;
        }
        // Discards shots that were never launched or have a near-zero velocity, which would break
        // the normalize() and range maths below.
        if (origin == null || launchVelocity == null || launchVelocity.lengthSqr() <= 1.0E-12) {
            discard();
            return;
        }

        setDeltaMovement(launchVelocity);
        Vec3 vel = getDeltaMovement();
        // For example, at 178.5 blocks out with speed 3, remaining is 1.5 ≤ 3, so rangeCap
        // shortens this step to 1.5 blocks along the same heading.
        double remaining = MAX_RANGE - from.distanceTo(origin);
        boolean rangeCap = remaining <= vel.length();
        Vec3 to = from.add(rangeCap ? vel.normalize().scale(Math.max(0, remaining)) : vel);

        BlockHitResult blockHit = level.clip(new ClipContext(
                from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        boolean blockImpact = blockHit.getType() == HitResult.Type.BLOCK;
        Vec3 barrier = blockImpact ? blockHit.getLocation() : to;

        // Catches targets already around the start point, which the swept ray test below could
        // miss; the first match found is hit at from.
        List<Entity> overlapping = level.getEntities(this,
                new AABB(from, from).inflate(HIT_MARGIN),
                e -> canHitEntity(e) && e.getBoundingBox().inflate(HIT_MARGIN).contains(from));
        if (!overlapping.isEmpty()) {
            hitEntity(level, overlapping.getFirst(), from);
            return;
        }

        // The box covers the whole path up to the block barrier, so targets behind a wall are not
        // picked.
        AABB sweep = getBoundingBox().expandTowards(barrier.subtract(from)).inflate(0.35);
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(
                level, this, from, barrier, sweep, this::canHitEntity, HIT_MARGIN);
        if (hit != null) {
            Entity target = hit.getEntity();
            // Contact is where the ray enters the padded box; if it never enters, the barrier
            // point is used.
            Vec3 contact = target.getBoundingBox().inflate(HIT_MARGIN)
                    .clip(from, barrier).orElse(barrier);
            hitEntity(level, target, contact);
        } else if (blockImpact) {
            impact(level, barrier);
        } else {
            setPos(to);
            // The shot still moves the shortened final step before it is removed.
            if (rangeCap || tickCount >= MAX_LIFETIME) discard();
        }
    }

    private void hitEntity(ServerLevel level, Entity target, Vec3 contact) {
        target.hurtServer(level, damageSources().thrown(this, getOwner()), damage);
        impact(level, contact);
    }

    private void impact(ServerLevel level, Vec3 at) {
        level.sendParticles(ParticleTypes.END_ROD,
                at.x, at.y, at.z, 8, 0.12, 0.12, 0.12, 0.08);
        level.playSound(null, at.x, at.y, at.z,
                SoundEvents.AMETHYST_BLOCK_HIT, SoundSource.PLAYERS, 0.8f, 1.5f);
        discard();
    }
}

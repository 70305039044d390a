/*
 * A server-driven projectile: launch sets its owner, start, per-tick velocity, damage and colour,
 * and each server tick moves it one velocity step, stopping at the first block or hurting the
 * first allowed entity on that segment and then vanishing. The client copy only advances by the
 * synced motion. Only the colour flag is synced data; velocity and damage live on the server.
 */
package net.pelmetra.myriadcalamity.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A blade a Cogwork Dancer throws down a barrage lane: it flies straight at a fixed velocity for a
 * few ticks, hurting the first thing it hits. A follower's blade is silver, a leader's gold.
 */
public final class CogworkBlade extends Projectile {
    /**
     * Synced so the client can choose the blade's colour.
     */
    private static final EntityDataAccessor<Boolean> SILVER =
            SynchedEntityData.defineId(CogworkBlade.class, EntityDataSerializers.BOOLEAN);
    /**
     * tickCount is already raised by super.tick, so a blade moves on ticks 1 to 7 and is discarded
     * on tick 8: a 16-block lane thrown at 16/7 blocks per tick is covered in exactly those seven
     * steps.
     */
    private static final int LIFETIME = 7;
    /**
     * Extra reach added around each candidate's box when testing the flight segment.
     */
    private static final float HIT_MARGIN = 0.4f;

    /**
     * Set only by launch; while it stays zero the server discards the blade on its next tick.
     */
    private Vec3 velocity = Vec3.ZERO;
    private float damage;

    public CogworkBlade(EntityType<? extends CogworkBlade> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(SILVER, false);
    }

    public boolean silver() {
        return entityData.get(SILVER);
    }

    public void launch(Entity owner, Vec3 from, Vec3 velocity, float damage, boolean silver) {
        setOwner(owner);
        setPos(from);
        this.velocity = velocity;
        this.damage = damage;
        setDeltaMovement(velocity);
        entityData.set(SILVER, silver);
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        // Skips every Cogwork Dancer and other blades, so neither dancer is hurt by a barrage and
        // blades do not stop one another.
        return super.canHitEntity(target) && !(target instanceof CogworkDancer) && !(target instanceof CogworkBlade);
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 from = position();
        // The client twin only moves along the synced motion.
        if (!(level() instanceof ServerLevel level)) {
            setPos(from.add(getDeltaMovement()));
            return;
        }
        // Unlaunched blades and those past their lifetime are removed before any hit test.
        if (velocity.lengthSqr() < 1.0E-8 || tickCount > LIFETIME) {
            discard();
            return;
        }
        Vec3 to = from.add(velocity);
        // A blade stops at the first block in its way.
        BlockHitResult block = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (block.getType() == HitResult.Type.BLOCK) to = block.getLocation();
        // Searches a box swept along this tick's velocity and grown by a block, testing only the
        // segment up to the block hit, so an entity in front of a wall is struck first.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(level, this, from, to,
                getBoundingBox().expandTowards(velocity).inflate(1.0), this::canHitEntity, HIT_MARGIN);
        if (hit != null) {
            hit.getEntity().hurtServer(level, damageSources().thrown(this, getOwner()), damage);
            discard();
            return;
        }
        // Reached only when no entity was hit before the wall.
        if (block.getType() == HitResult.Type.BLOCK) {
            discard();
            return;
        }
        setPos(to);
        // Keeps the synced motion equal to the flight step, so the client copy moves the same
        // distance.
        setDeltaMovement(velocity);
    }
}

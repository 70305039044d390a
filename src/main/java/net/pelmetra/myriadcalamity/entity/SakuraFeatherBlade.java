/*
 * Runs a blade entity that circles a fixed center, then at a wave-dependent tick flies in a
 * straight line toward a target and damages the first living entity its path crosses. The server
 * writes the synced values: spawn time, orbit center and fallback aim point at creation, then
 * velocity and launch time once at release. Clients replay the orbit or the straight flight from
 * those values and never test for hits. createOrbiting must fill the owner, target and synced
 * fields before the blade is added to a level. The server discards the blade when its owner is
 * gone, dead or dissolving, after a hit, below Y 127, or 56 ticks after release.
 */
package net.pelmetra.myriadcalamity.entity;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.pelmetra.myriadcalamity.MyriadCalamity;

public final class SakuraFeatherBlade extends Entity {
    /**
     * Synced game time at creation, so server and client compute the same effectAge from the
     * shared clock.
     */
    private static final EntityDataAccessor<Long> DATA_SPAWN_TIME = SynchedEntityData.defineId(SakuraFeatherBlade.class, EntityDataSerializers.LONG);
    /**
     * A value of -1 means the blade is still orbiting; isLaunched and flightAge test its sign.
     */
    private static final EntityDataAccessor<Long> DATA_LAUNCH_TIME = SynchedEntityData.defineId(SakuraFeatherBlade.class, EntityDataSerializers.LONG);
    /**
     * Wave, slot and waveSize are passed to DivineDragonMath for orbit offset, lateral offset and
     * release tick.
     */
    private static final EntityDataAccessor<Integer> DATA_WAVE = SynchedEntityData.defineId(SakuraFeatherBlade.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_SLOT = SynchedEntityData.defineId(SakuraFeatherBlade.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_WAVE_SIZE = SynchedEntityData.defineId(SakuraFeatherBlade.class, EntityDataSerializers.INT);
    /**
     * Network entity id, used for the client-side target lookup; -1 means no target. The server
     * resolves the target through targetUuid instead.
     */
    private static final EntityDataAccessor<Integer> DATA_TARGET_ID = SynchedEntityData.defineId(SakuraFeatherBlade.class, EntityDataSerializers.INT);
    /**
     * Orbit center, copied from the owner's position at creation and fixed from then on, even if
     * the owner moves.
     */
    private static final EntityDataAccessor<Float> DATA_CENTER_X = SynchedEntityData.defineId(SakuraFeatherBlade.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_CENTER_Y = SynchedEntityData.defineId(SakuraFeatherBlade.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_CENTER_Z = SynchedEntityData.defineId(SakuraFeatherBlade.class, EntityDataSerializers.FLOAT);
    /**
     * Aim point used whenever the live target cannot be resolved.
     */
    private static final EntityDataAccessor<Float> DATA_AIM_X = SynchedEntityData.defineId(SakuraFeatherBlade.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_AIM_Y = SynchedEntityData.defineId(SakuraFeatherBlade.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_AIM_Z = SynchedEntityData.defineId(SakuraFeatherBlade.class, EntityDataSerializers.FLOAT);
    /**
     * Per-tick launch velocity, written once by the server; clients add it to the position each
     * tick.
     */
    private static final EntityDataAccessor<Float> DATA_VEL_X = SynchedEntityData.defineId(SakuraFeatherBlade.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_VEL_Y = SynchedEntityData.defineId(SakuraFeatherBlade.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_VEL_Z = SynchedEntityData.defineId(SakuraFeatherBlade.class, EntityDataSerializers.FLOAT);

    /**
     * Length of the velocity vector, in blocks per tick.
     */
    public static final double LAUNCH_SPEED = 2.65;

    /**
     * Server-side only: not synced, but saved and restored.
     */
    private UUID ownerId;
    private UUID targetUuid;
    private float damage = 4.0F;
    /**
     * Server-side flag that makes the launch block in tick run only once; saved as "Released".
     */
    private boolean released;

    public SakuraFeatherBlade(EntityType<? extends SakuraFeatherBlade> type, Level level) {
        super(type, level);
        // With no physics, tick moves the blade only through setPos, without block collision.
        this.noPhysics = true;
    }

    /**
     * With a null target, the target id becomes -1 and the aim point is 18 below and 52 along +Z
     * from the owner. The spawn position is the orbit point at age 0, matching the client's first
     * frame.
     */
    public static SakuraFeatherBlade createOrbiting(
        Level level, DivineDragon owner, LivingEntity target, int wave, int slot, int waveSize, float damage
    ) {
        SakuraFeatherBlade f = new SakuraFeatherBlade(MyriadCalamity.SAKURA_FEATHER_BLADE.get(), level);
        f.ownerId = owner.getUUID();
        f.targetUuid = target != null ? target.getUUID() : null;
        f.damage = damage;
        f.entityData.set(DATA_SPAWN_TIME, level.getGameTime());
        f.entityData.set(DATA_LAUNCH_TIME, -1L);
        f.entityData.set(DATA_WAVE, wave);
        f.entityData.set(DATA_SLOT, slot);
        // Clamped so the math helpers never receive a wave size below 1.
        f.entityData.set(DATA_WAVE_SIZE, Math.max(1, waveSize));
        f.entityData.set(DATA_TARGET_ID, target != null ? target.getId() : -1);
        f.entityData.set(DATA_CENTER_X, (float) owner.getX());
        f.entityData.set(DATA_CENTER_Y, (float) owner.getY());
        f.entityData.set(DATA_CENTER_Z, (float) owner.getZ());
        Vec3 initialAim = target != null
            ? target.position().add(0.0, target.getBbHeight() * 0.5, 0.0)
            : owner.position().add(0.0, -18.0, 52.0);
        f.setInitialAimPoint(initialAim);
        Vec3 spawnPos = f.orbitPosition(0.0F);
        f.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
        return f;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // These defaults hold only for a blade built through the constructor alone, such as one
        // loaded from a save.
        builder.define(DATA_SPAWN_TIME, 0L);
        builder.define(DATA_LAUNCH_TIME, -1L);
        builder.define(DATA_WAVE, 0);
        builder.define(DATA_SLOT, 0);
        builder.define(DATA_WAVE_SIZE, 12);
        builder.define(DATA_TARGET_ID, -1);
        builder.define(DATA_CENTER_X, 0.5F);
        builder.define(DATA_CENTER_Y, 150.0F);
        builder.define(DATA_CENTER_Z, 0.5F);
        builder.define(DATA_AIM_X, 0.5F);
        builder.define(DATA_AIM_Y, 130.0F);
        builder.define(DATA_AIM_Z, 55.0F);
        builder.define(DATA_VEL_X, 0.0F);
        builder.define(DATA_VEL_Y, -0.5F);
        builder.define(DATA_VEL_Z, 2.0F);
    }

    private void setInitialAimPoint(Vec3 point) {
        entityData.set(DATA_AIM_X, (float) point.x);
        entityData.set(DATA_AIM_Y, (float) point.y);
        entityData.set(DATA_AIM_Z, (float) point.z);
    }

    private Vec3 initialAimPoint() {
        return new Vec3(
            entityData.get(DATA_AIM_X),
            entityData.get(DATA_AIM_Y),
            entityData.get(DATA_AIM_Z)
        );
    }

    public Vec3 syncedVelocity() {
        return new Vec3(
            entityData.get(DATA_VEL_X),
            entityData.get(DATA_VEL_Y),
            entityData.get(DATA_VEL_Z)
        );
    }

    public int wave() {
        return entityData.get(DATA_WAVE);
    }

    public int slot() {
        return entityData.get(DATA_SLOT);
    }

    public int waveSize() {
        return Math.max(1, entityData.get(DATA_WAVE_SIZE));
    }

    public int releaseTick() {
        return DivineDragonMath.featherWaveReleaseTick(wave());
    }

    /**
     * Ticks since spawn plus the partial tick, floored at 0. For example, spawn 1000, now 1010 and
     * partial 0.5 give 10.5.
     */
    public float effectAge(float partial) {
        return Math.max(0.0F, level().getGameTime() - entityData.get(DATA_SPAWN_TIME) + partial);
    }

    public boolean isLaunched() {
        return entityData.get(DATA_LAUNCH_TIME) >= 0L;
    }

    /**
     * Returns -1 before launch; afterwards, ticks since launch time plus the partial tick.
     */
    public float flightAge(float partial) {
        long lt = entityData.get(DATA_LAUNCH_TIME);
        if (lt < 0L) {
            return -1.0F;
        }
        return Math.max(0.0F, level().getGameTime() - lt + partial);
    }

    /**
     * The helper's array is read as x, y, z offsets from the synced center.
     */
    public Vec3 orbitPosition(float age) {
        double[] off = DivineDragonMath.featherOrbitOffset(age, wave(), slot(), waveSize());
        return new Vec3(
            entityData.get(DATA_CENTER_X) + off[0],
            entityData.get(DATA_CENTER_Y) + off[1],
            entityData.get(DATA_CENTER_Z) + off[2]
        );
    }

    /**
     * Client-usable target point, 0.55 of the target's height up, found through the synced entity
     * id. Falls back to the stored aim point if the target is absent or dead.
     */
    private Vec3 liveTargetPoint() {
        int tid = entityData.get(DATA_TARGET_ID);
        if (tid >= 0) {
            Entity e = level().getEntity(tid);
            if (e instanceof LivingEntity living && living.isAlive()) {
                return living.position().add(0.0, living.getBbHeight() * 0.55, 0.0);
            }
        }
        return initialAimPoint();
    }

    /**
     * Shifts the target sideways, perpendicular to the horizontal line from the orbit center to
     * the target, by this slot's lateral offset. Example: center (0,0), target z=10, offset 2
     * gives dx=0, dz=10, len=10, so the target shifts by (-2,0,0).
     */
    private Vec3 formationAim(Vec3 target) {
        double offset = DivineDragonMath.featherLateralOffset(slot(), waveSize());
        if (offset == 0.0) {
            return target;
        }
        double dx = target.x - entityData.get(DATA_CENTER_X);
        double dz = target.z - entityData.get(DATA_CENTER_Z);
        double len = Math.hypot(dx, dz);
        // A target straight above or below the center has no horizontal direction, so the shift
        // falls back to +X.
        if (len < 1.0E-6) {
            return target.add(offset, 0.0, 0.0);
        }
        return target.add(-dz / len * offset, 0.0, dx / len * offset);
    }

    /**
     * Once launched, returns the synced velocity direction. While orbiting, returns the orbit
     * tangent, estimated from a point 0.2 ticks ahead, turned toward the aim point during the six
     * ticks before release.
     */
    public Vec3 heading(float partial) {
        if (isLaunched()) {
            Vec3 v = syncedVelocity();
            return v.lengthSqr() > 1.0E-6 ? v.normalize() : new Vec3(0.0, -0.3, 1.0).normalize();
        }
        float age = effectAge(partial);
        Vec3 current = orbitPosition(age);
        Vec3 ahead = orbitPosition(age + 0.2F);
        Vec3 tangent = ahead.subtract(current);
        if (tangent.lengthSqr() < 1.0E-6) {
            tangent = new Vec3(1.0, 0.0, 0.0);
        } else {
            tangent = tangent.normalize();
        }
        // Ramps from 0 to 1 over the six ticks before release. Example: releaseTick 40 and age 37
        // give (37-34)/6 = 0.5.
        double align = Mth.clamp((age - (releaseTick() - 6.0)) / 6.0, 0.0, 1.0);
        if (align <= 0.001) {
            return tangent;
        }
        Vec3 aimTarget = formationAim(liveTargetPoint());
        Vec3 toAim = aimTarget.subtract(current);
        if (toAim.lengthSqr() < 1.0E-6) {
            return tangent;
        }
        toAim = toAim.normalize();
        // Smoothstep easing: 0.5 maps to 0.25 × (3 − 1) = 0.5, and the ends ease in and out.
        double smooth = align * align * (3.0 - 2.0 * align);
        Vec3 blended = tangent.scale(1.0 - smooth).add(toAim.scale(smooth));
        // Tangent and aim pointing in opposite directions can cancel at the midpoint, so the aim
        // direction is returned instead.
        return blended.lengthSqr() > 1.0E-6 ? blended.normalize() : toAim;
    }

    @Override
    public void tick() {
        super.tick();
        float age = effectAge(0.0F);
        int relT = releaseTick();

        // Clients only move the blade and spawn particles; damage and discarding happen on the
        // server.
        if (level().isClientSide()) {
            if (!isLaunched()) {
                // Age is capped at the release tick, so the client holds at the launch point until
                // the synced launch time arrives instead of orbiting past it.
                Vec3 orb = orbitPosition(Math.min(age, relT));
                setDeltaMovement(orb.subtract(position()));
                setPos(orb.x, orb.y, orb.z);
            } else {
                Vec3 vel = syncedVelocity();
                setDeltaMovement(vel);
                setPos(getX() + vel.x, getY() + vel.y, getZ() + vel.z);
                // Trail every other tick, drifting against the flight direction; the particle type
                // alternates with slot parity.
                if (tickCount % 2 == 0) {
                    level().addParticle(
                        slot() % 2 == 0 ? ParticleTypes.CHERRY_LEAVES : ParticleTypes.END_ROD,
                        getX(), getY(), getZ(), -vel.x * 0.05, 0.01, -vel.z * 0.05
                    );
                }
            }
            return;
        }

        ServerLevel sl = (ServerLevel) level();
        LivingEntity owner = resolveOwner(sl);
        if (owner == null || !owner.isAlive() || owner instanceof DivineDragon d && d.isDissolving()) {
            discard();
            return;
        }

        // Age is a whole number here because the partial tick is 0, so this cast only drops a zero
        // fraction.
        if ((int) age < relT) {
            Vec3 orb = orbitPosition(age);
            setDeltaMovement(Vec3.ZERO);
            setPos(orb.x, orb.y, orb.z);
            return;
        }

        if (!released) {
            released = true;
            // Snaps to the exact release point, which the client also holds, so both sides start
            // the straight flight from the same origin.
            Vec3 launchOrigin = orbitPosition(relT);
            setPos(launchOrigin.x, launchOrigin.y, launchOrigin.z);
            // The server aims through the target UUID, skipping spectators, plus the same
            // formation offset used by heading.
            Vec3 aim = formationAim(resolveServerTargetPoint(sl));
            Vec3 dir = aim.subtract(launchOrigin);
            // Only slot 0 plays sounds, so each wave is heard once; the pitch rises with the wave
            // number.
            if (slot() == 0) {
                sl.playSound(null, owner.getX(), owner.getY() + 24.0, owner.getZ(),
                    SoundEvents.TRIDENT_RETURN, SoundSource.HOSTILE, 5.2F, 1.35F + wave() * 0.12F);
            }
            // A zero-length direction would normalize to NaN, so a fixed forward-and-down
            // direction is used instead.
            if (dir.lengthSqr() < 1.0E-6) {
                dir = new Vec3(0.0, -0.35, 1.0);
            }
            Vec3 vel = dir.normalize().scale(LAUNCH_SPEED);
            entityData.set(DATA_VEL_X, (float) vel.x);
            entityData.set(DATA_VEL_Y, (float) vel.y);
            entityData.set(DATA_VEL_Z, (float) vel.z);
            entityData.set(DATA_LAUNCH_TIME, level().getGameTime());
            setDeltaMovement(vel);
            if (slot() == 0) {
                sl.playSound(null, launchOrigin.x, launchOrigin.y, launchOrigin.z,
                    SoundEvents.TRIDENT_THROW, SoundSource.HOSTILE, 3.8F, 1.48F + wave() * 0.08F);
                sl.playSound(null, launchOrigin.x, launchOrigin.y, launchOrigin.z,
                    MyriadCalamity.DIVINE_DRAGON_WIND_SLASH.get(), SoundSource.HOSTILE, 2.2F, 1.32F);
            }
        }

        // This step also runs on the launch tick, so the first move happens in the same tick as
        // the release.
        Vec3 vel = syncedVelocity();
        Vec3 prev = position();
        Vec3 next = prev.add(vel);
        setDeltaMovement(vel);
        setPos(next.x, next.y, next.z);

        // The blade keeps flying only while nothing is hit, it stays at Y 127 or above, and its
        // age is under release tick + 56.
        if (!checkSegmentHit(sl, owner, prev, next) && getY() >= 127.0 && age < relT + 56) {
            // still in flight
        } else {
            discard();
        }
    }

    private Vec3 resolveServerTargetPoint(ServerLevel sl) {
        if (targetUuid != null) {
            Entity t = sl.getEntity(targetUuid);
            if (t instanceof LivingEntity living && living.isAlive() && !living.isSpectator()) {
                return living.position().add(0.0, living.getBbHeight() * 0.55, 0.0);
            }
        }
        return initialAimPoint();
    }

    /**
     * The sweep box, inflated by 1.25, gathers candidates cheaply. Each candidate is then tested
     * exactly: the prev-to-next segment must clip its box grown by 0.7, or next must lie inside
     * it. Returns true at the first candidate that passes, even if the damage was refused, so the
     * blade is discarded either way.
     */
    private boolean checkSegmentHit(ServerLevel sl, LivingEntity owner, Vec3 prev, Vec3 next) {
        AABB sweep = new AABB(prev, next).inflate(1.25);
        for (LivingEntity target : sl.getEntitiesOfClass(LivingEntity.class, sweep)) {
            // Skips the dragon, its parts and the owner, so a blade never hits its own side.
            if (!target.isAlive() || target.isSpectator() || DivineDragon.isDragonOrPart(target)) {
                continue;
            }
            if (ownerId != null && ownerId.equals(target.getUUID())) {
                continue;
            }
            if (target.getBoundingBox().inflate(0.7).clip(prev, next).isPresent()
                || target.getBoundingBox().inflate(0.7).contains(next)) {
                boolean hurt = target.hurtOrSimulate(
                    owner != null ? damageSources().mobProjectile(this, owner) : damageSources().magic(),
                    damage
                );
                if (hurt) {
                    Vec3 dir = syncedVelocity().normalize();
                    target.push(dir.x * 0.32, 0.12, dir.z * 0.32);
                    // Marks the target's velocity as changed, so the knockback reaches the client.
                    target.hurtMarked = true;
                    sl.sendParticles(ParticleTypes.CHERRY_LEAVES, target.getX(), target.getY() + 1.0,
                        target.getZ(), 6, 0.35, 0.35, 0.35, 0.08);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null if the owner id is unset, the owner is not loaded, or it is not a living
     * entity; tick treats each case as a lost owner.
     */
    private LivingEntity resolveOwner(ServerLevel level) {
        if (ownerId == null) {
            return null;
        }
        Entity e = level.getEntity(ownerId);
        return e instanceof LivingEntity living ? living : null;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Refusing all damage keeps the blade from being destroyed by attacks.
        return false;
    }

    public AABB combatRenderBounds() {
        // Inflated by 18 blocks on each side, so rendering is not culled while the blade's visuals
        // extend past its small hitbox.
        return getBoundingBox().inflate(18.0);
    }

    public boolean shouldRenderAtSqrDistance(double distance) {
        // Renders out to 280 blocks.
        return distance < 280.0 * 280.0;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput tag) {
        ownerId = tag.read("Owner", UUIDUtil.CODEC).orElse(null);
        targetUuid = tag.read("Target", UUIDUtil.CODEC).orElse(null);
        // A missing "Damage" key restores the blade with 0 damage.
        damage = tag.getFloatOr("Damage", 0.0F);
        released = tag.getBooleanOr("Released", false);
        // Blades that were still orbiting when saved are not restored
        if (!released) {
            discard();
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput tag) {
        // Saves only the server-side fields; the synced orbit and flight values are not written.
        if (ownerId != null) {
            tag.store("Owner", UUIDUtil.CODEC, ownerId);
        }
        if (targetUuid != null) {
            tag.store("Target", UUIDUtil.CODEC, targetUuid);
        }
        tag.putFloat("Damage", damage);
        tag.putBoolean("Released", released);
    }
}

/*
 * Runs an expanding damage ring centred on a floor point. A factory fills synced radius, speed,
 * height, lifetime and start-time values, and both sides derive the current radius from elapsed
 * game time, so client particles and server hit tests agree. Each server tick tests living
 * entities in a box around the ring against DivineDragonMath.ringWaveHits and damages and knocks
 * back each qualifying target once. It removes the wave when its tick counter reaches the
 * lifetime. Owner, damage, counter and shape values are saved and restored, with the start time
 * rebuilt from the saved age.
 */
package net.pelmetra.myriadcalamity.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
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

public final class SakuraRingWave extends Entity {
    /**
     * Shape and timing live in synced data so the client can compute the same radius; the defaults
     * in defineSynchedData apply until create or a load overwrites them.
     */
    private static final EntityDataAccessor<Float> DATA_START_RADIUS = SynchedEntityData.defineId(SakuraRingWave.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_SPEED = SynchedEntityData.defineId(SakuraRingWave.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_HEIGHT = SynchedEntityData.defineId(SakuraRingWave.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> DATA_MAX_AGE = SynchedEntityData.defineId(SakuraRingWave.class, EntityDataSerializers.INT);
    /**
     * Game time when the wave began; zero means unset, which makes age fall back to the local tick
     * counter.
     */
    private static final EntityDataAccessor<Long> DATA_START_TIME = SynchedEntityData.defineId(SakuraRingWave.class, EntityDataSerializers.LONG);

    private UUID ownerId;
    private float damage = 10.5F;
    /**
     * Counts ticks on each side independently; the server uses it for expiry and saving.
     */
    private int ageTicks;
    /**
     * UUIDs already struck by this wave, so a target takes damage at most once per wave; held only
     * in memory and not written to the save tag.
     */
    private final Set<UUID> hitEntities = new HashSet<>();

    public SakuraRingWave(EntityType<? extends SakuraRingWave> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /**
     * Factory for a wave whose start time is the level's current game time, so its age begins at
     * zero; the returned entity is not yet added to the level.
     */
    public static SakuraRingWave create(Level level, DivineDragon owner, double cx, double floorY, double cz, float startRadius, float speedPerTick, float height, float damage, int maxAge) {
        SakuraRingWave wave = new SakuraRingWave(MyriadCalamity.SAKURA_RING_WAVE.get(), level);
        wave.ownerId = owner.getUUID();
        wave.damage = damage;
        wave.setPos(cx, floorY, cz);
        wave.entityData.set(DATA_START_RADIUS, startRadius);
        wave.entityData.set(DATA_SPEED, speedPerTick);
        wave.entityData.set(DATA_HEIGHT, height);
        wave.entityData.set(DATA_MAX_AGE, maxAge);
        wave.entityData.set(DATA_START_TIME, level.getGameTime());
        return wave;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_START_RADIUS, 22.0F);
        builder.define(DATA_SPEED, 1.55F);
        builder.define(DATA_HEIGHT, 0.85F);
        builder.define(DATA_MAX_AGE, 46);
        builder.define(DATA_START_TIME, 0L);
    }

    /**
     * Ticks elapsed plus the partial tick, read from game time when a start time is set so both
     * sides agree, and clamped at zero if the start lies ahead of the level clock. Example: start
     * 1000, game time 1012, partial 0.5 gives 12.5.
     */
    public float age(float partial) {
        long start = entityData.get(DATA_START_TIME);
        if (start <= 0L) {
            return ageTicks + partial;
        }
        return Math.max(0.0F, (float) (level().getGameTime() - start) + partial);
    }

    /**
     * Grows linearly from the start radius: with the defaults 22 and 1.55, at age 10 the radius is
     * 22 + 10 × 1.55 = 37.5.
     */
    public float currentRadius(float partial) {
        return entityData.get(DATA_START_RADIUS) + age(partial) * entityData.get(DATA_SPEED);
    }

    public float ringHeight() {
        return entityData.get(DATA_HEIGHT);
    }

    public int maxAge() {
        return entityData.get(DATA_MAX_AGE);
    }

    /**
     * Fraction of lifetime used, capped at 1; the divisor is at least 1, so a max age of zero
     * cannot divide by zero. Example: age 23 of 46 gives 0.5.
     */
    public float lifeProgress(float partial) {
        return Math.min(1.0F, age(partial) / Math.max(1, maxAge()));
    }

    @Override
    public void tick() {
        super.tick();
        // Incremented before the side split, so the client and server counters both advance.
        ageTicks++;
        if (level().isClientSide()) {
            // Ten particles per tick go at random angles on the current ring, alternating cherry
            // leaves and glow. Each is placed up to the ring height above the floor and drifts
            // outward.
            float r = currentRadius(0.0F);
            for (int i = 0; i < 10; i++) {
                double a = random.nextDouble() * Math.PI * 2.0;
                level().addParticle(
                    i % 2 == 0 ? ParticleTypes.CHERRY_LEAVES : ParticleTypes.GLOW,
                    getX() + Math.cos(a) * r,
                    getY() + 0.3 + random.nextDouble() * ringHeight(),
                    getZ() + Math.sin(a) * r,
                    Math.cos(a) * 0.14,
                    0.05,
                    Math.sin(a) * 0.14
                );
            }
            return;
        }

        // Hits are checked before expiry, so the final tick still deals damage.
        checkHits();
        if (ageTicks >= maxAge()) {
            discard();
        }
    }

    private void checkHits() {
        if (level() instanceof ServerLevel sl) {
            double r = currentRadius(0.0F);
            // Half the band width is 0.85 of the per-tick growth but never under 1.25; the default
            // speed 1.55 gives 1.3175.
            double halfThick = Math.max(1.25, entityData.get(DATA_SPEED) * 0.85);
            // The search box adds 3 more blocks around the band; the exact ringWaveHits test below
            // decides the hit.
            double reach = r + halfThick + 3.0;
            AABB search = new AABB(getX() - reach, getY() - 1.5, getZ() - reach, getX() + reach, getY() + ringHeight() + 3.0, getZ() + reach);
            // Resolved once per tick; if the owner is not loaded or not living, damage falls back
            // to a magic source.
            LivingEntity owner = resolveOwner(sl);
            for (LivingEntity target : sl.getEntitiesOfClass(LivingEntity.class, search)) {
                if (!target.isAlive() || target.isSpectator() || DivineDragon.isDragonOrPart(target)) {
                    continue;
                }
                if (ownerId != null && ownerId.equals(target.getUUID())) {
                    continue;
                }
                if (hitEntities.contains(target.getUUID())) {
                    continue;
                }
                if (!DivineDragonMath.ringWaveHits(
                    getX(), getZ(), getY(), r, halfThick, ringHeight(),
                    target.getX(), target.getY(), target.getZ(), target.getBbWidth() * 0.5, target.getBbHeight()
                )) {
                    continue;
                }

                // Recorded before damage is applied, so a target whose hurt call fails is still
                // not tried again by this wave.
                hitEntities.add(target.getUUID());
                boolean hurt = target.hurtOrSimulate(
                    owner != null ? damageSources().mobAttack(owner) : damageSources().magic(),
                    damage
                );
                if (hurt) {
                    // Knockback is horizontal, away from the centre, 0.72 per unit of direction
                    // plus 0.34 upward. A target exactly at the centre is pushed along +Z instead
                    // of normalizing a zero vector.
                    Vec3 away = new Vec3(target.getX() - getX(), 0.0, target.getZ() - getZ());
                    Vec3 n = away.lengthSqr() > 0.0001 ? away.normalize() : new Vec3(0.0, 0.0, 1.0);
                    target.push(n.x * 0.72, 0.34, n.z * 0.72);
                    // Marks the velocity change so it is sent to clients.
                    target.hurtMarked = true;
                    // No player is excluded, so the sound at the target reaches every nearby
                    // player.
                    sl.playSound(null, target.getX(), target.getY(), target.getZ(), MyriadCalamity.DIVINE_DRAGON_WIND_SLASH.get(), SoundSource.HOSTILE, 1.30F, 1.08F);
                }
            }
        }
    }

    /**
     * Looks the owner up by UUID in this server level; returns null when no owner was set, the
     * entity is not loaded, or it is not a LivingEntity.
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
        // Rejects all incoming damage, so attacks cannot destroy the wave.
        return false;
    }

    public AABB combatRenderBounds() {
        // Box spanning the current ring plus 6 blocks sideways, from 2 below to 8 above the floor.
        double r = currentRadius(0.0F) + 6.0;
        return new AABB(getX() - r, getY() - 2.0, getZ() - r, getX() + r, getY() + 8.0, getZ() + r);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // The argument is a squared distance, so this renders within 260 blocks.
        return distance < 260.0 * 260.0;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput tag) {
        this.ownerId = tag.read("Owner", UUIDUtil.CODEC).orElse(null);
        // Missing keys read as zero, so a tag without Damage yields a wave that deals zero damage.
        this.damage = tag.getFloatOr("Damage", 0);
        this.ageTicks = tag.getIntOr("Age", 0);
        entityData.set(DATA_START_RADIUS, tag.getFloatOr("StartRadius", 0));
        entityData.set(DATA_SPEED, tag.getFloatOr("Speed", 0));
        entityData.set(DATA_HEIGHT, tag.getFloatOr("Height", 0));
        entityData.set(DATA_MAX_AGE, tag.getIntOr("MaxAge", 0));
        // The start time is rebuilt from the saved age so age() resumes where it stopped; if this
        // comes out zero or negative, age() uses the restored counter instead.
        entityData.set(DATA_START_TIME, level().getGameTime() - this.ageTicks);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput tag) {
        if (ownerId != null) {
            tag.store("Owner", UUIDUtil.CODEC, ownerId);
        }
        tag.putFloat("Damage", damage);
        tag.putInt("Age", ageTicks);
        tag.putFloat("StartRadius", entityData.get(DATA_START_RADIUS));
        tag.putFloat("Speed", entityData.get(DATA_SPEED));
        tag.putFloat("Height", ringHeight());
        tag.putInt("MaxAge", maxAge());
    }
}

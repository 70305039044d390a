/*
 * Flies a broad, thin slash along a fixed velocity. On the server it damages each living entity it
 * passes through once; on the client it scatters trail particles. The create methods fill in the
 * owner, the damage and the shape values held in synced data, which tick, the particle code, the
 * hit test and the save methods all read back. Each tick moves the blade first, optionally easing
 * its height from a start Y to a target Y during a glide window. It then tests the segment just
 * travelled for hits, and the server removes it once its age reaches the stored maximum.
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

public final class SakuraWindBlade extends Entity {
    /**
     * Only MODE_CROSS changes the hit test here, by enabling the tilt. MODE_SWEEP and
     * MODE_VERTICAL only change the particle count, and every other mode gets the smallest count.
     */
    public static final int MODE_SWEEP = 0;
    public static final int MODE_VERTICAL = 1;
    public static final int MODE_FAN = 2;
    public static final int MODE_CROSS = 3;
    public static final int MODE_HIGH_ARC = 4;
    /**
     * Velocity is multiplied by this factor while lifetime and glide ticks are divided by it, so a
     * blade covers roughly the requested distance in fewer ticks.
     */
    private static final double FLIGHT_SPEED_MULTIPLIER = 1.9;

    /**
     * Shape, timing and glide values live in synced entity data so the client runs the glide and
     * particle code with the server's values.
     */
    private static final EntityDataAccessor<Integer> DATA_MODE =
            SynchedEntityData.defineId(SakuraWindBlade.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DATA_WIDTH =
            SynchedEntityData.defineId(SakuraWindBlade.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_HEIGHT =
            SynchedEntityData.defineId(SakuraWindBlade.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_TILT =
            SynchedEntityData.defineId(SakuraWindBlade.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> DATA_MAX_AGE =
            SynchedEntityData.defineId(SakuraWindBlade.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DATA_START_Y =
            SynchedEntityData.defineId(SakuraWindBlade.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_TARGET_Y =
            SynchedEntityData.defineId(SakuraWindBlade.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> DATA_GLIDE_TICKS =
            SynchedEntityData.defineId(SakuraWindBlade.class, EntityDataSerializers.INT);

    /**
     * The owner is held by UUID and looked up again on each hit check. It is excluded from hits
     * and credited in the damage source.
     */
    private UUID ownerId;
    private float damage = 12.0F;
    /**
     * Counted separately on each side, starting from zero. It drives the glide, lifeProgress and
     * the server-side removal.
     */
    private int ageTicks;
    /**
     * Records targets actually hurt, so a sweep lasting many ticks damages each one at most once.
     */
    private final Set<UUID> hitEntities = new HashSet<>();

    public SakuraWindBlade(EntityType<? extends SakuraWindBlade> type, Level level) {
        super(type, level);
        // noPhysics lets tick set the position directly each tick, passing straight through
        // blocks.
        this.noPhysics = true;
    }

    /**
     * Creates a blade without a glide: targetY equals the spawn Y and glideTicks is 0, so tick
     * takes the plain velocity path every tick.
     */
    public static SakuraWindBlade create(Level level, DivineDragon owner, int mode, Vec3 pos, Vec3 velocity,
                                         float width, float height, float tiltDeg, float damage, int maxAge) {
        return create(level, owner, mode, pos, velocity, width, height, tiltDeg, damage, maxAge, pos.y, 0);
    }

    public static SakuraWindBlade create(Level level, DivineDragon owner, int mode, Vec3 pos, Vec3 velocity,
                                         float width, float height, float tiltDeg, float damage,
                                         int maxAge, double targetY, int glideTicks) {
        SakuraWindBlade blade = new SakuraWindBlade(MyriadCalamity.SAKURA_WIND_BLADE.get(), level);
        blade.ownerId = owner.getUUID();
        blade.damage = damage;
        blade.setPos(pos.x, pos.y, pos.z);
        blade.setDeltaMovement(velocity.scale(FLIGHT_SPEED_MULTIPLIER));
        blade.entityData.set(DATA_MODE, mode);
        blade.entityData.set(DATA_WIDTH, width);
        blade.entityData.set(DATA_HEIGHT, height);
        blade.entityData.set(DATA_TILT, tiltDeg);
        // Example: a requested maxAge of 58 becomes ceil(58 / 1.9) = 31 ticks. At 1.9 times the
        // speed, 31 ticks cover about 58.9 ticks' worth of the original velocity.
        blade.entityData.set(DATA_MAX_AGE, (int) Math.ceil(maxAge / FLIGHT_SPEED_MULTIPLIER));
        blade.entityData.set(DATA_START_Y, (float) pos.y);
        blade.entityData.set(DATA_TARGET_Y, (float) targetY);
        // Clamped at zero so a negative glide count simply disables gliding.
        blade.entityData.set(DATA_GLIDE_TICKS, Math.max(0, (int) Math.ceil(glideTicks / FLIGHT_SPEED_MULTIPLIER)));
        // Yaw in degrees from the horizontal direction: velocity (0, 0, 1) gives 0 and (1, 0, 0)
        // gives -90. Setting yRotO as well keeps the first frame from interpolating from another
        // angle.
        float yaw = (float) (Math.atan2(-velocity.x, velocity.z) * (180.0 / Math.PI));
        blade.setYRot(yaw);
        blade.yRotO = yaw;
        return blade;
    }

    /**
     * These defaults apply only to a blade spawned without create or saved data; create overwrites
     * all eight.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_MODE, MODE_SWEEP);
        builder.define(DATA_WIDTH, 32.0F);
        builder.define(DATA_HEIGHT, 0.84F);
        builder.define(DATA_TILT, 0.0F);
        builder.define(DATA_MAX_AGE, 58);
        builder.define(DATA_START_Y, 130.0F);
        builder.define(DATA_TARGET_Y, 130.0F);
        builder.define(DATA_GLIDE_TICKS, 0);
    }

    public int mode() {
        return this.entityData.get(DATA_MODE);
    }

    public float bladeWidth() {
        return this.entityData.get(DATA_WIDTH);
    }

    public float bladeHeight() {
        return this.entityData.get(DATA_HEIGHT);
    }

    public float tiltDegrees() {
        return this.entityData.get(DATA_TILT);
    }

    public int maxAge() {
        return this.entityData.get(DATA_MAX_AGE);
    }

    /**
     * Fraction of life used, capped at 1. Example: age 15, partial 0.5 and maxAge 31 give 15.5 /
     * 31 = 0.5. Math.max(1, ...) avoids dividing by zero when maxAge is 0.
     */
    public float lifeProgress(float partial) {
        return Math.min(1.0F, (this.ageTicks + partial) / Math.max(1, maxAge()));
    }

    @Override
    public void tick() {
        super.tick();
        this.ageTicks++;

        Vec3 vel = getDeltaMovement();
        double nextY;
        int glide = this.entityData.get(DATA_GLIDE_TICKS);
        // During the glide, Y follows an ease-out curve from start to target and vel.y is ignored.
        // Example: glide 10 and age 5 give u = 0.5 and ease = 0.75, three quarters of the way. At
        // age equal to glide, ease is 1 and Y lands exactly on the target.
        if (glide > 0 && this.ageTicks <= glide) {
            float u = (float) this.ageTicks / (float) glide;
            float ease = 1.0F - (1.0F - u) * (1.0F - u);
            nextY = Mth.lerp(ease, this.entityData.get(DATA_START_Y), this.entityData.get(DATA_TARGET_Y));
        } else {
            nextY = getY() + vel.y;
        }
        // The position before the move is kept so checkHits can test the whole segment travelled
        // this tick.
        Vec3 previous = position();
        setPos(getX() + vel.x, nextY, getZ() + vel.z);

        if (level().isClientSide()) {
            spawnTrailParticles(vel);
        } else {
            checkHits(previous, vel);
            // Removal comes after the hit check, so the final tick still deals damage.
            if (this.ageTicks >= maxAge()) {
                discard();
            }
        }
    }

    private void spawnTrailParticles(Vec3 vel) {
        double len = Math.hypot(vel.x, vel.z);
        // Without horizontal motion the lateral direction is undefined, so no particles spawn.
        if (len < 1.0E-4) {
            return;
        }
        // 水平面内垂直于飞行方向的横向单位向量
        double rx = -vel.z / len;
        double rz = vel.x / len;
        float w = bladeWidth();
        float h = bladeHeight();
        // Seven particles for sweep, six for vertical and three otherwise. Each is placed randomly
        // within 90% of the width along the lateral axis and 85% of the height.
        int count = mode() == MODE_SWEEP ? 7 : (mode() == MODE_VERTICAL ? 6 : 3);
        for (int i = 0; i < count; i++) {
            double lat = (this.random.nextDouble() - 0.5) * w * 0.9;
            double vert = (this.random.nextDouble() - 0.5) * h * 0.85;
            double px = getX() + rx * lat;
            double py = getY() + vert;
            double pz = getZ() + rz * lat;
            // Every third particle (i = 0, 3, 6) is cherry leaves and the rest glow. They drift
            // backward at 8% of the blade velocity with a small random upward speed.
            level().addParticle(i % 3 == 0 ? ParticleTypes.CHERRY_LEAVES : ParticleTypes.GLOW,
                    px, py, pz, -vel.x * 0.08, 0.03 + this.random.nextDouble() * 0.05, -vel.z * 0.08);
        }
    }

    private void checkHits(Vec3 previous, Vec3 vel) {
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        double halfW = bladeWidth() * 0.5;
        double halfH = bladeHeight() * 0.5;
        // Half-thickness along the flight direction, passed to the exact test.
        double halfD = 1.35;
        double reach = Math.max(halfW, halfH) + 3.0;       // 水平搜索半径
        double tilt = mode() == MODE_CROSS ? Math.toRadians(tiltDegrees()) : 0.0;
        // Vertical half-extent of the blade rectangle rotated by the tilt. With half-width 16 and
        // half-height 0.42, tilt 0 gives 0.42 and 90 degrees gives 16; modes other than cross use
        // tilt 0.
        double verticalReach = Math.abs(Math.sin(tilt)) * halfW + Math.abs(Math.cos(tilt)) * halfH;
        Vec3 end = position();
        // The inflated swept AABB is only a broad phase; the exact blade test follows per target.
        AABB search = new AABB(previous, end).inflate(reach, verticalReach + 2.0, reach);
        double horizontalTravelSq = vel.x * vel.x + vel.z * vel.z;
        // With no horizontal travel the projection below would divide by zero, so such a blade
        // never hits.
        if (horizontalTravelSq < 1.0E-12) return;
        LivingEntity owner = resolveOwner(serverLevel);
        for (LivingEntity target : serverLevel.getEntitiesOfClass(LivingEntity.class, search)) {
            if (!target.isAlive() || target.isSpectator() || ownerId != null && ownerId.equals(target.getUUID())) continue;
            // Entities for which DivineDragon.isDragonOrPart holds are never hit.
            if (DivineDragon.isDragonOrPart(target)) continue;
            if (hitEntities.contains(target.getUUID())) continue;
            // Projects the target's horizontal offset onto this tick's travel. Clamping t to 0..1
            // puts the tested blade centre at the nearest point of the segment, so a fast blade
            // cannot skip a target between ticks. For example, a target beside the midpoint gives
            // t = 0.5.
            double t = ((target.getX() - previous.x) * vel.x + (target.getZ() - previous.z) * vel.z)
                    / horizontalTravelSq;
            Vec3 center = previous.lerp(end, Mth.clamp(t, 0.0, 1.0));
            // Cross mode passes the tilt to the tilted test. Other modes use the upright test with
            // the same half extents and the target's half width and full height.
            boolean hit = mode() == MODE_CROSS
                    ? DivineDragonMath.tiltedWindBladeHits(
                    center.x, center.y, center.z, vel.x, vel.z,
                    halfW, halfH, halfD, tiltDegrees(),
                    target.getX(), target.getY(), target.getZ(),
                    target.getBbWidth() * 0.5, target.getBbHeight())
                    : DivineDragonMath.windBladeHits(
                    center.x, center.y, center.z, vel.x, vel.z,
                    halfW, halfH, halfD,
                    target.getX(), target.getY(), target.getZ(),
                    target.getBbWidth() * 0.5, target.getBbHeight());
            if (!hit) continue;
            // owner is null here when no UUID is recorded, or when the entity is not loaded or not
            // living.
            boolean hurt = target.hurtOrSimulate(damageSources().mobProjectile(this, owner), damage);
            // Only a successful hurt records the target, so a target whose damage was refused is
            // tested again on later ticks.
            if (hurt) {
                hitEntities.add(target.getUUID());
                Vec3 dir = new Vec3(vel.x, 0.0, vel.z).normalize();
                // Knockback is 0.65 along the horizontal flight direction plus 0.28 upward.
                // hurtMarked makes the server send the new velocity to clients.
                target.push(dir.x * 0.65, 0.28, dir.z * 0.65);
                target.hurtMarked = true;
                serverLevel.playSound(null, target.getX(), target.getY(), target.getZ(),
                        MyriadCalamity.DIVINE_DRAGON_WIND_SLASH.get(), SoundSource.HOSTILE, 1.4F, 1.05F);
            }
        }
    }

    private LivingEntity resolveOwner(ServerLevel level) {
        if (ownerId == null) {
            return null;
        }
        Entity e = level.getEntity(ownerId);
        return e instanceof LivingEntity living ? living : null;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    public AABB combatRenderBounds() {
        // Cube centred on the blade with half-side max(width, height) * 0.65 + 4; the default
        // width 32 gives 24.8.
        double r = Math.max(bladeWidth(), bladeHeight()) * 0.65 + 4.0;
        return new AABB(getX() - r, getY() - r, getZ() - r, getX() + r, getY() + r, getZ() + r);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // The argument is a squared distance, so the blade renders within 260 blocks.
        return distance < 260.0 * 260.0;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput tag) {
        // Missing keys fall back to zero, and a maxAge of 0 makes the server remove the blade on
        // its next tick. StartY and TargetY fall back to the current Y.
        this.ownerId = tag.read("Owner", UUIDUtil.CODEC).orElse(null);
        this.damage = tag.getFloatOr("Damage", 0.0F);
        this.ageTicks = tag.getIntOr("Age", 0);
        this.entityData.set(DATA_MODE, tag.getIntOr("Mode", MODE_SWEEP));
        this.entityData.set(DATA_WIDTH, tag.getFloatOr("Width", 0.0F));
        this.entityData.set(DATA_HEIGHT, tag.getFloatOr("Height", 0.0F));
        this.entityData.set(DATA_TILT, tag.getFloatOr("Tilt", 0.0F));
        this.entityData.set(DATA_MAX_AGE, tag.getIntOr("MaxAge", 0));
        this.entityData.set(DATA_START_Y, tag.getFloatOr("StartY", (float) getY()));
        this.entityData.set(DATA_TARGET_Y, tag.getFloatOr("TargetY", (float) getY()));
        this.entityData.set(DATA_GLIDE_TICKS, tag.getIntOr("GlideTicks", 0));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput tag) {
        // The owner is written only when known, since a missing key reads back as no owner.
        if (this.ownerId != null) {
            tag.store("Owner", UUIDUtil.CODEC, this.ownerId);
        }
        tag.putFloat("Damage", this.damage);
        tag.putInt("Age", this.ageTicks);
        tag.putInt("Mode", mode());
        tag.putFloat("Width", bladeWidth());
        tag.putFloat("Height", bladeHeight());
        tag.putFloat("Tilt", tiltDegrees());
        tag.putInt("MaxAge", maxAge());
        tag.putFloat("StartY", this.entityData.get(DATA_START_Y));
        tag.putFloat("TargetY", this.entityData.get(DATA_TARGET_Y));
        tag.putInt("GlideTicks", this.entityData.get(DATA_GLIDE_TICKS));
    }
}

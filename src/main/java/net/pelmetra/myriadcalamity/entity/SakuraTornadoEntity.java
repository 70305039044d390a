/*
 * Drives a tornado that circles a fixed centre, spinning particles on the client and applying wind
 * on the server. The factory derives the orbit radius from the spawn point's distance to the
 * centre. Each server tick advances a synced age, steps the orbit angle, recomputes a wobbling
 * radius and moves there. Between warm-up and wind-down margins, DivineDragonMath.tornadoEffect
 * sorts nearby living entities: those in the core are damaged and thrown on a per-target cooldown,
 * and those in the updraft are lifted. Orbit, damage and age values are saved and restored.
 */
package net.pelmetra.myriadcalamity.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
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

public final class SakuraTornadoEntity extends Entity {
    private static final EntityDataAccessor<Integer> DATA_MAX_AGE = SynchedEntityData.defineId(SakuraTornadoEntity.class, EntityDataSerializers.INT);
    /**
     * Age is synced because only the server advances it; clients read it through age(partial).
     */
    private static final EntityDataAccessor<Integer> DATA_AGE = SynchedEntityData.defineId(SakuraTornadoEntity.class, EntityDataSerializers.INT);

    private UUID ownerId;
    private double orbitCenterX = 0.5;
    private double orbitCenterZ = 0.5;
    private double orbitRadius = 58.0;
    /**
     * Radians; advanced by angularSpeed every server tick.
     */
    private double orbitAngle = 0.0;
    private double angularSpeed = 0.014;
    private float coreDamage = 7.0F;
    /**
     * Maps each target UUID to the age at which it may next take core damage; held only in memory.
     */
    private final Map<UUID, Integer> hitCooldowns = new HashMap<>();

    public SakuraTornadoEntity(EntityType<? extends SakuraTornadoEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /**
     * The orbit radius is the spawn point's distance from the centre; for example, a spawn 30
     * blocks along X and 40 along Z from the centre gives 50. The angle is taken as given, and
     * tick places the tornado from angle and radius, not from the spawn point.
     */
    public static SakuraTornadoEntity create(Level level, DivineDragon owner, double centerX, double centerZ, double floorY, double spawnX, double spawnZ, double orbitAngle, double angularSpeed, float coreDamage, int maxAge) {
        SakuraTornadoEntity t = new SakuraTornadoEntity(MyriadCalamity.SAKURA_TORNADO.get(), level);
        t.ownerId = owner.getUUID();
        t.orbitCenterX = centerX;
        t.orbitCenterZ = centerZ;
        t.orbitRadius = Math.hypot(spawnX - centerX, spawnZ - centerZ);
        t.orbitAngle = orbitAngle;
        t.angularSpeed = angularSpeed;
        t.coreDamage = coreDamage;
        t.setPos(spawnX, floorY, spawnZ);
        t.entityData.set(DATA_MAX_AGE, maxAge);
        t.entityData.set(DATA_AGE, 0);
        return t;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_MAX_AGE, 240);
        builder.define(DATA_AGE, 0);
    }

    public int maxAge() {
        return entityData.get(DATA_MAX_AGE);
    }

    public float age(float partial) {
        return entityData.get(DATA_AGE) + partial;
    }

    public float lifeProgress(float partial) {
        // Capped at 1, with a divisor of at least 1 so a max age of zero still works; for example,
        // age 120 of 240 gives 0.5.
        return Math.min(1.0F, age(partial) / Math.max(1, maxAge()));
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            spawnClientParticles();
            return;
        }

        // Only the server advances age; clients receive the synced value.
        int age = entityData.get(DATA_AGE) + 1;
        entityData.set(DATA_AGE, age);

        orbitAngle += angularSpeed;
        // The radius swings by up to 6.5 blocks on a sine with a period of about 140 ticks, then
        // is clamped to 44..78. Example: orbitRadius 50 at age 35 gives sin(1.575) ≈ 1, so about
        // 56.5; a loaded radius of 0 still clamps to 44.
        double wobbleR = Math.max(44.0, Math.min(78.0, orbitRadius + Math.sin(age * 0.045) * 6.5));
        double nx = orbitCenterX + Math.cos(orbitAngle) * wobbleR;
        double nz = orbitCenterZ + Math.sin(orbitAngle) * wobbleR;
        // Delta movement is set to the step just taken, while the position itself is placed
        // directly.
        setDeltaMovement(nx - getX(), 0.0, nz - getZ());
        setPos(nx, getY(), nz);

        // Wind acts only after 12 ticks and stops 10 ticks before expiry; with the default 240
        // that is ages 13 to 229.
        if (age > 12 && age < maxAge() - 10) {
            applyWindEffects(age);
        }
        if (age >= maxAge()) {
            discard();
        }
    }

    private void spawnClientParticles() {
        for (int i = 0; i < 4; i++) {
            // Four particles per tick trace a funnel whose radius grows from 3.6 at the floor to
            // 10.8 at the top. Their angles sit a quarter turn apart, rotate 0.26 rad per tick and
            // twist with height. Velocities are tangential plus an upward drift.
            double h = random.nextDouble() * DivineDragonMath.TORNADO_HEIGHT;
            double frac = h / DivineDragonMath.TORNADO_HEIGHT;
            double r = 3.6 + frac * 7.2;
            double a = tickCount * 0.26 + i * Math.PI * 2.0 / 4.0 + frac * 8.0;
            // Every third tick, the first particle is an end-rod spark instead of a leaf.
            boolean spark = i == 0 && tickCount % 3 == 0;
            level().addParticle(
                spark ? ParticleTypes.END_ROD : ParticleTypes.CHERRY_LEAVES,
                getX() + Math.cos(a) * r,
                getY() + h,
                getZ() + Math.sin(a) * r,
                -Math.sin(a) * 0.24,
                0.16,
                Math.cos(a) * 0.24
            );
        }
    }

    private void applyWindEffects(int age) {
        if (level() instanceof ServerLevel sl) {
            // The scan box reaches 11.7 blocks sideways, from 1.5 below the floor to 2 above the
            // tornado height; tornadoEffect then classifies each candidate.
            double rScan = 11.7;
            AABB zone = new AABB(getX() - rScan, getY() - 1.5, getZ() - rScan, getX() + rScan, getY() + DivineDragonMath.TORNADO_HEIGHT + 2.0, getZ() + rScan);
            LivingEntity owner = resolveOwner(sl);
            for (LivingEntity target : sl.getEntitiesOfClass(LivingEntity.class, zone)) {
                if (!target.isAlive() || target.isSpectator() || DivineDragon.isDragonOrPart(target)) {
                    continue;
                }
                if (ownerId != null && ownerId.equals(target.getUUID())) {
                    continue;
                }
                DivineDragonMath.TornadoEffect eff = DivineDragonMath.tornadoEffect(getX(), getZ(), getY(), target.getX(), target.getY(), target.getZ());
                // Core hits are gated by age: after a hit the next allowed age is 12 later, so a
                // target standing in the core takes damage at most every 12 ticks. An absent entry
                // reads as 0, allowing the first hit at once.
                if (eff.inCore()) {
                    int nextAllowed = hitCooldowns.getOrDefault(target.getUUID(), 0);
                    if (age >= nextAllowed) {
                        hitCooldowns.put(target.getUUID(), age + 12);
                        target.hurtOrSimulate(owner != null ? damageSources().mobAttack(owner) : damageSources().magic(), coreDamage);
                        // The push and velocity sync happen whether or not the hurt call
                        // succeeded.
                        target.push(eff.outX() * 0.95, 0.48, eff.outZ() * 0.95);
                        target.hurtMarked = true;
                    }
                } else if (eff.inUpdraft()) {
                    Vec3 vel = target.getDeltaMovement();
                    double maxAirY = getY() + 16.0;
                    // Below 16 blocks above the floor, a target's upward speed is raised to at
                    // least 0.60 per tick; above that it is held to at least 0.10 so it keeps
                    // floating. A faster existing upward speed is kept.
                    double vy = target.getY() < maxAirY ? Math.max(vel.y, 0.60) : Math.max(vel.y, 0.10);
                    target.setDeltaMovement(vel.x, vy, vel.z);
                    // Clears accumulated fall distance, so being lifted does not build up fall
                    // damage.
                    target.fallDistance = 0.0;
                    target.hurtMarked = true;
                }
            }
        }
    }

    /**
     * Returns null when no owner was set, the entity is not loaded, or it is not a LivingEntity.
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
        // Rejects all incoming damage, so attacks cannot remove the tornado.
        return false;
    }

    public AABB combatRenderBounds() {
        // Fixed box 16 blocks sideways, from 2 below the floor to 6 above the tornado height.
        return new AABB(getX() - 16.0, getY() - 2.0, getZ() - 16.0, getX() + 16.0, getY() + DivineDragonMath.TORNADO_HEIGHT + 6.0, getZ() + 16.0);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // The argument is a squared distance, so this renders within 260 blocks.
        return distance < 260.0 * 260.0;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput tag) {
        this.ownerId = tag.read("Owner", UUIDUtil.CODEC).orElse(null);
        // Missing keys read as zero, so an orbit without saved values circles X 0, Z 0, and its
        // radius clamps to 44 in tick.
        this.orbitCenterX = tag.getDoubleOr("OrbitX", 0);
        this.orbitCenterZ = tag.getDoubleOr("OrbitZ", 0);
        this.orbitRadius = tag.getDoubleOr("OrbitR", 0);
        this.orbitAngle = tag.getDoubleOr("OrbitAng", 0);
        this.angularSpeed = tag.getDoubleOr("AngSpd", 0);
        this.coreDamage = tag.getFloatOr("Damage", 0);
        entityData.set(DATA_MAX_AGE, tag.getIntOr("MaxAge", 0));
        entityData.set(DATA_AGE, tag.getIntOr("Age", 0));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput tag) {
        if (ownerId != null) {
            tag.store("Owner", UUIDUtil.CODEC, ownerId);
        }
        tag.putDouble("OrbitX", orbitCenterX);
        tag.putDouble("OrbitZ", orbitCenterZ);
        tag.putDouble("OrbitR", orbitRadius);
        tag.putDouble("OrbitAng", orbitAngle);
        tag.putDouble("AngSpd", angularSpeed);
        tag.putFloat("Damage", coreDamage);
        tag.putInt("MaxAge", maxAge());
        tag.putInt("Age", entityData.get(DATA_AGE));
    }
}

/*
 * A short-lived, untouchable entity marks a circle on the ground that strikes once after a windup
 * and then removes itself. The server's tick advances an age counter and calls triggerStrike when
 * the age reaches the windup. It discards the entity once a further duration has passed. Windup,
 * duration, radius, the locked flag and age are synced to clients, so the client tick can read the
 * same age and spray warning particles during the windup. All of these values, plus the owner,
 * damage and struck flag, are written to and read back from saved data.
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
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.pelmetra.myriadcalamity.MyriadCalamity;

public final class DivineThunderHazard extends Entity {
    private static final EntityDataAccessor<Integer> DATA_WINDUP = SynchedEntityData.defineId(DivineThunderHazard.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_DURATION = SynchedEntityData.defineId(DivineThunderHazard.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DATA_RADIUS = SynchedEntityData.defineId(DivineThunderHazard.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> DATA_LOCKED = SynchedEntityData.defineId(DivineThunderHazard.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> DATA_AGE = SynchedEntityData.defineId(DivineThunderHazard.class, EntityDataSerializers.INT);

    /**
     * Resolved to a live entity only at strike time. When it is null, the strike uses a lightning
     * damage source and spares no owner.
     */
    private UUID ownerId;
    /**
     * The 14.0F default only holds for instances not made by create and not loaded from a save.
     * Loading without a "Damage" key gives 0.
     */
    private float damage = 14.0F;
    /**
     * Keeps the strike to one per hazard, even if age stays at or past the windup for several
     * ticks or across a save and reload.
     */
    private boolean struck;

    public DivineThunderHazard(EntityType<? extends DivineThunderHazard> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /**
     * Sets up the hazard but does not add it to the level, so the caller must spawn it. Duration
     * is always set to 14 ticks here, whatever the windup.
     */
    public static DivineThunderHazard create(Level level, DivineDragon owner, double x, double y, double z, int windupTicks, float radius, float damage, boolean locked) {
        DivineThunderHazard hazard = new DivineThunderHazard(MyriadCalamity.DIVINE_THUNDER_HAZARD.get(), level);
        hazard.ownerId = owner.getUUID();
        hazard.damage = damage;
        hazard.setPos(x, y, z);
        hazard.entityData.set(DATA_WINDUP, windupTicks);
        hazard.entityData.set(DATA_DURATION, 14);
        hazard.entityData.set(DATA_RADIUS, radius);
        hazard.entityData.set(DATA_LOCKED, locked);
        hazard.entityData.set(DATA_AGE, 0);
        return hazard;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // These defaults last until create or loading overwrites them.
        builder.define(DATA_WINDUP, 22);
        builder.define(DATA_DURATION, 14);
        builder.define(DATA_RADIUS, 3.2F);
        builder.define(DATA_LOCKED, false);
        builder.define(DATA_AGE, 0);
    }

    public int windup() {
        return entityData.get(DATA_WINDUP);
    }

    public int duration() {
        return entityData.get(DATA_DURATION);
    }

    public float radius() {
        return entityData.get(DATA_RADIUS);
    }

    public boolean isLocked() {
        return entityData.get(DATA_LOCKED);
    }

    /**
     * Adds the fraction of a tick to the synced integer age. With windup 22, an age of 21 and a
     * partial of 0.5 give 21.5, so isWarning is still true.
     */
    public float age(float partial) {
        return entityData.get(DATA_AGE) + partial;
    }

    public boolean isWarning(float partial) {
        return age(partial) < windup();
    }

    @Override
    public void tick() {
        super.tick();
        int w = windup();
        // The client never advances age itself. It only reads the value the server syncs, and it
        // spawns a particle on every third age value during the windup.
        if (level().isClientSide()) {
            int age = entityData.get(DATA_AGE);
            if (age < w && age % 3 == 0) {
                double a = random.nextDouble() * Math.PI * 2.0;
                // A random angle and a distance up to 90% of the radius place the particle inside
                // the marked circle. Locked hazards use sparks instead of end rod particles.
                double r = random.nextDouble() * radius() * 0.9;
                level().addParticle(isLocked() ? ParticleTypes.ELECTRIC_SPARK : ParticleTypes.END_ROD, getX() + Math.cos(a) * r, getY() + 0.15, getZ() + Math.sin(a) * r, 0.0, 0.16, 0.0);
            }
            return;
        }
        // With a windup of 22, the strike fires on the server tick where age becomes 22. With the
        // fixed duration of 14, the entity is discarded at age 36.
        int age = entityData.get(DATA_AGE) + 1;
        entityData.set(DATA_AGE, age);
        if (!struck && age >= w) {
            struck = true;
            triggerStrike();
        }
        if (age >= w + duration()) {
            discard();
        }
    }

    private void triggerStrike() {
        if (!(level() instanceof ServerLevel serverLevel)) return;
        float r = radius();
        // Locked hazards always play the strike sound, loud and at a fixed pitch. Unlocked ones
        // play it on a 1-in-4 chance, quieter, with a pitch between 0.94 and 1.08.
        if (isLocked() || random.nextInt(4) == 0) {
            serverLevel.playSound(null, getX(), getY(), getZ(), MyriadCalamity.DIVINE_DRAGON_LIGHTNING_STRIKE.get(),
                    SoundSource.HOSTILE, isLocked() ? 2.8F : 1.35F, isLocked() ? 1.0F : 0.94F + random.nextFloat() * 0.14F);
        }
        if (isLocked()) {
            serverLevel.playSound(null, getX(), getY(), getZ(), SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.HOSTILE, 0.9F, 1.05F);
        }
        serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK, getX(), getY() + 0.6, getZ(), 16, r * 0.45, 0.8, r * 0.45, 0.18);
        LivingEntity owner = resolveOwner(serverLevel);
        AABB box = new AABB(getX() - r, getY() - 1.0, getZ() - r, getX() + r, getY() + 18.0, getZ() + r);
        for (LivingEntity target : serverLevel.getEntitiesOfClass(LivingEntity.class, box)) {
            if (!target.isAlive() || target.isSpectator()) continue;
            // Matching on the UUID spares the owner even when resolveOwner cannot find it.
            if (ownerId != null && ownerId.equals(target.getUUID())) continue;
            if (DivineDragon.isDragonOrPart(target)) continue;
            double dist = Math.hypot(target.getX() - getX(), target.getZ() - getZ());
            // Horizontal distance only, with a margin of 45% of the target's width. For r 3.2 and
            // width 0.6, targets up to 3.47 away are hit.
            if (dist > r + target.getBbWidth() * 0.45) continue;
            // The damage is attributed to the owner as indirect magic when it resolves, and is
            // plain lightning otherwise.
            boolean hurt = target.hurtOrSimulate(owner != null ? damageSources().indirectMagic(this, owner) : damageSources().lightningBolt(), damage);
            if (hurt) {
                // A small upward push follows only a hit that landed. Setting hurtMarked makes the
                // server send the new velocity to the client.
                target.push(0.0, 0.32, 0.0);
                target.hurtMarked = true;
            }
        }
    }

    private LivingEntity resolveOwner(ServerLevel level) {
        if (ownerId == null) return null;
        Entity e = level.getEntity(ownerId);
        return e instanceof LivingEntity living ? living : null;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    public AABB combatRenderBounds() {
        // With radius 3.2, the box spans 11.2 blocks each way horizontally and from 2 below to 104
        // above.
        double r = radius() + 8.0;
        return new AABB(getX() - r, getY() - 2.0, getZ() - r, getX() + r, getY() + 104.0, getZ() + r);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // The distance arrives squared, so the hazard renders out to 260 blocks.
        return distance < 260.0 * 260.0;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput tag) {
        // Missing keys fall back to zero or false, not to the synced defaults. A save with windup
        // and duration both 0 strikes (unless already struck) and is discarded on its next tick.
        this.ownerId = tag.read("Owner", UUIDUtil.CODEC).orElse(null);
        this.damage = tag.getFloatOr("Damage", 0.0F);
        this.struck = tag.getBooleanOr("Struck", false);
        this.entityData.set(DATA_WINDUP, tag.getIntOr("Windup", 0));
        this.entityData.set(DATA_DURATION, tag.getIntOr("Duration", 0));
        this.entityData.set(DATA_RADIUS, tag.getFloatOr("Radius", 0.0F));
        this.entityData.set(DATA_LOCKED, tag.getBooleanOr("Locked", false));
        this.entityData.set(DATA_AGE, tag.getIntOr("Age", 0));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput tag) {
        // The owner is written only when set, so a reload of an ownerless hazard reads it back as
        // null.
        if (this.ownerId != null) {
            tag.store("Owner", UUIDUtil.CODEC, this.ownerId);
        }
        tag.putFloat("Damage", this.damage);
        tag.putBoolean("Struck", this.struck);
        tag.putInt("Windup", windup());
        tag.putInt("Duration", duration());
        tag.putFloat("Radius", radius());
        tag.putBoolean("Locked", isLocked());
        tag.putInt("Age", entityData.get(DATA_AGE));
    }
}

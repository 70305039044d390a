/*
 * A straight-flying arrow whose single hit carries the damage of all its clones. The shooting
 * constructor aims it from the shooter's eyes toward a target at a fixed speed and sets its
 * rotation. Each server tick casts the step from the current position to the next against blocks,
 * cut short at any block hit. It then picks the nearest harmable living entity crossing that
 * segment. A victim takes damage times the clone count and ends the arrow; otherwise the arrow
 * moves and is discarded if it reached a block. Without an owner or past LIFETIME it is discarded.
 */
package net.pelmetra.myriadcalamity.mutant.world.entity.projectile;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.pelmetra.myriadcalamity.mutant.MutantCombat;

/**
 * The mutant skeleton's arrow: flies straight, trailed by its clones (copies along its path). What
 * it hits takes the damage of every clone, the arrow itself included; a block stops it.
 */
public class MutantArrow extends Entity {
    /**
     * Synced clone count; it defaults to 1 for arrows made by the type constructor.
     */
    private static final EntityDataAccessor<Integer> CLONES =
            SynchedEntityData.defineId(MutantArrow.class, EntityDataSerializers.INT);
    private static final int LIFETIME = 100;
    /**
     * Not saved, so it is null after a reload, which makes tick() discard the arrow.
     */
    private Entity owner;
    /**
     * This default survives only for arrows not made by the shooting constructor, which overwrites
     * it.
     */
    private float damage = 4.0F;

    public MutantArrow(EntityType<? extends MutantArrow> type, Level level) {
        super(type, level);
        // tick() moves the arrow by its delta movement alone and never adds a fall, so the path
        // stays straight.
        setNoGravity(true);
    }

    public MutantArrow(EntityType<? extends MutantArrow> type, Level level, LivingEntity shooter, Vec3 target, int clones,
            float damage, float speed) {
        this(type, level);
        this.owner = shooter;
        this.damage = damage;
        entityData.set(CLONES, clones);
        Vec3 from = shooter.getEyePosition();
        Vec3 motion = target.subtract(from).normalize().scale(speed);
        // Yaw comes from atan2(-x, z) in degrees and pitch from -asin(y / speed). The clamp keeps
        // rounding past ±1 out of asin; for example, straight-up motion gives a pitch of -90.
        snapTo(from.x, from.y, from.z, (float) Math.toDegrees(Mth.atan2(-motion.x, motion.z)),
                (float) -Math.toDegrees(Math.asin(Mth.clamp(motion.y / speed, -1, 1))));
        setDeltaMovement(motion);
        MutantCombat.linkToEncounter(shooter, this);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(CLONES, 1);
    }

    public int getClones() {
        return entityData.get(CLONES);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Attacks never affect the arrow.
        return false;
    }

    /** Nothing is saved: the owner is set only by the shooting constructor, so a reloaded arrow is discarded on its first tick. */
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }

    @Override
    public void tick() {
        super.tick();
        // On the client nothing runs beyond super.tick().
        if (!(level() instanceof ServerLevel level)) return;
        // LIFETIME of 100 ticks is five seconds at 20 ticks per second.
        if (owner == null || tickCount > LIFETIME) {
            discard();
            return;
        }
        Vec3 from = position(), to = from.add(getDeltaMovement());
        // The ray ignores fluids. Shortening the segment to the block hit keeps entities behind
        // the block from being hit.
        BlockHitResult block = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (block.getType() != HitResult.Type.MISS) to = block.getLocation();
        LivingEntity victim = null;
        double best = Double.MAX_VALUE;
        // The broad query box spans the whole step, grown by the same 0.3 margin as the
        // candidates' boxes.
        AABB swept = getBoundingBox().expandTowards(to.subtract(from)).inflate(0.3D);
        for (LivingEntity candidate : level.getEntitiesOfClass(LivingEntity.class, swept,
                e -> e != owner && e.isAlive() && MutantCombat.canHarm(owner, e))) {
            // Each candidate's box, inflated by 0.3, is clipped against the segment. The entry
            // point closest to the start decides the victim.
            var hit = candidate.getBoundingBox().inflate(0.3D).clip(from, to);
            if (hit.isPresent() && from.distanceToSqr(hit.get()) < best) {
                best = from.distanceToSqr(hit.get());
                victim = candidate;
            }
        }
        if (victim != null) {
            // The clones land together with the arrow: one hit of all their damage.
            DamageSource source = damageSources().source(DamageTypes.ARROW, this, owner);
            // Math.max keeps a clone count of 0 or less at one arrow's damage. For example, 3
            // clones at damage 4 deal one hit of 12.
            victim.hurtServer(level, source, damage * Math.max(1, getClones()));
            discard();
            return;
        }
        // The arrow moves either the full step or only up to the block hit point.
        setPos(to);
        if (block.getType() != HitResult.Type.MISS) discard();
    }
}

/*
 * Moves a thrown blade on the server at its own fixed velocity, without gravity, for up to 100
 * ticks. Each tick, fly checks the step for a block and for an entity touching the blade or
 * crossed on the way. It then hurts that entity and discards the blade, discards the blade at the
 * block, or moves it on. throwAt has to set owner, damage, position and velocity before the blade
 * is added to the level.
 */
package net.pelmetra.myriadcalamity.entity;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Yang Jian's thrown tri-pointed blade: flies straight, hurts the first thing it hits, stops at blocks. */
public final class TriPointedBlade extends Projectile {
    private static final int LIFETIME = 100;
    /**
     * Blocks per tick, so a blade can cover 150 blocks before LIFETIME ends it.
     */
    private static final double SPEED = 1.5;
    /**
     * How far the blade's box is grown when looking for entities it touches or passes.
     */
    private static final float HIT_MARGIN = 0.3F;

    private float damage;

    public TriPointedBlade(EntityType<? extends TriPointedBlade> type, Level level) {
        super(type, level);
        // Without gravity, the straight-line velocity set in throwAt never bends.
        setNoGravity(true);
    }

    /** Throws the blade from the owner's eyes toward the point. */
    public void throwAt(Entity owner, Vec3 target, float damage) {
        setOwner(owner);
        this.damage = damage;
        Vec3 from = owner.getEyePosition();
        setPos(from);
        // Normalising first makes the speed independent of how far away the point is.
        setDeltaMovement(target.subtract(from).normalize().scale(SPEED));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        // The thrower and every YangJian are skipped, so the boss is never hit by these blades.
        return target != getOwner() && !(target instanceof YangJian) && super.canHitEntity(target);
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level)) return;
        Vec3 velocity = getDeltaMovement();
        // The blade ends after 100 ticks, or once its speed falls under 0.001 blocks a tick.
        if (tickCount > LIFETIME || velocity.lengthSqr() < 1.0E-6) {
            discard();
            return;
        }
        fly(this, level, velocity, this::canHitEntity, damage);
    }

    /**
     * One step of a thrown weapon: it hurts the first entity it overlaps or crosses (thrown damage from its owner)
     * and is gone, stops at the first block, or else moves on by the velocity.
     */
    static void fly(Projectile weapon, ServerLevel level, Vec3 velocity, Predicate<Entity> canHit, float damage) {
        Vec3 from = weapon.position();
        Vec3 to = from.add(velocity);
        BlockHitResult block = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, weapon));
        // The step ends at the block it hits, so entities behind a wall are outside the sweep.
        Vec3 end = block.getType() == HitResult.Type.BLOCK ? block.getLocation() : to;
        List<Entity> inside = level.getEntities(weapon, weapon.getBoundingBox().inflate(HIT_MARGIN), canHit);
        // Entities already overlapping the grown box come first; only when there are none is the
        // path from start to end swept, inside a box stretched along the move and grown by 0.5.
        EntityHitResult hit = inside.isEmpty() ? ProjectileUtil.getEntityHitResult(level, weapon, from, end,
                weapon.getBoundingBox().expandTowards(end.subtract(from)).inflate(0.5), canHit, HIT_MARGIN) : null;
        Entity target = !inside.isEmpty() ? inside.getFirst() : hit != null ? hit.getEntity() : null;
        if (target != null) {
            // Damage is thrown damage with the blade as the direct source and its owner as the
            // cause, and the blade is discarded whether or not the hit lands.
            target.hurtServer(level, weapon.damageSources().thrown(weapon, weapon.getOwner()), damage);
            weapon.discard();
        } else if (block.getType() == HitResult.Type.BLOCK) {
            weapon.discard();
        } else {
            // setPos moves the blade directly, so blocks stop it only through the clip above.
            weapon.setPos(to);
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putFloat("Damage", damage);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A save without Damage yields a blade that hits for 0.
        damage = input.getFloatOr("Damage", 0);
    }
}

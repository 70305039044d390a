/*
 * Runs a server-side attack loop for a boss skeleton. Each AI step it picks a target, then either
 * advances the attack clip already playing or, when idle, faces the target and starts a new clip
 * chosen by distance, walking closer if no clip starts. The clip and its tick are synced entity
 * data, so clients follow the same timeline the server acts on, and act fires each clip's hit or
 * shot on one exact tick. Damage from entities that MutantCombat rules out is refused. On death
 * the skeleton spawns body-part entities and then removes itself. pickTarget, face and walkToward
 * are package-level helpers that MutantZombie also uses.
 */
package net.pelmetra.myriadcalamity.entity;

import java.util.List;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.pelmetra.myriadcalamity.MyriadCalamity;
import net.pelmetra.myriadcalamity.mutant.MutantCombat;
import net.pelmetra.myriadcalamity.mutant.MutantRegistry;
import net.pelmetra.myriadcalamity.mutant.world.entity.MutantSkeletonBodyPart;
import net.pelmetra.myriadcalamity.mutant.world.entity.projectile.MutantArrow;

/**
 * The mutant skeleton: up close it stabs (piercing) or crushes in its ribs (shatter); at range it
 * shoots a cloned arrow or a fan of them. Killed, it breaks into its body parts.
 */
public class MutantSkeleton extends Monster {
    /** A timed attack; its name is the clip the renderer plays. */
    public record Animation(String name, int duration) {}

    /**
     * Durations are in ticks; a clip clears once its synced tick reaches this count.
     */
    public static final Animation MELEE_ANIMATION = new Animation("melee", 20);
    public static final Animation CONSTRICT_RIBS_ANIMATION = new Animation("constrict", 30);
    public static final Animation SHOOT_ANIMATION = new Animation("shoot", 25);
    public static final Animation MULTI_SHOT_ANIMATION = new Animation("multi_shot", 30);
    /**
     * The clip is synced as an index into this array, so the order here fixes what each stored
     * number means; -1 stands for no clip.
     */
    private static final Animation[] ANIMATIONS = {MELEE_ANIMATION, CONSTRICT_RIBS_ANIMATION, SHOOT_ANIMATION, MULTI_SHOT_ANIMATION};
    private static final EntityDataAccessor<Integer> ANIMATION =
            SynchedEntityData.defineId(MutantSkeleton.class, EntityDataSerializers.INT);
    /**
     * Counts the ticks the current clip has run and is reset to 0 whenever a clip is set or
     * cleared; it is synced so the renderer can follow the same progress.
     */
    private static final EntityDataAccessor<Integer> ANIMATION_TICK =
            SynchedEntityData.defineId(MutantSkeleton.class, EntityDataSerializers.INT);

    /**
     * Ticks until another attack may start; it counts down on every server AI step, including
     * while a clip plays.
     */
    private int attackCooldown;
    /**
     * Attacks started so far, which drives the every-third-attack choice in aiStep.
     */
    private int attacks;

    public MutantSkeleton(EntityType<? extends MutantSkeleton> type, Level level) {
        super(type, level);
    }

    /**
     * Knockback resistance 1 means hits do not push it, and follow range 48 also bounds the player
     * search in pickTarget.
     */
    public static AttributeSupplier.Builder attributes() {
        return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 150).add(Attributes.ARMOR, 3)
                .add(Attributes.ATTACK_DAMAGE, 3).add(Attributes.FOLLOW_RANGE, 48).add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // -1 means no clip is playing, which getAnimation reads back as null.
        builder.define(ANIMATION, -1);
        builder.define(ANIMATION_TICK, 0);
    }

    public Animation getAnimation() {
        int index = entityData.get(ANIMATION);
        return index < 0 ? null : ANIMATIONS[index];
    }

    public int getAnimationTick() {
        return entityData.get(ANIMATION_TICK);
    }

    private void setAnimation(Animation animation) {
        // indexOf gives -1 for an animation not in ANIMATIONS, which reads back as none; resetting
        // the tick makes every clip count from 0.
        entityData.set(ANIMATION, animation == null ? -1 : List.of(ANIMATIONS).indexOf(animation));
        entityData.set(ANIMATION_TICK, 0);
    }

    /** The mob's own target while it lives, else the nearest player in follow range who is neither creative nor spectating. */
    static LivingEntity pickTarget(Mob mob) {
        LivingEntity target = mob.getTarget();
        // A target that is dead or in another level is dropped in favour of a fresh search.
        if (target != null && target.isAlive() && target.level() == mob.level()) return target;
        double range = mob.getAttributeValue(Attributes.FOLLOW_RANGE);
        Player nearest = null;
        // The search box is the mob's box grown by the range on every axis, so a player near a
        // corner can be farther than the range in straight-line distance.
        for (Player player : mob.level().getEntitiesOfClass(Player.class, mob.getBoundingBox().inflate(range),
                p -> p.isAlive() && !p.isCreative() && !p.isSpectator())) {
            // The strict comparison keeps the earlier player when two are equally close.
            if (nearest == null || mob.distanceToSqr(player) < mob.distanceToSqr(nearest)) nearest = player;
        }
        // The result is stored even when it is null, so a lost target is cleared rather than kept.
        mob.setTarget(nearest);
        return nearest;
    }

    static void face(LivingEntity mob, LivingEntity target) {
        Vec3 to = target.position().subtract(mob.position());
        // atan2(-dx, dz) gives yaw in the game's convention, where 0 faces +z: a target straight
        // along +x gives atan2(-1, 0) = -90 degrees.
        float yaw = (float) Math.toDegrees(Mth.atan2(-to.x, to.z));
        // Setting the entity, head and body yaw together turns the whole model at once.
        mob.setYRot(yaw);
        mob.setYHeadRot(yaw);
        mob.yBodyRot = yaw;
    }

    /** Walks at its movement speed straight toward the target, keeping its vertical motion. */
    static void walkToward(LivingEntity mob, LivingEntity target) {
        Vec3 to = target.position().subtract(mob.position()).multiply(1, 0, 1);
        // Within 0.01 blocks horizontally there is no direction to normalise, so the mob keeps its
        // current motion.
        if (to.lengthSqr() < 1.0E-4D) return;
        Vec3 step = to.normalize().scale(mob.getAttributeValue(Attributes.MOVEMENT_SPEED));
        // Horizontal velocity is replaced on each call, so the speed is the attribute value per
        // tick (0.27 blocks for this skeleton), whatever the earlier momentum.
        mob.setDeltaMovement(step.x, mob.getDeltaMovement().y, step.z);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Only the server picks and runs attacks, while clients just read the synced clip; a dying
        // skeleton stops attacking.
        if (!(level() instanceof ServerLevel level) || isDeadOrDying()) return;
        if (attackCooldown > 0) attackCooldown--;
        LivingEntity target = pickTarget(this);
        Animation animation = getAnimation();
        // While a clip plays the skeleton neither turns nor walks; it only advances the clip and
        // fires the clip's effect.
        if (animation != null) {
            int tick = getAnimationTick() + 1;
            entityData.set(ANIMATION_TICK, tick);
            // If the target is lost mid-clip, the clip still runs out but its hit or shot is
            // skipped.
            if (target != null) act(level, animation, tick, target);
            // The clip clears on the tick it reaches its duration, for example melee at tick 20,
            // so a new attack can be picked on the next step.
            if (tick >= animation.duration()) setAnimation(null);
            return;
        }
        if (target == null) return;
        face(this, target);
        double distance = Math.sqrt(distanceToSqr(target));
        // Attacks start only within 24 blocks; farther away the skeleton only closes in.
        if (attackCooldown == 0 && distance <= 24.0D) {
            // Every third attack is the stronger one of its range.
            boolean third = ++attacks % 3 == 0;
            // Up to 3 blocks picks melee, 5 or more picks ranged, and between 3 and 5 no clip is
            // chosen. If attacks was 2 before this step, it becomes 3, and the ribs or the arrow
            // fan is chosen.
            setAnimation(distance <= 3.0D ? (third ? CONSTRICT_RIBS_ANIMATION : MELEE_ANIMATION)
                    : distance >= 5.0D ? (third ? MULTI_SHOT_ANIMATION : SHOOT_ANIMATION) : null);
            if (getAnimation() != null) {
                attackCooldown = 15;
                playSound(MutantRegistry.ENTITY_MUTANT_SKELETON_AMBIENT_SOUND_EVENT.get(), 1.0F, 1.0F);
                return;
            }
            // No clip started in the 3 to 5 block gap, so the count is taken back and only started
            // attacks advance the every-third rule.
            attacks--;
        }
        // It stops 2.5 blocks short, which leaves it inside melee range.
        if (distance > 2.5D) {
            walkToward(this, target);
            // While walking, the step sound plays quietly once every 10 ticks of age.
            if (tickCount % 10 == 0) playSound(MutantRegistry.ENTITY_MUTANT_SKELETON_STEP_SOUND_EVENT.get(), 0.15F, 1.0F);
        }
    }

    private void act(ServerLevel level, Animation animation, int tick, LivingEntity target) {
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        // Reach is 4 blocks (compared as 16 squared), and the target must also be one that
        // MutantCombat lets this skeleton harm; the arrow branches do not use it.
        boolean inReach = distanceToSqr(target) <= 4.0D * 4.0D && MutantCombat.canHarm(this, target);
        // Each branch matches one exact tick, so each clip lands its effect at most once; melee
        // deals 3 times attack damage, which is 9 at the base of 3.
        if (animation == MELEE_ANIMATION && tick == 8 && inReach) {
            target.hurtServer(level, MutantCombat.damage(level, MutantRegistry.PIERCING_MOB_ATTACK_DAMAGE_TYPE, this), damage * 3.0F);
        } else if (animation == CONSTRICT_RIBS_ANIMATION && tick == 12 && inReach) {
            // The ribs close on the target and throw it up.
            if (target.hurtServer(level, MutantCombat.damage(level, MutantRegistry.MUTANT_SKELETON_SHATTER_DAMAGE_TYPE, this), damage * 4.0F)) {
                // This runs only when the 12-damage hit lands: velocity is replaced by a straight
                // upward push, and hurtMarked makes the server send the new motion.
                target.setDeltaMovement(0, 0.8D, 0);
                target.hurtMarked = true;
                MutantCombat.sendPlayerVelocityPacket(target);
            }
        } else if (animation == SHOOT_ANIMATION && tick == 15) {
            // This fires one arrow at the target's eyes with 3 clones and 0.8 times attack damage,
            // which is 2.4 at base.
            shoot(level, target.getEyePosition(), 3, damage * 0.8F);
        } else if (animation == MULTI_SHOT_ANIMATION && tick == 20) {
            // A fan of five arrows 8 degrees apart, centred on the target.
            Vec3 to = target.getEyePosition().subtract(getEyePosition());
            // i from -2 to 2 gives angles of -16, -8, 0, 8 and 16 degrees.
            for (int i = -2; i <= 2; i++) {
                double angle = Math.toRadians(8.0D * i), cos = Math.cos(angle), sin = Math.sin(angle);
                // The horizontal part of the eye-to-eye vector is rotated about the vertical axis
                // while its height is kept, so every aim point is as far off as the target's eyes;
                // each arrow has 1 clone and full attack damage.
                shoot(level, getEyePosition().add(to.x * cos - to.z * sin, to.y, to.x * sin + to.z * cos), 1, damage);
            }
        }
    }

    private void shoot(ServerLevel level, Vec3 target, int clones, float damage) {
        MutantArrow arrow = new MutantArrow(MyriadCalamity.MUTANT_ARROW.get(), level, this, target, clones, damage, 2.0F);
        level.addFreshEntity(arrow);
        // A null player plays the sound to everyone nearby, and pitch 0.6 lowers the vanilla
        // skeleton shot.
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.SKELETON_SHOOT, getSoundSource(), 1.0F, 0.6F);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Damage caused by an entity that MutantCombat says may not harm this skeleton is refused
        // outright; damage with no causing entity, such as falling, goes through.
        if (source.getEntity() != null && !MutantCombat.canHarm(source.getEntity(), this)) return false;
        boolean hurt = super.hurtServer(level, source, amount);
        // The hurt sound plays only if the skeleton survives the hit, leaving the killing blow to
        // the death sound in die.
        if (hurt && isAlive()) playSound(MutantRegistry.ENTITY_MUTANT_SKELETON_HURT_SOUND_EVENT.get(), 1.0F, 1.0F);
        return hurt;
    }

    /** Breaks into its 31 body parts, which fly apart and lie where they fall. */
    @Override
    public void die(DamageSource source) {
        // This is recorded before super.die so the parts spawn only on the call that actually
        // turns the skeleton dead, not on a repeat call.
        boolean wasDead = dead;
        super.die(source);
        // It also stops when super.die left the skeleton alive, and on clients.
        if (wasDead || !dead || !(level() instanceof ServerLevel level)) return;
        playSound(MutantRegistry.ENTITY_MUTANT_SKELETON_DEATH_SOUND_EVENT.get(), 1.0F, 1.0F);
        for (int part = 0; part < MutantSkeletonBodyPart.PARTS; part++) {
            MutantSkeletonBodyPart piece = new MutantSkeletonBodyPart(MyriadCalamity.MUTANT_SKELETON_PART.get(), level, this, part);
            // Each part is linked to the skeleton's encounter before it joins the level.
            MutantCombat.linkToEncounter(this, piece);
            level.addFreshEntity(piece);
        }
        // The skeleton is removed at once, so no lying corpse shows and the parts take its place.
        remove(RemovalReason.KILLED);
    }
}

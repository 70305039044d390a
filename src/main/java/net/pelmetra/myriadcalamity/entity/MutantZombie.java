/*
 * Runs a server-side boss zombie with three timed clips, picked by distance: a throw up close, a
 * roar on a long cooldown, and a ground slam further out. The slam queues a line of seismic waves,
 * and releaseWave sends them out one per AI step, hurting and lifting what stands on each. Clip,
 * lives and the death and vanish counters are synced entity data, and tick copies the counters
 * into the client's fields for rendering. tickDeath replaces normal corpse removal: the zombie
 * revives while lives remain and removes itself only after a final fade. Target choice, facing and
 * walking reuse MutantSkeleton's helpers.
 */
package net.pelmetra.myriadcalamity.entity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.pelmetra.myriadcalamity.mutant.MutantCombat;
import net.pelmetra.myriadcalamity.mutant.MutantRegistry;
import net.pelmetra.myriadcalamity.mutant.world.level.SeismicWave;
import net.pelmetra.myriadcalamity.world.ZombossArena;

/**
 * The mutant zombie: slams the ground (a seismic line toward its target), throws what stands close
 * and roars up zombies. Killed, it lies down for 100 ticks and revives while it has lives; with none
 * left it fades away.
 */
public class MutantZombie extends Monster {
    /** A timed attack; its name is the clip the renderer plays. */
    public record Animation(String name, int duration) {}

    public static final Animation SLAM_GROUND_ANIMATION = new Animation("slam", 25);
    public static final Animation THROW_ANIMATION = new Animation("throw", 15);
    public static final Animation ROAR_ANIMATION = new Animation("roar", 40);
    private static final Animation[] ANIMATIONS = {SLAM_GROUND_ANIMATION, THROW_ANIMATION, ROAR_ANIMATION};
    /**
     * Each revive spends one life, so starting with 3 the zombie dies four times before the last
     * death fades it away.
     */
    private static final int MAX_LIVES = 3;
    /** Down for 100 ticks, reviving until 140; the last death fades over VANISH_TICKS. */
    private static final int DOWN_TICKS = 100, REVIVE_TICKS = 140, VANISH_TICKS = 100;
    private static final EntityDataAccessor<Integer> ANIMATION =
            SynchedEntityData.defineId(MutantZombie.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> ANIMATION_TICK =
            SynchedEntityData.defineId(MutantZombie.class, EntityDataSerializers.INT);
    /**
     * Lives left to revive with; they are saved under Lives and restored on load.
     */
    private static final EntityDataAccessor<Integer> LIVES =
            SynchedEntityData.defineId(MutantZombie.class, EntityDataSerializers.INT);
    /**
     * These mirror deathTime and vanishTime so clients can draw the lying and fading stages.
     */
    private static final EntityDataAccessor<Integer> DEATH_TIME =
            SynchedEntityData.defineId(MutantZombie.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> VANISH_TIME =
            SynchedEntityData.defineId(MutantZombie.class, EntityDataSerializers.INT);

    /**
     * Ticks into the final fade; on the client this is copied from VANISH_TIME on every tick.
     */
    public int vanishTime;
    /**
     * Seismic waves still to be released, front first; a new slam replaces whatever is left.
     */
    private final ArrayDeque<SeismicWave> waves = new ArrayDeque<>();
    private int attackCooldown;
    /**
     * Ticks until the roar may be chosen again; it is set to 200 when a roar starts.
     */
    private int roarCooldown;

    public MutantZombie(EntityType<? extends MutantZombie> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder attributes() {
        // Attack damage 3 is the base that every attack multiplies, so waves and the throw each
        // deal 6.
        return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 150).add(Attributes.ARMOR, 10)
                .add(Attributes.ATTACK_DAMAGE, 3).add(Attributes.FOLLOW_RANGE, 35).add(Attributes.MOVEMENT_SPEED, 0.26)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ANIMATION, -1);
        builder.define(ANIMATION_TICK, 0);
        // A new zombie starts with all its lives; a loaded one is overwritten in
        // readAdditionalSaveData.
        builder.define(LIVES, MAX_LIVES);
        builder.define(DEATH_TIME, 0);
        builder.define(VANISH_TIME, 0);
    }

    public Animation getAnimation() {
        int index = entityData.get(ANIMATION);
        return index < 0 ? null : ANIMATIONS[index];
    }

    public int getAnimationTick() {
        return entityData.get(ANIMATION_TICK);
    }

    public int getRemainingLives() {
        return entityData.get(LIVES);
    }

    private void setAnimation(Animation animation) {
        entityData.set(ANIMATION, animation == null ? -1 : List.of(ANIMATIONS).indexOf(animation));
        entityData.set(ANIMATION_TICK, 0);
    }

    @Override
    public void tick() {
        super.tick();
        // The server counts deathTime and vanishTime in tickDeath, and clients copy the synced
        // values so renderers see the same counts.
        if (level().isClientSide()) {
            deathTime = entityData.get(DEATH_TIME);
            vanishTime = entityData.get(VANISH_TIME);
        }
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!(level() instanceof ServerLevel level) || isDeadOrDying()) return;
        // Waves go out before anything else, so a line keeps travelling while a clip plays or the
        // zombie walks; once it is dead, this step returns above and die empties the queue.
        releaseWave(level);
        if (attackCooldown > 0) attackCooldown--;
        // Both cooldowns tick down on every server step, including while clips play.
        if (roarCooldown > 0) roarCooldown--;
        LivingEntity target = MutantSkeleton.pickTarget(this);
        Animation animation = getAnimation();
        if (animation != null) {
            int tick = getAnimationTick() + 1;
            entityData.set(ANIMATION_TICK, tick);
            // Each effect fires on one exact clip tick. The slam runs even without a target and
            // then aims straight ahead, while the throw needs a target.
            if (animation == SLAM_GROUND_ANIMATION && tick == 10) slam(level, target);
            if (animation == THROW_ANIMATION && tick == 7 && target != null) fling(level, target);
            if (animation == ROAR_ANIMATION && tick == 20) roar(level, target);
            if (tick >= animation.duration()) setAnimation(null);
            return;
        }
        if (target == null) return;
        MutantSkeleton.face(this, target);
        double distance = Math.sqrt(distanceToSqr(target));
        if (attackCooldown == 0) {
            // A throw wins within 3 blocks, then a ready roar within 16, then a slam within 12,
            // and farther out nothing is chosen. At 14 blocks with the roar still cooling down, no
            // clip starts and the zombie walks on.
            Animation next = distance <= 3.0D ? THROW_ANIMATION
                    : roarCooldown == 0 && distance <= 16.0D ? ROAR_ANIMATION
                    : distance <= 12.0D ? SLAM_GROUND_ANIMATION : null;
            if (next != null) {
                setAnimation(next);
                // The 20-tick cooldown starts with the clip and counts down while it plays.
                attackCooldown = 20;
                if (next == ROAR_ANIMATION) roarCooldown = 200;
                playSound((next == ROAR_ANIMATION ? MutantRegistry.ENTITY_MUTANT_ZOMBIE_ROAR_SOUND_EVENT
                        : MutantRegistry.ENTITY_MUTANT_ZOMBIE_ATTACK_SOUND_EVENT).get(), 2.0F, 1.0F);
                return;
            }
        }
        // It walks until it is 2.5 blocks away, which is inside throw range.
        if (distance > 2.5D) MutantSkeleton.walkToward(this, target);
    }

    /** The seismic line runs 1.5 to 10 blocks ahead toward the target (straight ahead without one). */
    private void slam(ServerLevel level, LivingEntity target) {
        // Without a target, the line follows the facing yaw; with one, height is flattened out so
        // only the horizontal heading counts.
        Vec3 direction = target == null ? Vec3.directionFromRotation(0.0F, getYRot())
                : target.position().subtract(position()).multiply(1, 0, 1).normalize();
        // Start and end lie 1.5 and 10 blocks out along that heading; facing +x from x = 0.3, the
        // columns run from floor(1.8) = 1 to floor(10.3) = 10.
        Vec3 start = position().add(direction.scale(1.5D)), end = position().add(direction.scale(10.0D));
        List<SeismicWave> line = new ArrayList<>();
        // createWaves is given the floored start and end columns and the zombie's floored height,
        // and fills the list.
        SeismicWave.createWaves(level, line, Mth.floor(start.x), Mth.floor(start.z), Mth.floor(end.x), Mth.floor(end.z),
                Mth.floor(getY()));
        // Clearing first drops any waves left over from an earlier slam.
        waves.clear();
        waves.addAll(line);
    }

    /** One wave a tick: what stands on it is hurt, blocking shields are disabled and ravagers stunned. */
    private void releaseWave(ServerLevel level) {
        SeismicWave wave = waves.poll();
        // A wave outside the room is still taken off the queue, so the line goes on with the next
        // one.
        if (wave == null || !MutantCombat.waveInsideRoom(level, wave)) return;
        wave.affectBlocks(level, null);
        DamageSource source = MutantCombat.damage(level, MutantRegistry.MUTANT_ZOMBIE_SEISMIC_WAVE_DAMAGE_TYPE, this);
        // Victims are living entities in the block space above the wave, other than this zombie,
        // that MutantCombat lets it harm.
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, new AABB(wave.above()),
                e -> e != this && e.isAlive() && MutantCombat.canHarm(this, e))) {
            // Each victim takes twice attack damage (6 at base), and only those the hit lands on
            // are lifted, by adding 0.4 to their upward motion.
            if (victim.hurtServer(level, source, (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 2.0F)) {
                victim.setDeltaMovement(victim.getDeltaMovement().add(0, 0.4D, 0));
                MutantCombat.sendPlayerVelocityPacket(victim);
            }
            // Shield disabling and ravager stunning apply to every victim found, whether or not
            // the damage landed.
            MutantCombat.disableShield(victim, 100);
            MutantCombat.stunRavager(victim);
        }
    }

    /** Grabs the target within reach and hurls it up and away. */
    private void fling(ServerLevel level, LivingEntity target) {
        // This is the same 4-block reach as the skeleton's melee, compared squared.
        if (distanceToSqr(target) > 4.0D * 4.0D || !MutantCombat.canHarm(this, target)) return;
        // If the hit does not land, nothing else happens.
        if (!target.hurtServer(level, damageSources().mobAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 2.0F)) return;
        Vec3 away = target.position().subtract(position()).multiply(1, 0, 1);
        // With the target within 0.01 blocks horizontally, the throw falls back to the zombie's
        // facing; either way the sideways push is 1.2 blocks a tick.
        Vec3 push = (away.lengthSqr() < 1.0E-4D ? Vec3.directionFromRotation(0.0F, getYRot()) : away.normalize()).scale(1.2D);
        // Velocity is replaced rather than added, with 0.9 upward, and hurtMarked makes the server
        // send the new motion.
        target.setDeltaMovement(push.x, 0.9D, push.z);
        target.hurtMarked = true;
        // The shield is disabled only after a hit that landed, with the same 100 the seismic waves
        // pass.
        MutantCombat.disableShield(target, 100);
        MutantCombat.sendPlayerVelocityPacket(target);
    }

    /** Three zombies rise around it; in the Zomboss realm they join the encounter as resurrected summons. */
    private void roar(ServerLevel level, LivingEntity target) {
        for (int i = 0; i < 3; i++) {
            Zombie zombie = EntityType.ZOMBIE.create(level, EntitySpawnReason.MOB_SUMMONED);
            // When create returns null, that zombie is skipped and fewer than three rise.
            if (zombie == null) continue;
            // The base angles are 0, 1/3 and 2/3 of a turn, plus up to a fifth of a turn at
            // random, so the second zombie lands between 120 and 192 degrees; each stands 3 blocks
            // out at the zombie's height.
            double angle = (i / 3.0D + random.nextDouble() * 0.2D) * Math.PI * 2.0D;
            zombie.snapTo(getX() + Math.cos(angle) * 3.0D, getY(), getZ() + Math.sin(angle) * 3.0D, random.nextFloat() * 360.0F, 0.0F);
            if (target != null) zombie.setTarget(target);
            // In the realm the arena takes the zombie; elsewhere it spawns only if its box
            // collides with nothing, and a blocked zombie is dropped.
            if (ZombossArena.inRealm(level)) ZombossArena.addResurrectedSummon(level, this, zombie);
            else if (level.noCollision(zombie)) level.addFreshEntity(zombie);
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Damage from an entity that MutantCombat rules out is refused, and damage with no causing
        // entity goes through.
        if (source.getEntity() != null && !MutantCombat.canHarm(source.getEntity(), this)) return false;
        boolean hurt = super.hurtServer(level, source, amount);
        // The hurt sound plays only if the zombie is alive after the hit, since the death sound
        // plays in die.
        if (hurt && isAlive()) playSound(MutantRegistry.ENTITY_MUTANT_ZOMBIE_HURT_SOUND_EVENT.get(), 1.0F, 1.0F);
        return hurt;
    }

    @Override
    public void die(DamageSource source) {
        boolean wasDead = dead;
        super.die(source);
        // This runs once per death: the clip is cleared so the lying zombie does not finish an
        // attack, and pending waves are dropped. A revive sets dead back to false, so the next
        // death runs this again.
        if (!wasDead && dead) {
            setAnimation(null);
            waves.clear();
            playSound(MutantRegistry.ENTITY_MUTANT_ZOMBIE_DEATH_SOUND_EVENT.get(), 2.0F, 1.0F);
        }
    }

    /** Down until 100; with lives left it revives at 140 at full health, otherwise it fades and is gone. */
    @Override
    protected void tickDeath() {
        // super.tickDeath is never called, so the inherited corpse handling is replaced and the
        // zombie stays until this method removes it.
        if (getRemainingLives() > 0) {
            // This counts and syncs the lying time, and the grunt at 100 marks the start of the
            // revive stretch.
            entityData.set(DEATH_TIME, ++deathTime);
            if (deathTime == DOWN_TICKS) playSound(MutantRegistry.ENTITY_MUTANT_ZOMBIE_GRUNT_SOUND_EVENT.get(), 1.5F, 1.0F);
            if (deathTime >= REVIVE_TICKS) {
                // At 140 it revives: one life is spent, dead is cleared, the counter resets and
                // health refills, so the next aiStep fights again.
                entityData.set(LIVES, getRemainingLives() - 1);
                dead = false;
                deathTime = 0;
                entityData.set(DEATH_TIME, 0);
                setHealth(getMaxHealth());
                playSound(MutantRegistry.ENTITY_MUTANT_ZOMBIE_ROAR_SOUND_EVENT.get(), 2.0F, 1.0F);
            }
        } else if (deathTime < DOWN_TICKS) {
            entityData.set(DEATH_TIME, ++deathTime);
        } else {
            setInvisible(true);
            entityData.set(VANISH_TIME, ++vanishTime);
            if (vanishTime >= VANISH_TICKS) remove(RemovalReason.KILLED);
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Of this class's state only lives are written, so the clip and cooldowns start over after
        // loading.
        output.putInt("Lives", getRemainingLives());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A save without Lives gets the full 3.
        entityData.set(LIVES, input.getIntOr("Lives", MAX_LIVES));
    }
}

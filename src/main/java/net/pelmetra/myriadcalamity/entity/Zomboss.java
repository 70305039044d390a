/*
 * Runs a scripted boss fight as a server-side state machine. The boss entity itself never moves,
 * takes no direct damage and has no AI; separate Part entities for two legs and a head carry its
 * position, collision and hitboxes. Each server tick first handles the death sequence or a pending
 * lethal hit, then any walk in progress. Otherwise it either idles, approaching the challenger and
 * counting down a cooldown, or advances the current skill by its age counter. Skills rotate in a
 * fixed order and spawn summons, tombstones and projectiles tagged with the boss's UUID in
 * persistent data, so ownership checks can find them. Damage reaches the boss only through
 * hurtPart, and any lethal outcome becomes a timed death animation that ends by setting a flag
 * other code reads.
 */
package net.pelmetra.myriadcalamity.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.InterpolationHandler;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.pelmetra.myriadcalamity.MyriadCalamity;
import net.pelmetra.myriadcalamity.config.MyriadConfig;
import net.pelmetra.myriadcalamity.world.PixelFx;
import net.pelmetra.myriadcalamity.world.ZombossArena;

/**
 * While allowDiscardDeath is false, health is held at 1 or above, and setHealth, die and kill all
 * redirect a kill into beginDeathSequence; only clearParts lifts that guard. Part entities refer
 * back to this boss. tick discards the boss whenever the challenger is unset, the level is outside
 * the arena realm, or a leg is gone.
 */
public final class Zomboss extends Mob {
    /**
     * Default max health registered for both the boss and its parts; startEncounter replaces the
     * boss's base value with the configured one.
     */
    private static final double HEALTH = 260;
    /**
     * Persistent-data key holding the owning boss UUID on summons and on effects that
     * copyEncounterOwner tags.
     */
    private static final String SUMMON_OWNER = "MyriadCalamityZomboss";
    /**
     * Persistent-data flag that stops prepareSummon from multiplying a mob's max health more than
     * once, for example when a resurrected zombie is prepared again.
     */
    private static final String SUMMON_HP_SCALED = "MyriadCalamitySummonHpScaled";
    /**
     * Home positions of the two feet. Their midpoint (0, FLOOR, -4) is the target of the opening
     * walk, and they serve as the death-sequence leg starts when a leg field is null.
     */
    private static final Vec3 LEFT = new Vec3(-6, ZombossArena.FLOOR, -4);
    private static final Vec3 RIGHT = new Vec3(6, ZombossArena.FLOOR, -4);
    /**
     * Cached skill order. begin walks through it cyclically, so skills run STOMP, SUMMON, RV,
     * ELEMENTAL, JUMP_SLAM, TOMBSTONES and then repeat.
     */
    private static final Skill[] SKILLS = Skill.values();
    /**
     * Head timeline in skill ticks: the head slides in until HEAD_ENTER, fires its ball at
     * ORB_RELEASE, slides out from HEAD_RETRACT, and the legs return at HEAD_END.
     */
    public static final int HEAD_ENTER = 18;
    public static final int ORB_RELEASE = 26;
    public static final int HEAD_RETRACT = 150;
    public static final int HEAD_END = 168;
    /**
     * Stomp timeline in skill ticks: the foot lands at STOMP_IMPACT, the damage wave grows for
     * STOMP_WAVE more ticks, and the foot is back home at STOMP_END.
     */
    public static final int STOMP_IMPACT = 34;
    public static final int STOMP_WAVE = 14;
    public static final int STOMP_END = 64;
    /**
     * Largest wave radius of a stomp, and also the radius of its warning ring.
     */
    private static final double STOMP_RADIUS = 7;
    /**
     * Margin that ZombossArena.clamp keeps between the falling head's floor target and the room
     * edges.
     */
    private static final double DEATH_HEAD_CLEARANCE = 5.5;
    /**
     * Custom entity-event ids sent with broadcastEntityEvent. The boss handles the two footstep
     * ids in handleEntityEvent, and Part handles PART_HURT.
     */
    private static final byte FOOTSTEP = 76;
    private static final byte HEAVY_FOOTSTEP = 77;
    private static final byte PART_HURT = 78;
    /**
     * Synced to clients so isDying can be read there; set in beginDeathSequence and not cleared
     * afterwards.
     */
    private static final EntityDataAccessor<Boolean> DYING =
            SynchedEntityData.defineId(Zomboss.class, EntityDataSerializers.BOOLEAN);

    private static final int DANGER_RED = 0xFF2E24;
    private static final int WARN_AMBER = 0xFFBC2C;
    private static final int FOOTFALL_DUST = 0xD8DCE0;

    private enum Skill { STOMP, SUMMON, RV, ELEMENTAL, JUMP_SLAM, TOMBSTONES }
    private enum ElementalStage { RETREAT, HEAD, RETURN }

    /**
     * Boss bar for the challenger. Players are added when seen while combat is allowed, or when
     * the encounter stage changes after a walk. All are removed by clearParts and at the final
     * detonation.
     */
    private final ServerBossEvent bar = new ServerBossEvent(
            UUID.randomUUID(),
            Component.translatable("boss.myriad_calamity.zomboss"),
            BossEvent.BossBarColor.GREEN,
            BossEvent.BossBarOverlay.PROGRESS);

    /**
     * UUIDs already struck by the current stomp or jump-slam wave, so each entity is hit at most
     * once per wave; cleared when either skill begins.
     */
    private final Set<UUID> waveHits = new HashSet<>();
    /**
     * Tombstone markers raised by this boss that are still tracked; tickTombstones drops inactive
     * ones and clearTombstones removes all.
     */
    private final List<ZombossTombstone> tombstones = new ArrayList<>();
    /**
     * Player the fight is for; null until startEncounter, and tick discards the boss while it
     * stays null.
     */
    private UUID challenger;
    private Part leftLeg;
    private Part rightLeg;
    private Part head;
    /**
     * Leg that begin picks as nearer to the player; it is the leg the stomp moves.
     */
    private Part steppingLeg;
    private Skill skill;
    private ElementalStage elementalStage;
    private ZombossCombat.Gait gait;
    private ZombossCombat.EncounterStage encounter = ZombossCombat.EncounterStage.OPENING;
    private ZombossCombat.Entrance entrance;
    private ZombossCombat.Retreat retreat;
    /**
     * Index in SKILLS of the skill that begin starts next.
     */
    private int nextSkill;
    /**
     * Ticks since the current skill began. It advances only on ticks with no walk running, and the
     * elemental head logic resets or jumps it.
     */
    private int age;
    /**
     * Idle ticks left before the next skill; it starts at 12 and end sets it to 22.
     */
    private int cooldown = 12;
    /**
     * Caps passed in by startEncounter: one for live summons, one for standing tombstones.
     */
    private int summonLimit;
    private int tombstoneLimit;
    /**
     * Index in ZombossTombstone.KINDS of the next tombstone kind; randomised in startEncounter and
     * advanced after each successful raise.
     */
    private int nextTombstone;
    private int gaitTick;
    /**
     * Client tick of the last footstep event. Starting 100 ticks back keeps the elapsed time
     * passed to ZombossCombat.shake large until the first event arrives.
     */
    private int lastFootstep = -100;
    private float footstepStrength;
    private boolean summonedOnce;
    private boolean nextBallFire;
    /**
     * Boss health already removed through the head during the current emergence, compared against
     * ZombossCombat's head cap.
     */
    private float headDamageTaken;
    /**
     * Set once the head cap is reached; the head is then hidden and its retraction starts early.
     */
    private boolean headRetractingEarly;
    /**
     * Head pivot at the moment of an early retraction. The slide out starts from here instead of
     * from the entrance's inside point.
     */
    private Vec3 headRetractFrom;
    private Vec3 stepOrigin;
    private Vec3 aim;
    /**
     * Stance before the elemental retreat, from which returnLegs computes the re-entry start and
     * walk.
     */
    private Vec3 beforeRetreat;
    private int deathTick;
    /**
     * Set once the death animation has run its full length; read through isDeathSequenceDone.
     */
    private boolean deathFinished;
    /**
     * Lifts the lethal-health guard so a real death or kill can go through; only clearParts sets
     * it.
     */
    private boolean allowDiscardDeath;
    /**
     * Set by setHealth when something tried to drop health to zero. tick turns it into the death
     * sequence, and hurtPart uses it to detect lethal vanilla damage.
     */
    private boolean lethalIntercepted;
    private Vec3 deathHeadStart;
    private Vec3 deathHeadTarget;
    private Vec3 deathLeftLegStart;
    private Vec3 deathRightLegStart;
    private float deathHeadPitchStart;

    /**
     * The boss is driven only by its own tick: AI and gravity are off, and persistence keeps it
     * from despawning during the fight.
     */
    public Zomboss(EntityType<? extends Zomboss> type, Level level) {
        super(type, level);
        setNoAi(true);
        setNoGravity(true);
        setPersistenceRequired();
    }

    public static AttributeSupplier.Builder attributes() {
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, HEALTH);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DYING, false);
    }

    /**
     * Must be called before the first tick, since tick discards a boss with no challenger. Resets
     * health to the configured maximum and stores the summon and tombstone caps.
     */
    public void startEncounter(UUID player, int cap, int tombstones) {
        this.challenger = player;
        this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(MyriadConfig.zombossHealth());
        this.setHealth(this.getMaxHealth());
        this.summonLimit = cap;
        this.tombstoneLimit = tombstones;
        this.nextTombstone = random.nextInt(ZombossTombstone.KINDS.length);
    }

    public UUID challenger() {
        return challenger;
    }

    public boolean isDying() {
        return entityData.get(DYING);
    }

    public boolean isDeathSequenceDone() {
        return deathFinished;
    }

    /**
     * Reads the owner UUID that prepareSummon or copyEncounterOwner stored; empty for entities not
     * tied to any boss.
     */
    private static Optional<UUID> encounterOwner(Entity entity) {
        return entity.getPersistentData().read(SUMMON_OWNER, UUIDUtil.CODEC);
    }

    public static boolean hasEncounterOwner(Entity entity) {
        return encounterOwner(entity).isPresent();
    }

    /**
     * A summon is an owned Mob. ownsEncounterEntity also matches non-mob effects that carry this
     * boss's tag.
     */
    public boolean ownsSummon(Entity entity) {
        return entity instanceof Mob && ownsEncounterEntity(entity);
    }

    public boolean ownsEncounterEntity(Entity entity) {
        return encounterOwner(entity).map(getUUID()::equals).orElse(false);
    }

    /**
     * Lets an effect entity inherit its creator's owner tag, so friendlySummonDamage and the death
     * cleanup treat it like the creator. Nothing is stored when the owner has no tag.
     */
    public static void copyEncounterOwner(Entity owner, Entity effect) {
        encounterOwner(owner).ifPresent(id ->
                effect.getPersistentData().store(SUMMON_OWNER, UUIDUtil.CODEC, id));
    }

    /**
     * Returns true when an owned attacker in the arena realm would hit the boss, any part, any
     * tombstone, or anything tagged with the same boss UUID. Returns false for untagged attackers,
     * null attackers and attackers outside the realm.
     */
    public static boolean friendlySummonDamage(Entity attacker, Entity target) {
        if (attacker == null || !ZombossArena.inRealm(attacker.level())) return false;
        Optional<UUID> attackerOwner = encounterOwner(attacker);
        if (attackerOwner.isEmpty()) return false;
        return target instanceof Zomboss || target instanceof Part || target instanceof ZombossTombstone
                || encounterOwner(target).map(attackerOwner.get()::equals).orElse(false);
    }

    /**
     * Filter used by every damage sweep. It excludes the boss, its parts, tombstones, its own
     * summons, spectators and dead entities, so players and unowned mobs remain.
     */
    boolean canHit(LivingEntity entity) {
        return entity != this && !(entity instanceof Part) && !(entity instanceof ZombossTombstone)
                && !ownsSummon(entity) && !entity.isSpectator() && entity.isAlive();
    }

    /**
     * The boss entity itself cannot be picked, attacked, pushed or count as inside a wall; players
     * interact only with its Part entities.
     */
    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean isInWall() {
        return false;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    /**
     * Physics never changes the boss's position; the legs and head are placed explicitly.
     */
    @Override
    public void move(MoverType type, Vec3 movement) {}

    /**
     * A configured base health above 1024 is returned as is, skipping modifiers and whatever range
     * super.getAttributeValue applies, so getMaxHealth reports the configured value.
     */
    @Override
    public double getAttributeValue(Holder<Attribute> attribute) {
        if (attribute.equals(Attributes.MAX_HEALTH)) {
            double configured = getAttributeBaseValue(attribute);
            if (configured > 1024) return configured;
        }
        return super.getAttributeValue(attribute);
    }

    /**
     * Any attempt to set health to zero or less, from vanilla damage or elsewhere, is held at 1
     * and recorded in lethalIntercepted. The next tick or hurtPart then starts the death sequence.
     */
    @Override
    public void setHealth(float value) {
        if (!allowDiscardDeath && value <= 0) {
            super.setHealth(1);
            lethalIntercepted = true;
            return;
        }
        super.setHealth(value);
    }

    @Override
    public void die(DamageSource source) {
        if (!allowDiscardDeath) {
            super.setHealth(1);
            if (level() instanceof ServerLevel server) {
                beginDeathSequence(server, head);
            }
            return;
        }
        super.die(source);
    }

    @Override
    public void kill(ServerLevel server) {
        if (!allowDiscardDeath) {
            beginDeathSequence(server, head);
            return;
        }
        super.kill(server);
    }

    /**
     * The bar goes only to the challenger, and only once the encounter stage allows combat.
     */
    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        if (encounter.allowsCombat() && player.getUUID().equals(challenger)) {
            bar.addPlayer(player);
        }
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        bar.removePlayer(player);
    }

    /**
     * Tears down the encounter: lifts the lethal guard, hides the bar, discards all three parts
     * and removes tombstones. The boss itself is not discarded here.
     */
    public void clearParts() {
        allowDiscardDeath = true;
        bar.removeAllPlayers();
        if (leftLeg != null) leftLeg.discard();
        if (rightLeg != null) rightLeg.discard();
        if (head != null) head.discard();
        clearTombstones();
    }

    /**
     * removeMarker is called on each tracked marker before the list is emptied.
     */
    private void clearTombstones() {
        tombstones.forEach(ZombossTombstone::removeMarker);
        tombstones.clear();
    }

    /**
     * Order matters here. The death sequence runs first, a pending intercepted kill starts it
     * next, and a walk in progress returns before the skill logic, so age does not advance while
     * walking.
     */
    @Override
    public void tick() {
        super.tick();
        // All logic is server-side; on clients only super.tick runs.
        if (!(level() instanceof ServerLevel level)) return;
        if (challenger == null || !ZombossArena.inRealm(level)) {
            discard();
            return;
        }
        // Once dying, the fight is frozen and only the death animation advances.
        if (encounter == ZombossCombat.EncounterStage.DYING) {
            tickDeathSequence(level);
            return;
        }
        if (lethalIntercepted) {
            beginDeathSequence(level, head);
            return;
        }
        // Pauses the fight without ending it while the challenger is offline or dead.
        if (!isAlive() || !(level.getPlayerByUUID(challenger) instanceof ServerPlayer player)
                || !player.isAlive()) {
            return;
        }
        // First combat tick: both legs spawn at the start of the opening walk, 2 × LEG_OFFSET
        // apart, on a gait built toward the midpoint of LEFT and RIGHT.
        if (leftLeg == null && rightLeg == null) {
            gait = ZombossCombat.openingWalk(LEFT.lerp(RIGHT, 0.5));
            Vec3 outside = gait.from();
            leftLeg = createLeg(level, outside.add(-ZombossCombat.LEG_OFFSET, 0, 0));
            rightLeg = createLeg(level, outside.add(ZombossCombat.LEG_OFFSET, 0, 0));
        }
        // This also catches a leg that createLeg could not add, which leaves the field null.
        if (leftLeg == null || rightLeg == null || leftLeg.isRemoved() || rightLeg.isRemoved()) {
            discard();
            return;
        }
        bar.setProgress(getHealth() / getMaxHealth());
        // The encounter stage can only advance when a walk finishes. A change re-adds the
        // challenger to the bar, which startSeenByPlayer skipped while combat was not yet allowed.
        if (gait != null) {
            ZombossCombat.EncounterStage previous = encounter;
            encounter = encounter.afterWalk(walk(level));
            if (previous != encounter) bar.addPlayer(player);
            return;
        }
        if (!encounter.allowsCombat()) return;
        tickTombstones(level);
        // While idle and more than 16 cooldown ticks remain, a started approach walk pays 16 of
        // them at once. Example: after end the cooldown is 22; an approach leaves 6, the walk
        // runs, then six more ticks pass before begin. Without an approach the full 22 count down.
        if (skill == null) {
            if (cooldown > 16 && approach(player)) cooldown -= 16;
            else {
                cooldown--;
                if (cooldown <= 0) begin(player);
            }
            return;
        }
        age++;
        switch (skill) {
            case STOMP -> stomp(level);
            case SUMMON -> {
                if (age == 20) summon(level, player);
                if (age >= 30) end();
            }
            // RV timeline: a warning at the aim point from tick 1 lasting 23 ticks, smoke every 4
            // ticks from 4 to 20, the throw at tick 24, and the skill ends at 42.
            case RV -> {
                if (age == 1) {
                    warnAt(level, aim, 5.5F, 23, 0xFF2A24);
                }
                if (age < 24 && age % 4 == 0) {
                    PixelFx.burst(level, PixelFx.Kind.SMOKE_PUFF, aim.add(0, .35, 0), 3, .65, .2, .035,
                            .55F, .9F, 14, 0xFFFFFF, false);
                }
                if (age == 24) throwRv(level);
                if (age >= 42) end();
            }
            case ELEMENTAL -> elemental(level, player);
            case JUMP_SLAM -> jumpSlam(level);
            case TOMBSTONES -> {
                if (age == 23) raiseTombstones(level, player);
                if (age >= 38) end();
            }
        }
    }

    /**
     * Picks the next skill in rotation and fixes its targets from the player's position at this
     * moment; later player movement does not move the aim.
     */
    private void begin(ServerPlayer player) {
        skill = SKILLS[nextSkill];
        nextSkill = (nextSkill + 1) % SKILLS.length;
        age = 0;
        Vec3 target = player.position();
        // Ties go to the right leg.
        steppingLeg = target.distanceToSqr(leftLeg.position()) < target.distanceToSqr(rightLeg.position())
                ? leftLeg : rightLeg;
        // The aim is projected to the floor and clamped into the arena with a 2.1 margin; the
        // stomp and the RV throw both use it.
        aim = ZombossArena.clamp(new Vec3(target.x, ZombossArena.FLOOR, target.z), 2.1, 0, 0);
        switch (skill) {
            case STOMP -> {
                stepOrigin = steppingLeg.position();
                waveHits.clear();
                steppingLeg.startStomp();
                steppingLeg.playSound(MyriadCalamity.ZOMBOSS_STEP.get(), 2.2F, .78F);
            }
            case SUMMON -> playSound(MyriadCalamity.ZOMBOSS_SUMMON.get(), 2.2F, 1);
            case RV -> playSound(MyriadCalamity.ZOMBOSS_LAUGH.get(), 2.1F, .96F);
            // Starts walking to the retreat point. tick's walk branch carries the walk, and
            // elemental runs only after it ends.
            case ELEMENTAL -> {
                beforeRetreat = stance();
                elementalStage = ElementalStage.RETREAT;
                retreat = ZombossCombat.retreat(beforeRetreat);
                startWalk(retreat.destination());
            }
            case JUMP_SLAM -> waveHits.clear();
            case TOMBSTONES -> {
                // With no free tombstone slots the skill ends at once and the cooldown restarts.
                if (ZombossTombstoneRules.spawnSlots(tombstoneLimit, tombstones.size()) == 0) {
                    end();
                } else {
                    playSound(MyriadCalamity.ZOMBOSS_TOMBSTONE_RISE.get(), 2.1F, .92F);
                }
            }
        }
    }

    /**
     * Clears the skill and restarts the idle cooldown at 22 ticks.
     */
    private void end() {
        skill = null;
        cooldown = 22;
    }

    /**
     * Midpoint between the two legs, used as the boss's effective position.
     */
    private Vec3 stance() {
        return leftLeg.position().lerp(rightLeg.position(), 0.5);
    }

    /**
     * Returns true only when a walk was started. There is no step when the player is within 4
     * blocks horizontally; otherwise the step is min(3.6, distance - 3.5). Example: a player 10
     * away gives a 3.6 step; a player 5 away gives 1.5.
     */
    private boolean approach(ServerPlayer player) {
        Vec3 center = stance();
        Vec3 toward = player.position().subtract(center).multiply(1, 0, 1);
        if (toward.horizontalDistanceSqr() < 16) return false;
        Vec3 dest = center.add(toward.normalize().scale(Math.min(3.6, toward.length() - 3.5)));
        // Clamp the whole 12-wide body polygon, not only its center point.
        double sideMargin = 2.8F;
        Vec3 next = new Vec3(
                Mth.clamp(dest.x, ZombossArena.MIN_X + sideMargin + ZombossCombat.LEG_OFFSET,
                        ZombossArena.MAX_X - sideMargin - ZombossCombat.LEG_OFFSET),
                ZombossArena.FLOOR,
                Mth.clamp(dest.z, ZombossArena.MIN_Z + sideMargin, ZombossArena.MAX_Z - sideMargin));
        // Steps shorter than about 0.71 blocks after clamping (0.5 squared) are skipped, so an
        // approach pinned against a wall does not use up cooldown.
        if (center.distanceToSqr(next) < 0.5) return false;
        startWalk(next);
        return true;
    }

    /**
     * Setting gait hands control to the walk branch of tick from the next tick on.
     */
    private void startWalk(Vec3 destination) {
        gait = new ZombossCombat.Gait(stance(), destination);
        gaitTick = 0;
    }

    /**
     * Advances the gait by one tick and returns true on the tick it completes. The moving leg
     * lifts on the first tick of each step; with stepTicks 10 that is gait ticks 1, 11 and 21. On
     * landing the leg gets endStep and a light footfall.
     */
    private boolean walk(ServerLevel level) {
        ZombossCombat.Step step = gait.at(++gaitTick);
        Part leg = step.right() ? rightLeg : leftLeg;
        if ((gaitTick - 1) % gait.stepTicks() == 0) {
            leg.startStep();
            leg.playSound(MyriadCalamity.ZOMBOSS_STEP.get(), 2, .95F);
        }
        placeLeg(leg, step.foot(), step.lift());
        if (step.landed()) {
            leg.endStep();
            footfall(level, step.foot(), false);
        }
        if (step.done()) gait = null;
        return step.done();
    }

    /**
     * Broadcast to clients, where handleEntityEvent records the time and strength used by
     * cameraShake.
     */
    void triggerCameraShake(ServerLevel level, boolean heavy) {
        level.broadcastEntityEvent(this, heavy ? HEAVY_FOOTSTEP : FOOTSTEP);
    }

    /**
     * The sounds play at the feet even outside the room. Ground rings and dust are skipped when
     * the raised foot point is outside ZombossArena.ROOM.
     */
    private void footfall(ServerLevel level, Vec3 feet, boolean heavy) {
        triggerCameraShake(level, heavy);
        level.playSound(null, feet.x, feet.y, feet.z, MyriadCalamity.ZOMBOSS_STOMP.get(),
                getSoundSource(), heavy ? 2.8F : 1.9F, heavy ? .88F : 1.18F);
        level.playSound(null, feet.x, feet.y, feet.z, SoundEvents.RAVAGER_STEP,
                getSoundSource(), heavy ? 2.4F : 2.0F, .58F);
        level.playSound(null, feet.x, feet.y, feet.z, SoundEvents.IRON_GOLEM_STEP,
                getSoundSource(), heavy ? 2.2F : 1.8F, .52F);
        if (!ZombossArena.ROOM.contains(feet.add(0, .12, 0))) return;
        PixelFx.groundRing(level, PixelFx.Kind.SHOCKWAVE_RING, feet, heavy ? 1.2F : 1.0F,
                heavy ? 4.6F : 2.8F, heavy ? 15 : 10, FOOTFALL_DUST, false);
        PixelFx.burst(level, PixelFx.Kind.SMOKE_PUFF, feet.add(0, .24, 0), heavy ? 9 : 5,
                1.1, .14, .085, .45F, 1.2F, 16, FOOTFALL_DUST, false);
        if (heavy) {
            PixelFx.burst(level, PixelFx.Kind.ELECTRIC_SPARK, feet.add(0, .35, 0), 8,
                    1.6, .3, .16, .4F, .85F, 10, 0xFFFFFF, true);
        }
    }

    /**
     * On the client, footstep events are consumed here to feed cameraShake; heavy steps get
     * strength 2.1 and light ones 1.15. Other events go to vanilla handling.
     */
    @Override
    public void handleEntityEvent(byte event) {
        if (event == FOOTSTEP || event == HEAVY_FOOTSTEP) {
            lastFootstep = tickCount;
            footstepStrength = event == HEAVY_FOOTSTEP ? 2.1F : 1.15F;
            return;
        }
        super.handleEntityEvent(event);
    }

    /**
     * Elapsed time includes partialTick so the shake stays smooth between ticks.
     */
    public double cameraShake(double partialTick) {
        return ZombossCombat.shake(tickCount + partialTick - lastFootstep, footstepStrength);
    }

    /**
     * Timeline by age: a warning at 1 lasting 33 ticks, and sparks every 3 ticks up to 18. The
     * foot travels from 18 to the impact at 34 along a sine lift peaking at 1.85. The wave grows
     * through STEP_END (48), and the foot returns until 64.
     */
    private void stomp(ServerLevel level) {
        if (age == 1) warnAt(level, aim, (float) STOMP_RADIUS, STOMP_IMPACT - 1, DANGER_RED);
        if (age <= 18 && age % 3 == 0) {
            PixelFx.burst(level, PixelFx.Kind.ELECTRIC_SPARK, steppingLeg.position().add(0, 1.6, 0),
                    5, 1.1, .8, .09, .45F, .85F, 9, WARN_AMBER, true);
        }
        if (age >= 18 && age <= STOMP_IMPACT) {
            // t runs from 0 to 1 over the 16 ticks from 18 to 34. The lift is forced to 0 on the
            // impact tick so the foot lands exactly on the floor.
            double t = (age - 18) / 16.0;
            float lift = age == STOMP_IMPACT ? 0 : (float) (Math.sin(Math.PI * t) * 1.85);
            placeLeg(steppingLeg, stepOrigin.lerp(aim, ZombossCombat.smooth(t)), lift);
            if (age % 3 == 0) {
                PixelFx.burst(level, PixelFx.Kind.SMOKE_PUFF, steppingLeg.position().add(0, .35, 0),
                        3, .9, .2, .05, .55F, 1, 14, 0xFFFFFF, false);
            }
        }
        if (age == STOMP_IMPACT) {
            footfall(level, aim, true);
            explosion(level, aim.add(0, .9, 0), 4.0F);
            PixelFx.groundRing(level, PixelFx.Kind.SHOCKWAVE_RING, aim, 1, (float) STOMP_RADIUS, 14, 0xFF7B24, true);
            PixelFx.burst(level, PixelFx.Kind.SMOKE_PUFF, aim.add(0, .3, 0), 9, 2.2, .2,
                    .12, .8F, 1.6F, 21, FOOTFALL_DUST, false);
        }
        if (age >= STOMP_IMPACT && age <= STEP_END) {
            // The radius grows linearly: at age 34 it is 7 × 1/15, about 0.47; at 48 it reaches 7
            // × 15/15 = 7, the full STOMP_RADIUS.
            double radius = STOMP_RADIUS * (age - STOMP_IMPACT + 1) / 15;
            DamageSource source = damageSources().mobAttack(this);
            float damage = MyriadConfig.scaleZombossDamage(12);
            // The box query is only a coarse filter. The horizontal distance check and waveHits
            // decide, so each victim takes the scaled 12-point hit once, when the front reaches
            // it.
            for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class,
                    area(aim, radius, 2.8), this::canHit)) {
                if (victim.position().subtract(aim).horizontalDistanceSqr() > radius * radius
                        || !waveHits.add(victim.getUUID())) continue;
                impact(victim, aim, source, damage, 1.65);
            }
        }
        // The return starts at 49 with t = 1/16 and reaches stepOrigin exactly at STOMP_END = 64,
        // where the lift is forced to 0.
        if (age > STEP_END) {
            double t = (age - STEP_END) / 16.0;
            placeLeg(steppingLeg, aim.lerp(stepOrigin, ZombossCombat.smooth(t)),
                    age == STOMP_END ? 0 : (float) (1.25 * Math.sin(Math.PI * t)));
        }
        if (age == STOMP_END) {
            steppingLeg.endStomp();
            footfall(level, stepOrigin, false);
            end();
        }
    }

    /**
     * Last tick of the stomp damage wave: 34 + 14 = 48. As a compile-time constant it can be used
     * above its declaration.
     */
    private static final int STEP_END = STOMP_IMPACT + STOMP_WAVE;

    /**
     * Moves a leg and shoves any living entity inside it along the horizontal move, 0.28 per tick
     * plus 0.06 up. Moves under 0.01 blocks, heads and legs with no room bounds shove nothing.
     * hurtMarked makes the server send the new velocity to clients.
     */
    private void placeLeg(Part leg, Vec3 feet, float lift) {
        Vec3 movement = feet.subtract(leg.position()).multiply(1, 0, 1);
        leg.setPos(feet.add(0, lift, 0));
        if (movement.lengthSqr() < 1.0E-4 || !leg.isSolidLeg()) return;

        Vec3 nudge = movement.normalize().scale(0.28);
        for (LivingEntity entity : level().getEntitiesOfClass(LivingEntity.class, leg.getBoundingBox(),
                e -> e != this && !(e instanceof Part)
                        && !(e instanceof ZombossTombstone)
                        && e.isAlive() && !e.isSpectator())) {
            entity.push(nudge.x, 0.06, nudge.z);
            entity.hurtMarked = true;
        }
    }

    /**
     * The windup plays warnings and dust. Both legs then rise and fall together by
     * ZombossCombat.jumpSlamLift until the impact tick. The shockwave runs from impact through
     * tick 72, and the skill ends at JUMP_SLAM_END.
     */
    private void jumpSlam(ServerLevel level) {
        if (age <= ZombossCombat.JUMP_SLAM_WINDUP) {
            Vec3 center = stance();
            if (age == 1) {
                level.playSound(null, center.x, center.y, center.z, MyriadCalamity.ZOMBOSS_STEP.get(),
                        getSoundSource(), 2.2F, .78F);
                level.playSound(null, center.x, center.y, center.z, MyriadCalamity.ZOMBOSS_LAUGH.get(),
                        getSoundSource(), 2.2F, .96F);
                PixelFx.groundRing(level, PixelFx.Kind.WARNING_RING, center, 1.4F, 9.1F, 18, DANGER_RED, true);
                PixelFx.groundRing(level, PixelFx.Kind.WARNING_RING, center.add(0, .012, 0),
                        1.1F, 7.3F, 18, WARN_AMBER, true);
            }
            if (age % 6 == 0) {
                for (Part leg : List.of(leftLeg, rightLeg)) {
                    PixelFx.burst(level, PixelFx.Kind.SMOKE_PUFF, leg.position().add(0, .6, 0),
                            age == ZombossCombat.JUMP_SLAM_WINDUP ? 8 : 4, 1.1, .4, .09, .65F, 1.4F, 18,
                            FOOTFALL_DUST, false);
                }
            }
            // The stomp stamps on both legs drive their client animation; they are cleared at
            // waveEnd.
            if (age == 8) {
                leftLeg.startStomp();
                rightLeg.startStomp();
            }
        }
        if (age >= ZombossCombat.JUMP_SLAM_WINDUP && age <= ZombossCombat.JUMP_SLAM_IMPACT) {
            double y = ZombossArena.FLOOR + ZombossCombat.jumpSlamLift(age);
            // Only the height changes during the jump, so the legs land where they took off.
            leftLeg.setPos(leftLeg.getX(), y, leftLeg.getZ());
            rightLeg.setPos(rightLeg.getX(), y, rightLeg.getZ());
        }
        if (age == ZombossCombat.JUMP_SLAM_IMPACT) {
            Vec3 center = stance();
            level.playSound(null, center.x, center.y, center.z, MyriadCalamity.ZOMBOSS_STOMP.get(),
                    getSoundSource(), 3, .85F);
            triggerCameraShake(level, true);
            PixelFx.groundRing(level, PixelFx.Kind.SHOCKWAVE_RING, center, 1.2F,
                    (float) ZombossCombat.jumpSlamReach(center), 30, 0xFF5620, true);
            for (Part leg : List.of(leftLeg, rightLeg)) {
                Vec3 feet = leg.position();
                explosion(level, feet.add(0, 1, 0), 4.6F);
                PixelFx.burst(level, PixelFx.Kind.SMOKE_PUFF, feet.add(0, .26, 0), 12,
                        2.2, .23, .13, .8F, 1.8F, 24, FOOTFALL_DUST, false);
            }
        }
        int waveEnd = 72;
        if (age >= ZombossCombat.JUMP_SLAM_IMPACT && age <= waveEnd) {
            jumpSlamShockwave(level, stance());
        }
        if (age == waveEnd) {
            leftLeg.endStomp();
            rightLeg.endStomp();
        }
        if (age == ZombossCombat.JUMP_SLAM_END) end();
    }

    /**
     * Each tick hits only victims the ring front passed this tick, between the radius at age - 1
     * and the radius at age; waveHits keeps it to one hit per victim. The whole room is queried
     * because the reach depends on the center. Velocity is set to the launch vector instead of
     * adding knockback.
     */
    private void jumpSlamShockwave(ServerLevel level, Vec3 center) {
        double reach = ZombossCombat.jumpSlamReach(center);
        double previousRadius = ZombossCombat.jumpSlamRadius(age - 1, reach);
        double radius = ZombossCombat.jumpSlamRadius(age, reach);
        DamageSource source = damageSources().mobAttack(this);
        float damage = MyriadConfig.scaleZombossDamage(14);
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, ZombossArena.ROOM, this::canHit)) {
            Vec3 target = victim.position();
            if (!ZombossCombat.jumpSlamHits(center, previousRadius, radius, target)
                    || !waveHits.add(victim.getUUID())) {
                continue;
            }
            victim.hurtServer(level, source, damage);
            victim.setDeltaMovement(ZombossCombat.jumpSlamLaunch(center, target));
            victim.hurtMarked = true;
        }
    }

    /**
     * At most three spawns per summon, or fewer when the budget has fewer slots. mutantPresent
     * becomes true only after a mutant actually spawns, so after a failed mutant spawn the next
     * iteration may try again.
     */
    private void summon(ServerLevel level, ServerPlayer player) {
        ZombossCombat.SummonBudget budget = summonBudget(level);
        boolean mutantPresent = !budget.canAddMutant();
        int slots = Math.min(3, budget.slots(summonLimit));
        for (int i = 0; i < slots; i++) {
            // The first summon brings a mutant; later ones only by chance, and never a second at once.
            boolean mutant = !mutantPresent && (!summonedOnce || random.nextInt(4) == 0);
            EntityType<? extends Mob> type = mutant
                    ? (random.nextBoolean() ? MyriadCalamity.MUTANT_ZOMBIE.get()
                            : MyriadCalamity.MUTANT_SKELETON.get())
                    : (random.nextBoolean() ? EntityType.ZOMBIE : EntityType.SKELETON);
            if (spawnSummon(level, player, type)) {
                mutantPresent |= mutant;
                summonedOnce = true;
            }
        }
    }

    /**
     * Counts this boss's summons among all loaded entities, skipping removed ones and passing
     * whether each is alive. Mutant zombies and skeletons are counted by kind; everything else
     * counts as normal.
     */
    private ZombossCombat.SummonBudget summonBudget(ServerLevel level) {
        ZombossCombat.SummonBudget budget = new ZombossCombat.SummonBudget(0, 0);
        for (Entity entity : level.getAllEntities()) {
            if (ownsSummon(entity) && !entity.isRemoved()) {
                ZombossCombat.SummonKind kind = switch (entity) {
                    case MutantZombie ignored -> ZombossCombat.SummonKind.MUTANT_ZOMBIE;
                    case MutantSkeleton ignored -> ZombossCombat.SummonKind.MUTANT_SKELETON;
                    default -> ZombossCombat.SummonKind.NORMAL;
                };
                budget = budget.withMob(kind, entity.isAlive());
            }
        }
        return budget;
    }

    /**
     * Lets other code add a revived zombie as a summon. It is refused when no slot is free, when
     * the arena does not enclose its box, or when it collides; returns whether it was added.
     */
    public boolean addResurrectedSummon(ServerLevel level, Zombie zombie) {
        if (summonBudget(level).slots(summonLimit) == 0) return false;
        if (ZombossArena.encloses(zombie.getBoundingBox()) && level.noCollision(zombie)) {
            prepareSummon(zombie);
            return level.addFreshEntity(zombie);
        }
        return false;
    }

    /**
     * Tags the mob with this boss's UUID and makes it persistent. Max health is multiplied once
     * per mob by the configured factor, never below 1, and health is refilled. The zombie
     * reinforcement chance is set to zero so that vanilla mechanic cannot spawn extra zombies.
     */
    private void prepareSummon(Mob mob) {
        CompoundTag data = mob.getPersistentData();
        data.store(SUMMON_OWNER, UUIDUtil.CODEC, getUUID());
        if (!data.getBooleanOr(SUMMON_HP_SCALED, false)) {
            AttributeInstance health = mob.getAttribute(Attributes.MAX_HEALTH);
            health.setBaseValue(health.getBaseValue() * Math.max(1.0, MyriadConfig.zombossSummonHealthMultiplier()));
            mob.setHealth(mob.getMaxHealth());
            data.putBoolean(SUMMON_HP_SCALED, true);
        }
        mob.setPersistenceRequired();
        if (mob instanceof Zombie zombie) {
            zombie.getAttribute(Attributes.SPAWN_REINFORCEMENTS_CHANCE).setBaseValue(0);
        }
    }

    /**
     * Returns true only when the mob was added. It tries up to 10 random spots on a ring 5 to 11
     * blocks from the player, clamped into the arena. A spot still within 3 blocks after clamping,
     * with block collision, or with a living entity in the way is rejected. A failed add ends the
     * search.
     */
    private boolean spawnSummon(ServerLevel level, ServerPlayer player, EntityType<? extends Mob> type) {
        Mob mob = type.create(level, EntitySpawnReason.EVENT);
        if (mob == null) return false;
        mob.refreshDimensions();
        prepareSummon(mob);
        if (mob instanceof Skeleton skeleton) {
            skeleton.setItemSlot(EquipmentSlot.MAINHAND, Items.BOW.getDefaultInstance());
        }

        for (int attempt = 0; attempt < 10; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2;
            double radius = 5 + random.nextDouble() * 6;
            Vec3 pos = ZombossArena.clamp(new Vec3(player.getX() + Math.cos(angle) * radius, ZombossArena.FLOOR,
                    player.getZ() + Math.sin(angle) * radius), 1.2, 0, mob.getBbHeight());
            if (pos.distanceToSqr(player.position()) < 9) continue;
            mob.snapTo(pos.x, pos.y, pos.z, random.nextFloat() * 360, 0);
            if (level.noCollision(mob) && level.getEntities(mob, mob.getBoundingBox(), Entity::isAlive).isEmpty()) {
                if (!level.addFreshEntity(mob)) return false;
                if (!player.isCreative()) mob.setTarget(player);

                // Portal rift, shock ring and runes mark the spawn point; mutants get a larger rift and a blast.
                boolean isMutant = mob instanceof MutantZombie || mob instanceof MutantSkeleton;
                float portalRadius = isMutant ? 2.4F : 1.45F;
                PixelFx.groundRing(level, PixelFx.Kind.PORTAL_RIFT, pos.add(0, .015, 0),
                        portalRadius, portalRadius, 24, 0x84FF52, true);
                PixelFx.groundRing(level, PixelFx.Kind.SHOCKWAVE_RING, pos,
                        .7F, portalRadius * 1.4F, 17, 0x6CF838, true);
                PixelFx.burst(level, PixelFx.Kind.TOMBSTONE_RUNE, pos.add(0, .8, 0),
                        isMutant ? 9 : 5, .8, .65, .095, .45F, .9F, 20, 0x84FF52, true);
                if (isMutant) {
                    explosion(level, pos.add(0, 1.4, 0), 2.7F);
                    PixelFx.burst(level, PixelFx.Kind.ELECTRIC_SPARK, pos.add(0, 1.5, 0),
                            8, .9, 1, .14, .45F, .95F, 12, 0xB9FF7A, true);
                }
                mob.playSound(SoundEvents.EVOKER_PREPARE_SUMMON, 1.25F, isMutant ? .65F : 1.1F);
                return true;
            }
        }
        return false;
    }

    /**
     * For each free slot, up to 14 spots 3.75 to 8.75 blocks from the player are tried. A spot
     * needs an empty block at least 3 blocks from the player, free space including 0.5 below the
     * marker, and a base placed by ZombossArena. If the marker cannot be added, the base is
     * removed and that slot gives up. A marker with no valid spot is never added.
     */
    private void raiseTombstones(ServerLevel level, ServerPlayer player) {
        int slots = ZombossTombstoneRules.spawnSlots(tombstoneLimit, tombstones.size());
        for (int i = 0; i < slots; i++) {
            ZombossTombstone marker = MyriadCalamity.ZOMBOSS_TOMBSTONE.get().create(level, EntitySpawnReason.EVENT);
            if (marker == null) return;
            for (int attempt = 0; attempt < 14; attempt++) {
                double angle = random.nextDouble() * Math.PI * 2;
                double radius = 3.75 + random.nextDouble() * 5;
                Vec3 center = ZombossArena.clamp(new Vec3(
                        player.getX() + radius * Math.cos(angle), ZombossArena.FLOOR,
                        player.getZ() + radius * Math.sin(angle)), 1.2, 0, 3.0);
                BlockPos base = BlockPos.containing(center);
                if (Vec3.atBottomCenterOf(base).distanceToSqr(player.position()) < 9
                        || !level.isEmptyBlock(base)) {
                    continue;
                }
                marker.bind(this, base,
                        ZombossTombstone.KINDS[nextTombstone]);
                // The box is extended half a block downward before the collision and entity
                // checks.
                AABB space = marker.getBoundingBox().expandTowards(0, -.5, 0);
                if (!level.noCollision(marker, space)
                        || !level.getEntities(marker, space, Entity::isAlive).isEmpty()
                        || !ZombossArena.placeTombstoneBase(level, this, base)) {
                    continue;
                }
                if (!level.addFreshEntity(marker)) {
                    ZombossArena.removeTombstoneBase(level, base);
                    break;
                }
                tombstones.add(marker);
                // Kinds advance cyclically only on a successful raise, so consecutive tombstones
                // differ while more than one kind exists.
                nextTombstone = (nextTombstone + 1) % ZombossTombstone.KINDS.length;
                int tint = marker.kind().color;
                Vec3 root = Vec3.atBottomCenterOf(base);
                PixelFx.groundRing(level, PixelFx.Kind.SHOCKWAVE_RING, root, .45F, 2.4F,
                        19, tint, true);
                PixelFx.burst(level, PixelFx.Kind.TOMBSTONE_RUNE, marker.position().add(0, .9, 0),
                        8, .6, .8, .09, .4F, .8F, 21, tint, true);
                PixelFx.burst(level, PixelFx.Kind.SMOKE_PUFF, root.add(0, .22, 0), 6,
                        .8, .15, .06, .5F, .95F, 18, 0xFFFFFF, false);
                marker.playSound(MyriadCalamity.ZOMBOSS_TOMBSTONE_RISE.get(), 1.6F, 1.05F);
                break;
            }
        }
    }

    /**
     * Inactive markers are removed every tick, but healing happens once per 20 ticks. Each living
     * owned summon in the room that is below max health gets the heal the combined active auras
     * give at its position.
     */
    private void tickTombstones(ServerLevel level) {
        if (tombstones.isEmpty()) return;
        tombstones.removeIf(marker -> {
            if (marker.active()) return false;
            marker.removeMarker();
            return true;
        });
        if (tickCount % 20 != 0 || tombstones.isEmpty()) return;

        List<ZombossTombstoneRules.Aura> auras = activeAuras();
        for (Mob summon : level.getEntitiesOfClass(Mob.class, ZombossArena.ROOM,
                e -> e.isAlive() && ownsSummon(e))) {
            float heal = ZombossTombstoneRules.at(summon.position(), auras).healPerPulse();
            if (heal > 0 && summon.getHealth() < summon.getMaxHealth()) {
                summon.heal(heal);
            }
        }
    }

    private List<ZombossTombstoneRules.Aura> activeAuras() {
        return tombstones.stream().filter(ZombossTombstone::active)
                .map(ZombossTombstone::aura).toList();
    }

    /**
     * Lets other code query the combined tombstone effects at a position from this boss's active
     * markers.
     */
    public ZombossTombstoneRules.Effects tombstoneEffects(Vec3 position) {
        return ZombossTombstoneRules.at(position, activeAuras());
    }

    /**
     * The RV starts at a position ZombossRvMotion derives from the aim and is launched toward the
     * aim. Sound and smoke play only if it was added.
     */
    private void throwRv(ServerLevel level) {
        ZombossProjectile rv = MyriadCalamity.ZOMBOSS_RV.get().create(level, EntitySpawnReason.EVENT);
        if (rv == null) return;
        Vec3 from = ZombossRvMotion.spawn(aim);
        rv.launchRv(this, from, aim);
        if (level.addFreshEntity(rv)) {
            rv.playSound(MyriadCalamity.ZOMBOSS_RV_THROW.get(), 2.6F, 1);
            PixelFx.burst(level, PixelFx.Kind.SMOKE_PUFF, from.add(0, 1, 0), 6,
                    1.1, .55, .08, .8F, 1.6F, 20, 0xFFFFFF, false);
        }
    }

    /**
     * Returns false when the head cannot be created or added, which makes elemental send the legs
     * back. The entrance is chosen near a random point up to 6 blocks from the player on each
     * axis. The ball element depends on which owned non-RV balls already exist in the room.
     */
    private boolean beginEmergence(ServerLevel level, ServerPlayer player) {
        Vec3 near = player.position().add(random.nextDouble() * 12 - 6, 0,
                random.nextDouble() * 12 - 6);
        entrance = retreat.headEntrance(random.nextBoolean(), near);
        // Head-damage tracking is reset for each emergence.
        headDamageTaken = 0;
        headRetractingEarly = false;
        headRetractFrom = null;
        boolean hasFire = false;
        boolean hasIce = false;
        for (ZombossProjectile ball : level.getEntitiesOfClass(ZombossProjectile.class, ZombossArena.ROOM,
                candidate -> candidate.isAlive() && !candidate.isRv() && candidate.isOwnedBy(this))) {
            hasFire |= ball.isFireBall();
            hasIce |= !ball.isFireBall();
        }
        nextBallFire = ZombossCombat.chooseBallFire(hasFire, hasIce, random.nextBoolean());
        head = MyriadCalamity.ZOMBOSS_PART.get().create(level, EntitySpawnReason.EVENT);
        if (head == null) return false;
        head.bind(this, true);
        positionHead(player, entrance.outside());
        if (!level.addFreshEntity(head)) {
            head = null;
            return false;
        }
        headRift(level, 23);
        head.playSound(MyriadCalamity.ZOMBOSS_HEAD_EMERGE.get(), 2.6F, .95F);
        head.playSound(MyriadCalamity.ZOMBOSS_LAUGH.get(), 2.1F, 1);
        return true;
    }

    /**
     * Stage flow: RETREAT runs after the retreat walk. If the legs' bounds allow it and the head
     * spawns, the stage becomes HEAD with age 0; otherwise the legs return at once. HEAD animates
     * until HEAD_END, then returnLegs starts a re-entry walk, and the first skill tick after that
     * walk ends the skill in RETURN.
     */
    private void elemental(ServerLevel level, ServerPlayer player) {
        switch (elementalStage) {
            case RETREAT -> {
                if (!ZombossCombat.canEmerge(leftLeg.physicalBounds(), rightLeg.physicalBounds())
                        || !beginEmergence(level, player)) {
                    returnLegs();
                    return;
                }
                elementalStage = ElementalStage.HEAD;
                age = 0;
            }
            case HEAD -> animateHead(level, player);
            case RETURN -> end();
        }
    }

    /**
     * Discards the head if there is one, snaps both legs to the re-entry start 2 × LEG_OFFSET
     * apart, and starts a walk back toward the pre-retreat stance.
     */
    private void returnLegs() {
        if (head != null) head.discard();
        head = null;
        elementalStage = ElementalStage.RETURN;
        Vec3 start = ZombossCombat.reentryStart(beforeRetreat);
        leftLeg.setPos(start.x - ZombossCombat.LEG_OFFSET, start.y, start.z);
        rightLeg.setPos(start.x + ZombossCombat.LEG_OFFSET, start.y, start.z);
        gait = ZombossCombat.reentryWalk(beforeRetreat);
        gaitTick = 0;
    }

    /**
     * The pivot is the point the head looks from. Ticks 0 to 18 slide it from outside to inside,
     * where it holds. From HEAD_RETRACT it slides back out over 18 ticks to HEAD_END; an early
     * retraction starts from headRetractFrom.
     */
    private void animateHead(ServerLevel level, ServerPlayer player) {
        if (head == null || head.isRemoved()) {
            returnLegs();
            return;
        }
        Vec3 pivot = entrance.inside();
        if (age <= HEAD_ENTER) {
            pivot = entrance.outside().lerp(pivot, ZombossCombat.smooth(age / (double) HEAD_ENTER));
        } else if (age >= HEAD_RETRACT) {
            Vec3 start = headRetractFrom != null ? headRetractFrom : pivot;
            pivot = start.lerp(entrance.outside(),
                    ZombossCombat.smooth((age - HEAD_RETRACT) / (double) (HEAD_END - HEAD_RETRACT)));
        }
        ZombossCombat.Facing facing = positionHead(player, pivot);

        // Charge effects at the muzzle on even ticks 14 to 24, before the ball is released at 26.
        if (age >= ORB_RELEASE - 12 && age < ORB_RELEASE && age % 2 == 0) {
            Vec3 muzzle = facing.muzzle(pivot);
            PixelFx.burst(level, nextBallFire ? PixelFx.Kind.FIRE_BURST : PixelFx.Kind.ICE_SHATTER,
                    muzzle, 4, .85, .75, .085, .65F, 1.2F, 10, 0xFFFFFF, true);
        }
        if (age == ORB_RELEASE) {
            ZombossProjectile ball = MyriadCalamity.ZOMBOSS_ELEMENTAL_BALL.get()
                    .create(level, EntitySpawnReason.EVENT);
            if (ball != null) {
                Vec3 muzzle = facing.muzzle(pivot);
                ball.launchBall(this, muzzle, facing.forward(), nextBallFire);
                if (level.addFreshEntity(ball)) {
                    ball.playSound(nextBallFire ? MyriadCalamity.ZOMBOSS_FIREBALL.get()
                            : MyriadCalamity.ZOMBOSS_ICEBALL.get(), 2.6F, 1);
                    PixelFx.burst(level, nextBallFire ? PixelFx.Kind.FIRE_BURST : PixelFx.Kind.ICE_SHATTER,
                            muzzle, 9, 1.25, 1.1, .18, .85F, 1.6F, 13, 0xFFFFFF, true);
                    explosion(level, muzzle, 2.3F);
                }
            }
        }
        // The early-break path in hurtPart sets age to HEAD_RETRACT and calls startHeadRetraction
        // itself; age then moves past that value, so this call runs only on the normal schedule.
        if (age == HEAD_RETRACT) startHeadRetraction(level, head);
        if (age >= HEAD_END) returnLegs();
    }

    private void startHeadRetraction(ServerLevel level, Part part) {
        part.startRetract();
        part.playSound(MyriadCalamity.ZOMBOSS_HEAD_RETRACT.get(), 2.4F, .96F);
        headRift(level, 22);
    }

    /**
     * The rift is drawn on the wall at the entrance crossing, facing opposite the retreat's
     * outward direction; the sparks and smoke sit 0.6 blocks in from it.
     */
    private void headRift(ServerLevel level, int duration) {
        Vec3 normal = Vec3.atLowerCornerOf(retreat.outward().getOpposite().getUnitVec3i());
        Vec3 crossing = entrance.crossing();
        PixelFx.wallRift(level, crossing, normal, 6.8F, duration);
        Vec3 inside = crossing.add(normal.scale(0.6));
        PixelFx.burst(level, PixelFx.Kind.ELECTRIC_SPARK, inside, 9, .9, 1.05, .15,
                .45F, 1, 13, 0xB98EFF, true);
        PixelFx.burst(level, PixelFx.Kind.SMOKE_PUFF, inside, 7, 1.4, .9, .07,
                .65F, 1.35F, 20, 0xFFFFFF, false);
    }

    /**
     * Turns the head toward the player's eyes and places it 0.96 below the pivot, matching the
     * 0.96 that physicalBounds adds back. It is exposed, and so can take damage, only while not
     * retracting early and while part of its box is in the room.
     */
    private ZombossCombat.Facing positionHead(ServerPlayer player, Vec3 pivot) {
        ZombossCombat.Facing facing = ZombossCombat.Facing.toward(pivot, player.getEyePosition());
        head.setYRot(facing.yaw());
        head.setYHeadRot(facing.yaw());
        head.setXRot(facing.pitch());
        head.setPos(pivot.subtract(0, 0.96F, 0));
        head.setExposed(!headRetractingEarly && head.hasRoomBounds());
        return facing;
    }

    /**
     * Returns null when creation or adding fails; tick then discards the boss.
     */
    private Part createLeg(ServerLevel level, Vec3 pos) {
        Part part = MyriadCalamity.ZOMBOSS_PART.get().create(level, EntitySpawnReason.EVENT);
        if (part == null) return null;
        part.bind(this, false);
        part.snapTo(pos.x, pos.y, pos.z, 0, 0);
        return level.addFreshEntity(part) ? part : null;
    }

    /**
     * Square box of half-width radius around center, from 1 below it to height above it.
     */
    static AABB area(Vec3 center, double radius, double height) {
        return new AABB(center.x - radius, center.y - 1, center.z - radius,
                center.x + radius, center.y + height, center.z + radius);
    }

    /**
     * An outer ring at full radius in the given color, plus an amber ring inside it at 85% of the
     * radius, raised 0.012.
     */
    private static void warnAt(ServerLevel level, Vec3 center, float radius, int duration, int color) {
        PixelFx.groundRing(level, PixelFx.Kind.WARNING_RING, center, radius, radius, duration, color, true);
        PixelFx.groundRing(level, PixelFx.Kind.WARNING_RING, center.add(0, .012, 0),
                radius * .85F, .8F, duration, WARN_AMBER, true);
    }

    private static void explosion(ServerLevel level, Vec3 center, float scale) {
        PixelFx.emit(level, PixelFx.Kind.EXPLOSION, center, Vec3.ZERO, scale, scale * 1.2F,
                16, 0xFFFFFF, true);
    }

    /**
     * Returns false when the victim is not on a server level or rejects the damage; no knockback
     * is applied then. knockback gets the direction from victim to center. When the two almost
     * coincide, x becomes 0.01 so the direction is not zero.
     */
    static boolean impact(LivingEntity victim, Vec3 center, DamageSource source, float damage, double strength) {
        if (!(victim.level() instanceof ServerLevel server)
                || !victim.hurtServer(server, source, damage)) return false;
        double x = center.x - victim.getX();
        double z = center.z - victim.getZ();
        if (x * x + z * z < 1.0E-4) x = 0.01;
        victim.knockback(strength, x, z);
        victim.hurtMarked = true;
        return true;
    }

    /**
     * Returns whether the hit counted. Hits are rejected while dying, while a lethal hit is
     * pending, for zero scaled damage, and from the boss or its summons. Head hits are limited by
     * a per-emergence cap on boss health: a head hit may kill only when the remaining cap covers
     * all current health.
     */
    private boolean hurtPart(Part part, DamageSource source, float amount) {
        if (encounter == ZombossCombat.EncounterStage.DYING
                || lethalIntercepted
                || !(level() instanceof ServerLevel server)) return false;
        Entity attacker = source.getEntity();
        float damage = ZombossCombat.partDamage(part.isHead(), part.exposed(), amount);
        if (damage <= 0 || !isAlive() || attacker == this || (attacker != null && ownsSummon(attacker))) return false;

        float maxHealth = getMaxHealth();
        float remaining = 0;
        if (part.isHead()) {
            if (headRetractingEarly || ZombossCombat.headCapReached(headDamageTaken, maxHealth)) {
                return false;
            }
            // remaining is the head cap left for this emergence; for leg hits it stays 0.
            remaining = Math.max(0, ZombossCombat.headEmergenceCap(maxHealth) - headDamageTaken);
            damage = ZombossCombat.clampHeadDamage(damage, headDamageTaken, maxHealth);
            if (damage <= 0) return false;
        }

        float beforeHp = getHealth();
        lethalIntercepted = false;
        // Example: at health 30 with 40 cap left, a head hit can kill. At health 100 with 40 left
        // it cannot, and such a hit takes at most 40.
        boolean canDieThisHit = !part.isHead() || beforeHp <= remaining + 1.0E-4F;
        // A lethal hit skips vanilla damage, which the setHealth override would intercept,
        // and starts the death sequence directly.
        boolean lethal = canDieThisHit && damage >= beforeHp;
        if (!lethal) {
            // super.hurtServer is the vanilla damage path; this class's own override rejects
            // everything.
            if (!super.hurtServer(server, source, damage)) return false;
            // Vanilla damage that reaches zero is caught by setHealth, so lethalIntercepted, not
            // getHealth, usually shows a lethal drop. It is cleared at once so tick does not start
            // a second death sequence.
            boolean droppedToZero = lethalIntercepted || getHealth() <= 0
                    || encounter == ZombossCombat.EncounterStage.DYING;
            lethalIntercepted = false;
            // A head hit that cannot kill only takes up to the remaining head cap.
            lethal = canDieThisHit && droppedToZero;
            if (!canDieThisHit && droppedToZero) {
                super.setHealth(Math.max(1, beforeHp - remaining));
            }
        }
        if (lethal) {
            super.setHealth(1);
            bar.setProgress(0F);
        } else {
            // Example: at health 100 with 20 head cap left, vanilla takes 30. Health is set back
            // to 80 and only 20 counts against the cap.
            if (part.isHead()) {
                float actualLost = Math.max(0, beforeHp - getHealth());
                if (actualLost > remaining) {
                    super.setHealth(Math.max(1, beforeHp - remaining));
                    actualLost = remaining;
                }
                headDamageTaken += actualLost;
                // Reaching the cap hides the head at once. If it has not yet started retracting,
                // the retraction jumps ahead and starts from where the head is now.
                if (ZombossCombat.headCapReached(headDamageTaken, maxHealth)) {
                    headRetractingEarly = true;
                    part.setExposed(false);
                    if (age < HEAD_RETRACT) {
                        headRetractFrom = part.position().add(0, 0.96F, 0);
                        age = HEAD_RETRACT;
                        startHeadRetraction(server, part);
                        // An early break also gets a smoke burst at the head.
                        PixelFx.burst(server, PixelFx.Kind.SMOKE_PUFF,
                                part.getBoundingBox().getCenter(), 7, 1.4, .9, .07,
                                .65F, 1.35F, 20, 0xFFFFFF, false);
                    }
                }
            }
            bar.setProgress(getHealth() / maxHealth);
        }
        // hurtTime is set here on the server, and PART_HURT sets the same value on clients.
        part.hurtTime = 10;
        server.broadcastEntityEvent(part, PART_HURT);
        part.playSound(MyriadCalamity.ZOMBOSS_HURT.get(), 1.8F, .95F + random.nextFloat() * .15F);
        PixelFx.burst(server, PixelFx.Kind.ELECTRIC_SPARK, part.getBoundingBox().getCenter(),
                lethal ? 12 : 7, 1.2, .9, .15, .45F, 1, 11, 0xFFFFFF, true);
        if (lethal) beginDeathSequence(server, part);
        return true;
    }

    /**
     * Runs only once; later calls return immediately. Health is pinned at 1 so the boss stays
     * alive for its parts and animation, while the synced DYING flag tells clients.
     */
    private void beginDeathSequence(ServerLevel level, Part hitPart) {
        if (encounter == ZombossCombat.EncounterStage.DYING) return;
        encounter = ZombossCombat.EncounterStage.DYING;
        entityData.set(DYING, true);
        super.setHealth(1);
        bar.setProgress(0F);
        clearFire();
        removeAllEffects();
        skill = null;
        gait = null;
        deathTick = 0;

        // Remove tombstones, boss projectiles, summons and their projectiles so nothing keeps
        // fighting during the death animation.
        clearTombstones();
        // Entities are collected into a list before discarding, so getAllEntities is not changed
        // while it is iterated. Every ZombossProjectile is removed whatever its owner, along with
        // entities tagged with this boss's UUID and projectiles shot by its summons.
        List<Entity> cleanup = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof ZombossProjectile || ownsEncounterEntity(entity)
                    || (entity instanceof Projectile projectile
                    && projectile.getOwner() != null
                    && ownsSummon(projectile.getOwner()))) {
                cleanup.add(entity);
            }
        }
        cleanup.forEach(Entity::discard);

        // The existing head is preferred, then the part that took the killing hit; a new head is
        // created only when neither is usable.
        if (head == null && hitPart != null && hitPart.isHead() && !hitPart.isRemoved()) {
            head = hitPart;
        }
        boolean newHead = head == null || head.isRemoved();
        Vec3 fallback = new Vec3(.5, 135.5, -2);
        if (newHead) {
            head = MyriadCalamity.ZOMBOSS_PART.get().create(level, EntitySpawnReason.EVENT);
            if (head != null) head.bind(this, true);
        }
        // A new head, or one outside the room, is placed at a fixed fallback point facing the
        // challenger's eyes, or facing a fixed point when the challenger is not found.
        if (head != null && (newHead || !ZombossArena.ROOM.contains(head.position()))) {
            Player player = challenger == null ? null : level.getPlayerByUUID(challenger);
            Vec3 target = player == null ? new Vec3(.5, 131, 11.5)
                    : player.getEyePosition();
            ZombossCombat.Facing facing = ZombossCombat.Facing.toward(
                    fallback.add(0, 0.96F, 0), target);
            head.snapTo(fallback.x, fallback.y, fallback.z, facing.yaw(), facing.pitch());
            head.setYHeadRot(facing.yaw());
        }
        if (newHead && head != null) {
            if (!level.addFreshEntity(head)) head = null;
        }

        // The falling head's start and target are recorded once here and read each death tick. The
        // target is the start projected to the floor and kept 5.5 from the room edges.
        deathHeadStart = head == null ? fallback : head.position();
        deathHeadTarget = ZombossArena.clamp(
                new Vec3(deathHeadStart.x, ZombossArena.FLOOR, deathHeadStart.z),
                DEATH_HEAD_CLEARANCE, 0, 0);
        deathHeadPitchStart = head == null ? 0 : head.getXRot();
        deathLeftLegStart = leftLeg == null ? LEFT : leftLeg.position();
        deathRightLegStart = rightLeg == null ? RIGHT : rightLeg.position();

        Vec3 center = deathHeadStart.add(0, 2, 0);
        if (head != null) {
            head.setExposed(false);
            head.startDeath();
            center = head.getBoundingBox().getCenter();
        }
        level.playSound(null, center.x, center.y, center.z, MyriadCalamity.ZOMBOSS_LAUGH.get(),
                getSoundSource(), 2.7F, .62F);
        level.playSound(null, center.x, center.y, center.z, MyriadCalamity.ZOMBOSS_HURT.get(),
                getSoundSource(), 2.1F, .72F);
        triggerCameraShake(level, true);
        PixelFx.burst(level, PixelFx.Kind.ELECTRIC_SPARK, center, 13, 2.2, 1.4, .16,
                .5F, 1.25F, 14, 0xFFE18A, true);
        PixelFx.burst(level, PixelFx.Kind.SMOKE_PUFF, center, 7, 1.65, .75, .085,
                .65F, 1.25F, 20, 0xFFFFFF, false);
    }

    /**
     * Each tick the legs sink until DEATH_LEG_SINK_TICKS, and the head slides toward its floor
     * target over 20 ticks while its pitch eases to 16. At most one timed event fires per tick,
     * checked in this order: the head drop impact, a chain blast every 6 ticks from 26 to 76, then
     * the final detonation. The boss is not removed here; it only sets deathFinished.
     */
    private void tickDeathSequence(ServerLevel level) {
        deathTick++;
        bar.setProgress(0F);

        if (deathTick <= ZombossCombat.DEATH_LEG_SINK_TICKS) {
            sinkDeathLeg(level, leftLeg, deathLeftLegStart);
            sinkDeathLeg(level, rightLeg, deathRightLegStart);
            // sinkDeathLeg has just discarded both legs on this tick, so the fields are dropped.
            if (deathTick == ZombossCombat.DEATH_LEG_SINK_TICKS) {
                leftLeg = null;
                rightLeg = null;
            }
        }
        if (head != null && !head.isRemoved() && deathTick < ZombossCombat.DEATH_DETONATE_TICK) {
            double progress = ZombossCombat.smooth(Math.min(1, deathTick / 20.0));
            Vec3 position = deathHeadStart.lerp(deathHeadTarget, progress);
            float pitch = Mth.lerp((float) progress, deathHeadPitchStart, 16);
            head.setXRot(pitch);
            head.setPos(position.x, ZombossCombat.deathHeadY(deathTick, deathHeadStart.y), position.z);
        }

        if (deathTick == ZombossCombat.DEATH_DROP_TICKS) {
            deathHeadImpact(level);
        } else if (deathTick >= 26
                && deathTick <= 76
                && (deathTick - 26) % 6 == 0) {
            deathChainBlast(level);
        } else if (deathTick == ZombossCombat.DEATH_DETONATE_TICK) {
            deathDetonation(level);
        }
        if (deathTick >= ZombossCombat.DEATH_DURATION) deathFinished = true;
    }

    /**
     * Holds the leg at its start x and z while ZombossCombat.deathLegY lowers it. Dust rises every
     * 3 ticks (1, 4, 7, ...) where the base lies inside the room.
     */
    private void sinkDeathLeg(ServerLevel level, Part leg, Vec3 start) {
        if (leg == null || leg.isRemoved()) return;
        leg.setPos(start.x, ZombossCombat.deathLegY(deathTick, start.y), start.z);
        Vec3 base = new Vec3(start.x, 129.2, start.z);
        if (deathTick % 3 == 1 && ZombossArena.ROOM.contains(base)) {
            PixelFx.burst(level, PixelFx.Kind.SMOKE_PUFF, base, 3, 1.4, .15, .09,
                    .8F, 1.55F, 19, FOOTFALL_DUST, false);
        }
        if (deathTick == ZombossCombat.DEATH_LEG_SINK_TICKS) leg.discard();
    }

    /**
     * A shockwave, an explosion, sparks and twelve dust puffs set 30 degrees apart on a 2.4-block
     * circle, each drifting outward. The sound comes from the head if it exists, otherwise from
     * the target point.
     */
    private void deathHeadImpact(ServerLevel level) {
        Vec3 pos = deathHeadTarget;
        if (head != null && !head.isRemoved()) {
            head.playSound(MyriadCalamity.ZOMBOSS_STOMP.get(), 3, .72F);
        } else {
            level.playSound(null, pos.x, pos.y, pos.z, MyriadCalamity.ZOMBOSS_STOMP.get(),
                    getSoundSource(), 3, .72F);
        }
        triggerCameraShake(level, true);
        PixelFx.groundRing(level, PixelFx.Kind.SHOCKWAVE_RING, pos, 1.2F, 9.5F, 19,
                0xE8A55A, true);
        explosion(level, pos.add(0, 1.05, 0), 4.2F);
        for (int i = 0; i < 12; i++) {
            double angle = i * Math.PI / 6;
            Vec3 outward = new Vec3(Math.cos(angle), 0, Math.sin(angle));
            PixelFx.emit(level, PixelFx.Kind.SMOKE_PUFF, pos.add(outward.scale(2.4)).add(0, .28, 0),
                    outward.scale(.13).add(0, .07, 0), .85F, 1.65F, 22, FOOTFALL_DUST, false);
        }
        PixelFx.burst(level, PixelFx.Kind.ELECTRIC_SPARK, pos.add(0, 1, 0), 13, 2.1,
                .7, .19, .45F, 1.15F, 13, 0xFFD87A, true);
    }

    /**
     * Blasts fall on ticks 26, 32, ... 74, giving indices 0 to 8. Each lands at a random spot
     * around the head, up to 2.1 off horizontally and 0.6 to 3.6 up.
     */
    private void deathChainBlast(ServerLevel level) {
        int blast = (deathTick - 26) / 6;
        Vec3 origin = head != null && !head.isRemoved() ? head.position() : deathHeadTarget;
        Vec3 center = origin.add((random.nextDouble() - .5) * 4.2,
                .6 + random.nextDouble() * 3.0,
                (random.nextDouble() - .5) * 4.2);
        explosion(level, center, Mth.lerp(random.nextFloat(), 2.4F, 3.8F));
        PixelFx.burst(level, PixelFx.Kind.FIRE_BURST, center, 3, .9, .7, .14,
                .7F, 1.35F, 14, 0xFFFFFF, true);
        PixelFx.burst(level, PixelFx.Kind.ELECTRIC_SPARK, center, 4, 1.05, .8, .18,
                .4F, .95F, 12, 0xFFFFFF, true);
        PixelFx.burst(level, PixelFx.Kind.SMOKE_PUFF, center, 3, 1.2, .7, .095,
                .8F, 1.45F, 20, 0xFFFFFF, false);
        // Alternate the crash and explosion sounds, rising in pitch with each blast.
        SoundEvent sound = blast % 2 == 0
                ? MyriadCalamity.ZOMBOSS_RV_CRASH.get()
                : SoundEvents.GENERIC_EXPLODE.value();
        // Pitch climbs from 0.75 at blast 0 to 0.75 + 8 × 0.055 = 1.19 at blast 8. The even
        // blasts, five in all, also shake the camera.
        level.playSound(null, center.x, center.y, center.z, sound, getSoundSource(),
                2.2F, .75F + blast * .055F);
        if (blast % 2 == 0) triggerCameraShake(level, true);
    }

    /**
     * The final blast is one large explosion plus six smaller ones 60 degrees apart on a 3.2-block
     * circle, at random heights up to 2. Then the head is discarded and the bar hidden.
     */
    private void deathDetonation(ServerLevel level) {
        Vec3 center = head != null && !head.isRemoved()
                ? head.getBoundingBox().getCenter()
                : deathHeadTarget.add(0, 2, 0);
        level.playSound(null, center.x, center.y, center.z,
                MyriadCalamity.ZOMBOSS_DEFEAT.get(), getSoundSource(), 3.2F, .92F);
        triggerCameraShake(level, true);
        explosion(level, center, 6.8F);
        for (int i = 0; i < 6; i++) {
            double angle = i * Math.PI / 3;
            explosion(level, center.add(Math.cos(angle) * 3.2,
                    random.nextDouble() * 2, Math.sin(angle) * 3.2), 4.2F);
        }
        PixelFx.groundRing(level, PixelFx.Kind.SHOCKWAVE_RING, deathHeadTarget, 1.5F,
                16.5F, 26, 0xFF9830, true);
        PixelFx.burst(level, PixelFx.Kind.FIRE_BURST, center, 8, 3.3, 1.8, .24,
                1.3F, 2.5F, 22, 0xFFFFFF, true);
        PixelFx.burst(level, PixelFx.Kind.ELECTRIC_SPARK, center, 8, 3.4, 1.7, .28,
                .75F, 1.6F, 17, 0xFFFFFF, true);
        PixelFx.burst(level, PixelFx.Kind.SMOKE_PUFF, center, 10, 4.0, 1.5, .15,
                1.45F, 2.9F, 35, 0xFFFFFF, false);
        if (head != null) head.discard();
        head = null;
        bar.removeAllPlayers();
    }

    /**
     * One entity class serves as both legs and head, told apart by the synced HEAD flag. Animation
     * state is synced as game-time start stamps, with -1 meaning not running, so clients derive
     * ages without extra packets. Damage is decided by the owning boss, whose reference is set
     * only on the server.
     */
    public static final class Part extends Mob {
        private static final EntityDataAccessor<Boolean> HEAD =
                SynchedEntityData.defineId(Part.class, EntityDataSerializers.BOOLEAN);
        private static final EntityDataAccessor<Boolean> EXPOSED =
                SynchedEntityData.defineId(Part.class, EntityDataSerializers.BOOLEAN);
        private static final EntityDataAccessor<Long> STOMP_START =
                SynchedEntityData.defineId(Part.class, EntityDataSerializers.LONG);
        private static final EntityDataAccessor<Long> STEP_START =
                SynchedEntityData.defineId(Part.class, EntityDataSerializers.LONG);
        private static final EntityDataAccessor<Long> DEATH_START =
                SynchedEntityData.defineId(Part.class, EntityDataSerializers.LONG);
        private static final EntityDataAccessor<Long> RETRACT_START =
                SynchedEntityData.defineId(Part.class, EntityDataSerializers.LONG);
        /**
         * A leg correction more than 8 blocks away (64 squared) beyond the room's minimum z jumps
         * instantly. setOldPosAndRot also resets the previous position, so rendering does not
         * blend from the old spot.
         */
        private final InterpolationHandler partInterpolation = new InterpolationHandler(this) {
            @Override
            public void interpolateTo(Vec3 pos, float yRot, float xRot) {
                // Snap distant leg corrections beyond the room edge instead of interpolating them
                // across the sky; local stepping keeps smooth client interpolation.
                if (!Part.this.isHead() && pos.z < ZombossArena.MIN_Z
                        && Part.this.distanceToSqr(pos.x, Part.this.getY(), pos.z) > 64) {
                    Part.this.absSnapTo(pos.x, pos.y, pos.z, yRot, xRot);
                    Part.this.setOldPosAndRot();
                    cancel();
                    return;
                }
                super.interpolateTo(pos, yRot, xRot);
            }
        };
        /**
         * Set by bind on the server; clients leave it null, which is why the discard check in tick
         * runs only on the server.
         */
        private Zomboss boss;

        public Part(EntityType<? extends Part> type, Level level) {
            super(type, level);
            setNoAi(true);
            setNoGravity(true);
        }

        public static AttributeSupplier.Builder attributes() {
            return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, HEALTH);
        }

        @Override
        protected void defineSynchedData(SynchedEntityData.Builder builder) {
            super.defineSynchedData(builder);
            builder.define(HEAD, false);
            builder.define(EXPOSED, false);
            builder.define(STOMP_START, -1L);
            builder.define(STEP_START, -1L);
            builder.define(DEATH_START, -1L);
            builder.define(RETRACT_START, -1L);
        }

        /**
         * Changing HEAD triggers refreshDimensions through onSyncedDataUpdated, switching between
         * head and leg sizes.
         */
        void bind(Zomboss owner, boolean head) {
            boss = owner;
            entityData.set(HEAD, head);
        }

        public boolean isHead() {
            return entityData.get(HEAD);
        }

        public boolean exposed() {
            return entityData.get(EXPOSED);
        }

        void setExposed(boolean exposed) {
            entityData.set(EXPOSED, exposed);
        }

        void startStomp() {
            entityData.set(STOMP_START, level().getGameTime());
        }

        void endStomp() {
            entityData.set(STOMP_START, -1L);
        }

        void startStep() {
            entityData.set(STEP_START, level().getGameTime());
        }

        void endStep() {
            entityData.set(STEP_START, -1L);
        }

        void startDeath() {
            entityData.set(DEATH_START, level().getGameTime());
        }

        void startRetract() {
            entityData.set(RETRACT_START, level().getGameTime());
        }

        /**
         * The age accessors return -1 when not running. Otherwise they return ticks since the
         * stamp plus the partial tick, never below 0; stompAge is also capped at STOMP_END.
         */
        public double retractAge(float partial) {
            long start = entityData.get(RETRACT_START);
            return start < 0 ? -1.0 : Math.max(0, level().getGameTime() - start + partial);
        }

        public double stompAge(float partial) {
            long start = entityData.get(STOMP_START);
            return start < 0 ? -1 : Math.clamp(level().getGameTime() - start + partial, 0, STOMP_END);
        }

        public double stepAge(float partial) {
            long start = entityData.get(STEP_START);
            return start < 0 ? -1.0 : Math.max(0, level().getGameTime() - start + partial);
        }

        public double deathAge(float partial) {
            long start = entityData.get(DEATH_START);
            return start < 0 ? -1.0 : Math.max(0, level().getGameTime() - start + partial);
        }

        @Override
        protected EntityDimensions getDefaultDimensions(Pose pose) {
            // entityData is null only while the entity is still being constructed, so the vanilla
            // dimensions are used then.
            if (entityData == null) return super.getDefaultDimensions(pose);
            return isHead()
                    ? EntityDimensions.fixed(ZombossCombat.HEAD_WIDTH, ZombossCombat.HEAD_HEIGHT)
                    : EntityDimensions.fixed(ZombossCombat.LEG_WIDTH, 14.0F);
        }

        AABB physicalBounds() {
            return physicalBounds(position());
        }

        /**
         * Head bounds come from ZombossCombat.Facing for the current yaw and pitch, around a pivot
         * 0.96 above the position; legs use the ordinary box.
         */
        private AABB physicalBounds(Vec3 pos) {
            return isHead()
                    ? ZombossCombat.Facing.angles(getYRot(), getXRot()).bounds(pos.add(0, 0.96F, 0))
                    : super.makeBoundingBox(pos);
        }

        @Override
        protected AABB makeBoundingBox(Vec3 pos) {
            // Inside the realm the box is clipped to the room. A part wholly outside gets a
            // zero-size box at its position, which hasRoomBounds reports as false, making a leg
            // non-solid and the head unpickable.
            if (entityData == null || !ZombossArena.inRealm(level())) {
                return super.makeBoundingBox(pos);
            }
            // Clip to the arena room; a part fully outside it gets an empty box.
            AABB roomBounds = ZombossArena.clipToRoom(physicalBounds(pos));
            return roomBounds == null ? new AABB(pos, pos) : roomBounds;
        }

        private boolean hasRoomBounds() {
            return getBoundingBox().getXsize() > 0;
        }

        boolean isSolidLeg() {
            return !isHead() && !isRemoved() && hasRoomBounds();
        }

        @Override
        public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
            super.onSyncedDataUpdated(key);
            if (key.equals(HEAD)) refreshDimensions();
        }

        @Override
        public InterpolationHandler getInterpolation() {
            return partInterpolation;
        }

        @Override
        public Component getName() {
            return Component.translatable("entity.myriad_calamity.zomboss");
        }

        @Override
        public boolean canBeCollidedWith(Entity entity) {
            // Legs with a box in the room block movement; the head never does.
            return isSolidLeg();
        }

        @Override
        public boolean canBeHitByProjectile() {
            // Projectiles hit an exposed head or a solid leg.
            return isHead() ? isPickable() : isSolidLeg();
        }

        @Override
        public boolean isPickable() {
            // Only an exposed head with room bounds can be picked or attacked; legs never can.
            return isHead() && exposed() && !isRemoved() && hasRoomBounds();
        }

        @Override
        public boolean isAttackable() {
            return isPickable();
        }

        @Override
        public boolean fireImmune() {
            // Legs are fire immune; the head is not. Before the synced data exists the part counts
            // as immune.
            return entityData == null || !isHead();
        }

        @Override
        public boolean isPushable() {
            return false;
        }

        @Override
        public boolean isInWall() {
            return false;
        }

        /**
         * Vanilla pushing and moving are both disabled; parts move only through explicit setPos
         * calls.
         */
        @Override
        protected void doPush(Entity entity) {
        }

        @Override
        public void move(MoverType type, Vec3 movement) {}

        @Override
        public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
            // Damage is forwarded only for pickable parts, which limits it to the exposed head,
            // and only when a boss is bound; the boss decides whether it counted.
            return isPickable() && boss != null && boss.hurtPart(this, source, amount);
        }

        @Override
        public void handleEntityEvent(byte event) {
            if (event == PART_HURT) hurtTime = 10;
            else super.handleEntityEvent(event);
        }

        @Override
        public void tick() {
            // Server parts are discarded as soon as their boss is gone or dead. The boss keeps
            // health 1 while dying, so its parts remain for the animation. Velocity is zeroed
            // before the vanilla tick.
            if (!level().isClientSide() && (boss == null || !boss.isAlive())) {
                discard();
                return;
            }
            setDeltaMovement(Vec3.ZERO);
            super.tick();
            if (level().isClientSide() && isHead()) {
                // The head's hitbox depends on its rotation, so recompute it every client tick.
                setBoundingBox(makeBoundingBox());
                // Crackle effects run every second client tick once the death stamp is set.
                if (deathAge(0) >= 0 && tickCount % 2 == 0) deathCrackle();
            }
        }

        /**
         * Client-only local particles at a random point up to 1.75 off horizontally and 1.25 off
         * vertically from the head box center, with sparks drifting upward and smoke rising.
         */
        private void deathCrackle() {
            Vec3 center = getBoundingBox().getCenter().add(
                    (random.nextDouble() - .5) * 3.5,
                    (random.nextDouble() - .5) * 2.5,
                    (random.nextDouble() - .5) * 3.5);
            PixelFx.spawnLocal(PixelFx.Kind.ELECTRIC_SPARK, PixelFx.Mode.BILLBOARD, center,
                    new Vec3((random.nextDouble() - .5) * .24, .13,
                            (random.nextDouble() - .5) * .24),
                    .55F, .9F, 9, 0xFFE9AB, true);
            PixelFx.spawnLocal(PixelFx.Kind.SMOKE_PUFF, PixelFx.Mode.BILLBOARD, center,
                    new Vec3(0, .11, 0), .65F, 1.45F, 17, 0xFFFFFF, false);
        }
    }
}

/*
 * Runs a large stationary boss whose behaviour is a tick-counted action state machine: each action
 * id has a script of ticks that plays sounds and spawns blades, ring waves, tornadoes, feathers
 * and thunder hazards. aiStep is the hub: on the client it smooths yaw toward the synced target
 * yaw and adds particles, and on the server it counts down timers, pushes entities out of the
 * centre, picks a target, then runs the intro, the phase-two and finale triggers, or tickCombatAI.
 * Clients derive animation time from synced start ticks rather than from their own counters.
 * Damage arrives through five DragonPart hitboxes that are repositioned every tick from an
 * animation sample and forwarded to hurtPart, which also fills a stagger meter. A lethal hit
 * starts a timed dissolve instead of a normal death, and save and load keep enough state for a
 * fight to resume.
 */
package net.pelmetra.myriadcalamity.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.pelmetra.myriadcalamity.MyriadCalamity;
import net.pelmetra.myriadcalamity.config.MyriadConfig;
import net.pelmetra.myriadcalamity.world.CloudWeather;

/**
 * Hitbox parts call back into hurtPart, and the class keeps grab, breath and stagger state in
 * plain fields on the server while exposing only what rendering needs through synced entity data.
 */
public final class DivineDragon extends Monster {
    public static final float ATTACK_BLEND_TICKS = 11.0F;
    /**
     * Action ids double as indices into skillCooldowns and as the values synced in DATA_ACTION and
     * saved under "Action", so each one must stay below ACTION_COUNT.
     */
    public static final int IDLE = 0;
    public static final int INTRO_AWAKEN = 1;
    public static final int ROAR_PUSH = 2;
    public static final int SLASH_SWEEP = 3;
    public static final int SLASH_VERTICAL = 4;
    public static final int SLASH_FAN = 5;
    public static final int SLASH_COMBO = 6;
    public static final int TEMPEST_BARRAGE = 7;
    public static final int SUMMON_LIGHTNING = 8;
    public static final int THUNDER_CATACLYSM = 9;
    public static final int DEATH_DISSOLVE = 10;
    // ── Classic Myriad Blades ──
    public static final int SLASH_SLAM = 11;
    public static final int SLASH_WIDE_ARC = 12;
    public static final int CROSS_GALE_CLEAVE = 13;
    public static final int SHOCKWAVE_RING = 14;
    // ── Storm Breath ──
    public static final int FEATHER_BARRAGE = 15;
    public static final int SWEEPING_GALE_BREATH = 16;
    // ── Storm Field ──
    public static final int CLOUD_SEA_TORNADO = 17;
    // ── Grab Reposition ──
    public static final int SKY_BITE_THROW = 18;
    // ── Stagger / Twin Slash / Judgment ──
    public static final int STAGGER_COLLAPSE = 19; // 蹒跚失衡
    public static final int TWIN_MOON_SLASH  = 20; // 双月新斩
    public static final int FINALE_JUDGMENT  = 21; // 万法归宗·镇纹审判
    /**
     * One more than the largest id (FINALE_JUDGMENT = 21). addCandidate indexes skillCooldowns
     * with no bounds check, so a new action id at or above this count throws there unless the
     * count is raised.
     */
    private static final int ACTION_COUNT = 22;

    /**
     * Grab states live under key "s" in DATA_GRAB_INFO. A grab goes TELEGRAPH, then CLENCH, then
     * AIR_THUNDER, or TELEGRAPH, then WHIFF when no victim is found in the bite window of ticks 38
     * to 41.
     */
    public static final int GRAB_NONE = 0;
    public static final int GRAB_TELEGRAPH = 1;
    public static final int GRAB_CLENCH = 2;
    public static final int GRAB_AIR_THUNDER = 3;
    public static final int GRAB_WHIFF = 4;

    /**
     * Current action id; the client maps it to an animation clip through clipNameForAction.
     */
    private static final EntityDataAccessor<Integer> DATA_ACTION =
            SynchedEntityData.defineId(DivineDragon.class, EntityDataSerializers.INT);
    /**
     * Game time when the current action began. Clients subtract it from the current game time to
     * get the action age, so the server must reset it whenever the action changes or counters are
     * restored.
     */
    private static final EntityDataAccessor<Long> DATA_ACTION_START =
            SynchedEntityData.defineId(DivineDragon.class, EntityDataSerializers.LONG);
    private static final EntityDataAccessor<Integer> DATA_PHASE =
            SynchedEntityData.defineId(DivineDragon.class, EntityDataSerializers.INT);
    /**
     * Dissolve flag and its start time. While the flag is set, the synced action is DEATH_DISSOLVE
     * and animation time comes from the dissolve start instead.
     */
    private static final EntityDataAccessor<Boolean> DATA_DISSOLVING =
            SynchedEntityData.defineId(DivineDragon.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Long> DATA_DISSOLVE_START =
            SynchedEntityData.defineId(DivineDragon.class, EntityDataSerializers.LONG);
    /**
     * Yaw chosen on the server each tick; clients ease toward it in aiStep instead of using the
     * server's body rotation directly.
     */
    private static final EntityDataAccessor<Float> DATA_TARGET_YAW =
            SynchedEntityData.defineId(DivineDragon.class, EntityDataSerializers.FLOAT);
    /**
     * Body yaw captured at tick 12 of the gale breath; galeBreathYawDeg adds the age-based sweep
     * offset to it.
     */
    private static final EntityDataAccessor<Float> DATA_BREATH_YAW =
            SynchedEntityData.defineId(DivineDragon.class, EntityDataSerializers.FLOAT);
    /**
     * Horizontal reach of the breath end point, set by lockBreathTargetRadius from the target's
     * distance to the arena centre.
     */
    private static final EntityDataAccessor<Float> DATA_BREATH_RADIUS =
            SynchedEntityData.defineId(DivineDragon.class, EntityDataSerializers.FLOAT);
    // 抓取状态以单一 CompoundTag 字段同步到客户端（状态、锁点、空中点）
    private static final EntityDataAccessor<CompoundTag> DATA_GRAB_INFO =
            SynchedEntityData.defineId(DivineDragon.class, MyriadCalamity.PLAN_SERIALIZER.get());
    /**
     * Players join and leave this bar as they start and stop tracking the entity, and aiStep
     * refreshes its progress every server tick that is not spent dissolving.
     */
    private final ServerBossEvent bossBar = new ServerBossEvent(UUID.randomUUID(),
            Component.translatable("boss.myriad_calamity.divine_dragon_p1"),
            BossEvent.BossBarColor.WHITE, BossEvent.BossBarOverlay.NOTCHED_10);
    /**
     * One slot per hitbox segment; slot 0 is the segment whose sampled anchor also gives
     * headOffset and which hurtPart treats as the weak point.
     */
    private final DragonPart[] parts = new DragonPart[5];
    private Vec3 headOffset = Vec3.ZERO;
    /**
     * Used by hurtServer to let each non-living direct damage source land at most once per game
     * tick for each damage type; lastStrikeTick marks which tick the set belongs to.
     */
    private final Set<RangedStrike> strikesThisTick = new HashSet<>();
    private long lastStrikeTick = Long.MIN_VALUE;
    /**
     * Record equality compares the direct entity and damage type, so the same projectile with the
     * same damage type counts as one strike even if it touches several parts.
     */
    private record RangedStrike(Entity direct, DamageType type) {}
    /**
     * Scratch output for DivineDragonHitboxes.sampleWorld, which writes x, y, z into it; the
     * callers read it right after sampling.
     */
    private final double[] anchorBuf = new double[3];

    /**
     * Null unless setArena or a load supplied it; geometry then falls back to the dragon's own
     * position and floor estimates.
     */
    private BlockPos arenaCenter;
    private UUID arenaOwner;
    private boolean arenaBoss;
    /**
     * Remaining intro ticks; while above zero, aiStep runs tickArenaIntro and skips all combat
     * logic.
     */
    private int prepareTicks;
    /**
     * Server tick counter for the current action, starting at 1 on the first ticked step. It also
     * keeps counting while idle, where it speeds up turning, and it is saved so the start ticks
     * can be rebuilt on load.
     */
    private int actionTick;
    private int dissolveTick;
    /**
     * Cleared by readAdditionalSaveData so the next server step rewrites the synced start ticks
     * from the restored counters.
     */
    private boolean startTimesSynced = true;
    /**
     * True when the loaded tag held a phase, which stops aiStep from overwriting saved health with
     * the configured value.
     */
    private boolean restored;
    /**
     * Client-only smoothed yaw and its previous-tick value, fed to the renderer's interpolation
     * fields.
     */
    private boolean clientYawInit;
    private float clientYaw;
    private float clientPrevYaw;
    /**
     * Idle ticks left before the next action is chosen; finishAction sets it as each action's
     * recovery.
     */
    private int cooldownTicks = 25;
    /**
     * Counts down in tickCombatAI. In phase two, chooseNextAction forces THUNDER_CATACLYSM when it
     * reaches zero and then resets it.
     */
    private int cataclysmCooldown = 160;
    private final int[] skillCooldowns = new int[ACTION_COUNT];
    /**
     * The last two chosen attacks. addCandidate drops the last and weakens the one before it to
     * avoid repeats.
     */
    private int lastAction = IDLE;
    private int secondLastAction = IDLE;
    /**
     * Number of consecutive pure blade actions; at 2 or more chooseNextAction switches to its
     * variety weights.
     */
    private int consecutiveBladeCount;
    /**
     * Set to 220 after tornadoes spawn; while positive it raises the weights of sweep, wide arc
     * and shockwave ring.
     */
    private int tornadoBoostTicks;
    private boolean phase2Triggered;
    private boolean finaleTriggered;
    private boolean dissolveComplete;
    /**
     * Scaled head damage accumulated toward a stagger; it decays by 0.5% of max health every 20
     * ticks outside a stagger.
     */
    private float staggerDamage;
    private int staggerCooldown;
    /**
     * Position captured on the first step after creation or load, and the dragon is pinned to it
     * on every tick afterwards.
     */
    private Vec3 anchorPos;
    /**
     * Separate generator handed to the strike and tornado planners, apart from the entity's own
     * random source.
     */
    private final Random strikeRng = new Random();
    private UUID grabbedTargetId;
    private float grabCorridorYaw;
    private double grabLockX;
    private double grabLockZ;
    /**
     * Victim position at the end of each grab stage, used as the start of the next interpolation.
     */
    private double grabJawStartX, grabJawStartY, grabJawStartZ;
    /**
     * Mid-air hold point where the victim is kept during the thunder strikes, set when the bite
     * connects.
     */
    private double grabAirX, grabAirY, grabAirZ;
    /**
     * Per-entity breath tick before which that entity cannot be hit again; cleared at the start of
     * each breath pass.
     */
    private final Map<UUID, Integer> breathHitCooldown = new HashMap<>();

    /**
     * Starting the synced start tick at the current game time makes a fresh dragon's action age
     * begin near zero instead of counting from game time zero.
     */
    public DivineDragon(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        entityData.set(DATA_ACTION_START, level.getGameTime());
        this.xpReward = 250;
        this.setNoGravity(true);
    }

    /**
     * The 800 health here is only a default; applyConfiguredHealth replaces both maximum and
     * current health with the configured value.
     */
    public static AttributeSupplier.Builder attributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 800.0)
                .add(Attributes.ATTACK_DAMAGE, 10.0)
                .add(Attributes.ARMOR, 8.0)
                .add(Attributes.ARMOR_TOUGHNESS, 6.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.FOLLOW_RANGE, 160.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_ACTION, IDLE);
        builder.define(DATA_ACTION_START, 0L);
        builder.define(DATA_PHASE, 1);
        builder.define(DATA_DISSOLVING, false);
        builder.define(DATA_DISSOLVE_START, 0L);
        builder.define(DATA_TARGET_YAW, 0.0F);
        builder.define(DATA_BREATH_YAW, 0.0F);
        builder.define(DATA_BREATH_RADIUS, 60.0F);
        builder.define(DATA_GRAB_INFO, new CompoundTag());
    }

    public int action() { return entityData.get(DATA_ACTION); }

    public long actionStartTick() { return entityData.get(DATA_ACTION_START); }

    /**
     * Interpolated ticks since the synced action start, so client animation stays smooth between
     * server ticks.
     */
    public float actionAge(float partialTick) {
        return DivineDragonMath.actionAgeTicks(level().getGameTime(), actionStartTick(), partialTick);
    }

    public int phase() { return entityData.get(DATA_PHASE); }

    public boolean isDissolving() { return entityData.get(DATA_DISSOLVING); }

    /**
     * Zero when not dissolving, so callers can pass it without checking the flag.
     */
    public float dissolveAge(float partialTick) {
        if (!isDissolving()) {
            return 0.0F;
        }
        return DivineDragonMath.actionAgeTicks(level().getGameTime(), entityData.get(DATA_DISSOLVE_START), partialTick);
    }

    public boolean isDissolveComplete() { return dissolveComplete; }

    public boolean isArenaBoss() { return arenaBoss; }

    public boolean isIntroActive() {
        return action() == INTRO_AWAKEN && !isDissolving();
    }

    public boolean isIntroConcealed() {
        return isIntroConcealed(0.0F);
    }

    /**
     * Clients measure the age from the synced start tick with partial ticks, while the server uses
     * its own actionTick, which drives the intro.
     */
    public boolean isIntroConcealed(float partialTick) {
        if (!isIntroActive()) {
            return false;
        }
        float age = level().isClientSide() ? actionAge(partialTick) : actionTick;
        return DivineDragonMath.introConcealed(age);
    }

    /**
     * The returned name selects both the animation clip and the hitbox sample track. IDLE and any
     * id without a case map to "idle".
     */
    public static String clipNameForAction(int action) {
        return switch (action) {
            case ROAR_PUSH -> "roar_push";
            case SLASH_SWEEP -> "slash_sweep";
            case SLASH_VERTICAL -> "slash_vertical";
            case SLASH_FAN -> "slash_fan";
            case SLASH_COMBO -> "slash_combo";
            case TEMPEST_BARRAGE -> "tempest_barrage";
            case SUMMON_LIGHTNING -> "summon_lightning";
            case THUNDER_CATACLYSM -> "thunder_cataclysm";
            case DEATH_DISSOLVE -> "death_dissolve";
            case SLASH_SLAM -> "slash_slam";
            case SLASH_WIDE_ARC -> "slash_wide_arc";
            case CROSS_GALE_CLEAVE -> "cross_gale_cleave";
            case SHOCKWAVE_RING -> "shockwave_ring";
            case FEATHER_BARRAGE -> "feather_barrage";
            case SWEEPING_GALE_BREATH -> "sweeping_gale_breath";
            case CLOUD_SEA_TORNADO -> "cloud_sea_tornado";
            case SKY_BITE_THROW -> "sky_bite_throw";
            case STAGGER_COLLAPSE -> "stagger_collapse";
            case TWIN_MOON_SLASH -> "twin_moon_slash";
            case FINALE_JUDGMENT -> "finale_judgment";
            case INTRO_AWAKEN -> "intro_awaken";
            default -> "idle";
        };
    }

    /**
     * Converts ticks to seconds at 20 ticks per second, with per-action remaps. A whiffed grab
     * after age 42 plays slowly at first and then fast: age 60 gives whiff 0.375 and 2.15 + 0.094
     * = 2.24 s, while age 80 gives whiff 0.79, which is 0.54 of the way from 2.29 to 6.25, about
     * 4.42 s. Age 90 or more holds at 6.25 s.
     */
    public static float animationTimeSeconds(int action, int grabState, float actionAgeTicks, float fallbackTicks,
                                             boolean dissolving, float dissolveAgeTicks) {
        if (dissolving) {
            return Math.max(0.0F, dissolveAgeTicks) / 20.0F;
        }
        float age = Math.max(0.0F, actionAgeTicks);
        if (action == INTRO_AWAKEN) {
            return DivineDragonMath.introRoarAnimSeconds(age);
        }
        if (action == STAGGER_COLLAPSE) {
            return DivineDragonMath.staggerAnimationSeconds(age);
        }
        if (action == SKY_BITE_THROW && grabState == GRAB_WHIFF && age > 42) {
            float whiff = Mth.clamp((age - 42) / 48.0F, 0.0F, 1.0F);
            if (whiff < 0.55F) {
                return 2.15F + whiff * 0.25F;
            }
            return Mth.lerp((whiff - 0.55F) / 0.45F, 2.29F, 6.25F);
        }
        return age / 20.0F;
    }

    /**
     * Sword actions turn at a fixed faster rate in faceTargetSmoothly and are the group that aims
     * through aimSwordSlash.
     */
    public boolean isSwordSlashAction(int act) {
        return act == SLASH_SWEEP || act == SLASH_VERTICAL || act == SLASH_FAN
                || act == SLASH_SLAM || act == SLASH_COMBO
                || act == SLASH_WIDE_ARC || act == TEMPEST_BARRAGE
                || act == CROSS_GALE_CLEAVE || act == SHOCKWAVE_RING
                || act == TWIN_MOON_SLASH || act == FINALE_JUDGMENT;
    }

    /**
     * Grab data is read back from the synced tag, so these work on both sides and fall back to
     * zero or GRAB_NONE when a key is absent.
     */
    public int grabState() { return entityData.get(DATA_GRAB_INFO).getIntOr("s", GRAB_NONE); }

    public float grabCorridorYawDeg() { return entityData.get(DATA_GRAB_INFO).getFloatOr("gy", 0.0F); }

    public double grabLockX() { return entityData.get(DATA_GRAB_INFO).getDoubleOr("lx", 0.0); }

    public double grabLockZ() { return entityData.get(DATA_GRAB_INFO).getDoubleOr("lz", 0.0); }

    public double grabAirX() { return entityData.get(DATA_GRAB_INFO).getDoubleOr("ax", 0.0); }

    public double grabAirY() { return entityData.get(DATA_GRAB_INFO).getDoubleOr("ay", 0.0); }

    public double grabAirZ() { return entityData.get(DATA_GRAB_INFO).getDoubleOr("az", 0.0); }

    /**
     * Horizontal distance from the dragon to the locked grab point. It is 48 until a grab tag with
     * "lx" has been synced, because the default tag is empty.
     */
    public double grabLockDistance() {
        CompoundTag t = entityData.get(DATA_GRAB_INFO);
        if (!t.contains("lx")) {
            return 48.0;
        }
        return Math.hypot(t.getDoubleOr("lx", 0) - getX(), t.getDoubleOr("lz", 0) - getZ());
    }

    public double galeBreathYawDeg(float actAge) {
        return entityData.get(DATA_BREATH_YAW) + DivineDragonMath.galeBreathSweepOffsetDeg(actAge);
    }

    public float breathTargetRadius() {
        return entityData.get(DATA_BREATH_RADIUS);
    }

    public Vec3 headWorldOffset() { return headOffset; }

    /**
     * Writes every grab field from the current members whatever the state, so the corridor yaw,
     * lock point and air point must be set before a call that needs them.
     */
    private void syncGrabInfo(int state) {
        CompoundTag t = new CompoundTag();
        t.putInt("s", state);
        t.putFloat("gy", grabCorridorYaw);
        t.putDouble("lx", grabLockX);
        t.putDouble("lz", grabLockZ);
        t.putDouble("ax", grabAirX);
        t.putDouble("ay", grabAirY);
        t.putDouble("az", grabAirZ);
        entityData.set(DATA_GRAB_INFO, t);
    }

    /**
     * Weather preset, checked in order: clear while dissolving, preset 3 during the intro and in
     * phase two, otherwise preset 2.
     */
    public CloudWeather weather() {
        if (isDissolving()) {
            return CloudWeather.CLEAR;
        }
        if (isIntroActive()) {
            return CloudWeather.phase(3);
        }
        return phase() >= 2 ? CloudWeather.phase(3) : CloudWeather.phase(2);
    }

    /**
     * Marks the dragon as an arena boss and applies configured health right away; the arenaBoss
     * flag also keeps aiStep from applying it again.
     */
    public void setArena(BlockPos center, UUID owner) {
        this.arenaCenter = center.immutable();
        this.arenaOwner = owner;
        this.arenaBoss = true;
        applyConfiguredHealth();
    }

    /**
     * The intro lasts at least INTRO_TOTAL_DURATION ticks even when a shorter delay is passed. Yaw
     * is reset to 0 and the boss bar stays hidden until tickArenaIntro reveals it.
     */
    public void prepareForArena(int delayTicks) {
        this.prepareTicks = Math.max(DivineDragonMath.INTRO_TOTAL_DURATION, delayTicks);
        entityData.set(DATA_ACTION, INTRO_AWAKEN);
        entityData.set(DATA_ACTION_START, level().getGameTime());
        entityData.set(DATA_TARGET_YAW, 0.0F);
        setYRot(0.0F);
        this.yBodyRot = 0.0F;
        this.yHeadRot = 0.0F;
        this.actionTick = 0;
        bossBar.setVisible(false);
    }

    /**
     * Sets the base maximum and fills health to it; if the attribute is missing nothing changes.
     */
    private void applyConfiguredHealth() {
        double maxHp = MyriadConfig.divineDragonHealth();
        AttributeInstance attr = getAttribute(Attributes.MAX_HEALTH);
        if (attr != null) {
            attr.setBaseValue(maxHp);
            setHealth((float) maxHp);
        }
    }

    /**
     * Used to keep the boss and its own hitboxes out of every area effect and scan.
     */
    static boolean isDragonOrPart(Entity entity) {
        return entity instanceof DivineDragon || entity instanceof DragonPart;
    }

    /**
     * The main body is not a hit target; clicks and projectiles reach it only through DragonPart.
     */
    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void doPush(Entity entity) {
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    /**
     * A box 220 blocks wide and 180 tall around the body, reaching 45 below and 135 above the
     * origin.
     */
    public AABB combatRenderBounds() {
        return new AABB(getX() - 110.0, getY() - 45.0, getZ() - 110.0,
                getX() + 110.0, getY() + 135.0, getZ() + 110.0);
    }

    /**
     * Compares squared distance, so the cutoff is 320 blocks.
     */
    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        return distance < 320.0 * 320.0;
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        bossBar.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        bossBar.removePlayer(player);
    }

    /**
     * The grabbed victim is released first so it gets gravity back, then each existing part is
     * discarded along with the body.
     */
    @Override
    public void remove(Entity.RemovalReason reason) {
        releaseGrabbedTarget(true);
        for (DragonPart part : parts) {
            if (part != null) {
                part.discard();
            }
        }
        super.remove(reason);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // The first step fixes the anchor; from then on the dragon is pinned there with zero
        // velocity, so knockback and pushes never move it.
        if (anchorPos == null) {
            anchorPos = position();
        }
        setDeltaMovement(Vec3.ZERO);
        setPos(anchorPos.x, anchorPos.y, anchorPos.z);
        if (level().isClientSide()) {
            float targetYaw = entityData.get(DATA_TARGET_YAW);
            // The first client tick, and every tick of the grab telegraph, snap straight to the
            // target yaw so the corridor direction appears at once instead of swinging round.
            if (!clientYawInit || action() == SKY_BITE_THROW && grabState() == GRAB_TELEGRAPH) {
                clientYawInit = true;
                clientYaw = targetYaw;
                clientPrevYaw = targetYaw;
            } else {
                clientPrevYaw = clientYaw;
                // Closes 32% of the remaining angle each tick: turning from 0 to 90 gives 28.8,
                // then about 48.4.
                clientYaw = Mth.rotLerp(0.32F, clientYaw, targetYaw);
            }
            // Previous and current values for body, head and entity yaw all get the same smoothed
            // pair so the renderer does not interpolate between mismatched angles.
            yBodyRotO = clientPrevYaw;
            yBodyRot = clientYaw;
            yHeadRotO = clientPrevYaw;
            yHeadRot = clientYaw;
            yRotO = clientPrevYaw;
            setYRot(clientYaw);
            updatePartPositions();
            tickClientParticles();
            return;
        }
        // After a load, the synced start ticks are rebuilt as now minus the saved counters, so
        // client animation ages continue from where the saved state stopped.
        if (!startTimesSynced) {
            startTimesSynced = true;
            long now = level().getGameTime();
            entityData.set(DATA_ACTION_START, now - actionTick);
            entityData.set(DATA_DISSOLVE_START, now - dissolveTick);
        }
        // Runs before the dissolve check, so headOffset keeps updating while dissolving even
        // though parts are no longer moved then.
        updatePartPositions();
        if (isDissolving()) {
            tickDissolveDeath();
            return;
        }
        // A dragon set up through setArena got its configured health there. Others take it on the
        // first ticked server tick of this instance, unless it was loaded and keeps its saved health.
        if (tickCount == 1 && !arenaBoss && !restored) {
            applyConfiguredHealth();
        }
        // Skill cooldowns, stagger immunity and the tornado boost tick down even during the intro,
        // since these steps come before the intro check.
        for (int i = 0; i < skillCooldowns.length; i++) {
            if (skillCooldowns[i] > 0) {
                skillCooldowns[i]--;
            }
        }
        if (staggerCooldown > 0) {
            staggerCooldown--;
        }
        if (tornadoBoostTicks > 0) {
            tornadoBoostTicks--;
        }
        // 非蹒跚状态下耐力值缓慢散去
        if (staggerDamage > 0.0F && tickCount % 20 == 0 && action() != STAGGER_COLLAPSE) {
            staggerDamage = Math.max(0.0F, staggerDamage - getMaxHealth() * 0.005F);
        }
        // Ratio of health to maximum, clamped into the bar's 0 to 1 range.
        bossBar.setProgress(Mth.clamp(getHealth() / getMaxHealth(), 0.0F, 1.0F));
        enforceExclusionBarrier();
        LivingEntity target = resolveTarget();
        int curAct = action();
        // Yaw is frozen for the whole grab, for a stagger, and for the breath from tick 12, the
        // tick on which the breath yaw is captured.
        boolean lockYaw = (curAct == STAGGER_COLLAPSE)
                || (curAct == SWEEPING_GALE_BREATH && actionTick >= 12)
                || (curAct == SKY_BITE_THROW);
        if (!lockYaw) {
            if (target != null) {
                faceTargetSmoothly(target);
            } else {
                // With no combat target, the dragon still turns toward the nearest living
                // non-spectator within 150, creative players included, though it will not attack
                // them.
                Player viewer = level().getNearestPlayer(getX(), getY(), getZ(), 150.0,
                        e -> e instanceof Player p && p.isAlive() && !p.isSpectator());
                if (viewer != null) {
                    faceTargetSmoothly(viewer);
                } else if (tickCount == 1) {
                    entityData.set(DATA_TARGET_YAW, yBodyRot);
                }
            }
        }
        // The intro takes the rest of the tick, so phase and finale checks and combat all wait
        // until it ends.
        if (prepareTicks > 0) {
            tickArenaIntro(target);
            return;
        }
        // Phase two waits until no grab or stagger is running. It then replaces whatever action is
        // active with THUNDER_CATACLYSM without going through finishAction.
        if (!phase2Triggered && getHealth() <= getMaxHealth() * DivineDragonMath.PHASE2_HEALTH_THRESHOLD
                && grabbedTargetId == null && curAct != SKY_BITE_THROW && curAct != STAGGER_COLLAPSE) {
            triggerPhase2();
            return;
        }
        // The finale starts at most once, only in phase two, only from idle after the recovery
        // cooldown has run out, and only with a target.
        if (phase2Triggered && !finaleTriggered && curAct == IDLE
                && cooldownTicks == 0 && getHealth() <= getMaxHealth() * DivineDragonMath.FINALE_HEALTH_THRESHOLD && target != null) {
            finaleTriggered = true;
            startAction(FINALE_JUDGMENT);
            return;
        }
        tickCombatAI(target);
    }

    /**
     * t counts intro ticks from 1. Sounds, bolts and particles are keyed to exact values of t, and
     * the intro ends at whichever comes first, prepareTicks running out or t reaching
     * INTRO_TOTAL_DURATION.
     */
    private void tickArenaIntro(LivingEntity target) {
        prepareTicks--;
        int t = ++actionTick;
        boolean concealed = DivineDragonMath.introConcealed(t);
        bossBar.setVisible(!concealed);
        if (level() instanceof ServerLevel sl) {
            // Effects centre on the middle of the arena block, with the floor one block above it;
            // without an arena the floor is taken as 21 below the dragon.
            double cx = arenaCenter != null ? arenaCenter.getX() + 0.5 : getX();
            double cz = arenaCenter != null ? arenaCenter.getZ() + 0.5 : getZ();
            double floor = arenaCenter != null ? arenaCenter.getY() + 1.0 : getY() - 21.0;
            if (t == 1) {
                playBossSound(SoundEvents.LIGHTNING_BOLT_THUNDER, 6.5F, 0.72F);
            }
            // Each scheduled tick spawns exactly one ambient bolt, and its index selects the
            // bolt's position and sound.
            for (int idx = 0; idx < DivineDragonMath.INTRO_AMBIENT_BOLT_TICKS.length; idx++) {
                if (t == DivineDragonMath.INTRO_AMBIENT_BOLT_TICKS[idx]) {
                    spawnIntroAmbientBolt(sl, cx, floor, cz, idx, target);
                    break;
                }
            }
            if (t == 46) {
                playBossSound(MyriadCalamity.DIVINE_DRAGON_THUNDER_CHARGE.get(), 8.8F, 0.84F);
            }
            if (t == 68) {
                playBossSound(MyriadCalamity.DIVINE_DRAGON_CATACLYSM.get(), 8.8F, 0.80F);
            }
            // Every other tick from 64 until the mega bolt tick, sparks and clouds build around
            // the centre.
            if (t >= 64 && t < DivineDragonMath.INTRO_MEGA_BOLT_TICK && t % 2 == 0) {
                sl.sendParticles(ParticleTypes.ELECTRIC_SPARK, cx, getY() + 2.0, cz, 12, 8.0, 5.0, 8.0, 0.22);
                sl.sendParticles(ParticleTypes.CLOUD, cx, getY() - 4.0, cz, 10, 14.0, 6.0, 14.0, 0.08);
            }
            if (t == DivineDragonMath.INTRO_MEGA_BOLT_TICK) {
                // Three visual-only bolts: i = 0 at x -1.8, z -1.4; i = 1 at the centre; i = 2 at
                // x +1.8, z +1.4.
                for (int i = 0; i < 3; i++) {
                    LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(sl, EntitySpawnReason.EVENT);
                    if (bolt != null) {
                        bolt.snapTo(cx + (i - 1) * 1.8, getY() - 1.0, cz + (i == 1 ? 0 : i == 0 ? -1.4 : 1.4));
                        bolt.setVisualOnly(true);
                        sl.addFreshEntity(bolt);
                    }
                }
                playBossSound(MyriadCalamity.DIVINE_DRAGON_CATACLYSM.get(), 10.0F, 0.76F);
                playBossSound(MyriadCalamity.DIVINE_DRAGON_LIGHTNING_STRIKE.get(), 10.0F, 0.70F);
                playBossSound(SoundEvents.LIGHTNING_BOLT_THUNDER, 10.0F, 0.68F);
                playBossSound(SoundEvents.GENERIC_EXPLODE.value(), 6.5F, 0.55F);
                sl.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, -1),
                        cx, getY() + 4.0, cz, 4, 2.5, 2.5, 2.5, 0.0);
                sl.sendParticles(ParticleTypes.CLOUD, cx, getY() + 2.0, cz, 48, 14.0, 8.0, 14.0, 0.25);
                sl.sendParticles(ParticleTypes.CHERRY_LEAVES, cx, getY() + 4.0, cz, 42, 16.0, 10.0, 16.0, 0.22);
                sl.sendParticles(ParticleTypes.ELECTRIC_SPARK, cx, getY() + 4.0, cz, 40, 12.0, 10.0, 12.0, 0.35);
            }
            if (t == DivineDragonMath.INTRO_ROAR_PEAK_TICK) {
                playBossSound(MyriadCalamity.DIVINE_DRAGON_THUNDER_ROAR.get(), 9.8F, 0.94F);
                playBossSound(MyriadCalamity.DIVINE_DRAGON_GALE_ROAR.get(), 9.2F, 0.90F);
            }
            // Every other tick up to 138, a ring of 20 particles spaced 2π/20 apart spreads from
            // radius 14 by 2.1 per tick (10 ticks after the peak it is 35) and rotates by 0.08 rad
            // per tick. Types alternate and heights cycle through 0, 3 and 6 above floor + 2.5.
            if (t >= DivineDragonMath.INTRO_ROAR_PEAK_TICK && t <= 138 && t % 2 == 0) {
                double ringR = 14.0 + (t - DivineDragonMath.INTRO_ROAR_PEAK_TICK) * 2.1;
                for (int i = 0; i < 20; i++) {
                    double a = i * 0.3141592653589793 + t * 0.08;
                    sl.sendParticles(i % 2 == 0 ? ParticleTypes.CLOUD : ParticleTypes.CHERRY_LEAVES,
                            cx + Math.cos(a) * ringR, floor + 2.5 + (i % 3) * 3.0, cz + Math.sin(a) * ringR,
                            1, 0.8, 0.6, 0.8, 0.16);
                }
            }
        }
        if (prepareTicks <= 0 || t >= DivineDragonMath.INTRO_TOTAL_DURATION) {
            prepareTicks = 0;
            bossBar.setVisible(true);
            finishAction(4);
        }
    }

    /**
     * A fixed angle step scatters successive bolts around the centre at radius 34, 46, 58 or 70 by
     * idx % 4. The last three bolts close in to 30, 24 and 18. A bolt landing within 14 of the
     * target is mirrored through the centre, the pitch runs 0.78 to 1.06 by idx % 5, and the sound
     * alternates by parity.
     */
    private void spawnIntroAmbientBolt(ServerLevel sl, double cx, double floor, double cz, int idx, LivingEntity target) {
        double angle = idx * 2.399963229728653 + 0.55;
        double radius = 34.0 + (idx % 4) * 12.0;
        if (idx >= DivineDragonMath.INTRO_AMBIENT_BOLT_TICKS.length - 3) {
            radius = 18.0 + (DivineDragonMath.INTRO_AMBIENT_BOLT_TICKS.length - 1 - idx) * 6.0;
        }
        double bx = cx + Math.cos(angle) * radius;
        double bz = cz + Math.sin(angle) * radius;
        if (target != null && Math.hypot(bx - target.getX(), bz - target.getZ()) < 14.0) {
            bx = cx - Math.cos(angle) * radius;
            bz = cz - Math.sin(angle) * radius;
        }
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(sl, EntitySpawnReason.EVENT);
        if (bolt != null) {
            bolt.snapTo(bx, floor, bz);
            bolt.setVisualOnly(true);
            sl.addFreshEntity(bolt);
        }
        float pitch = 0.78F + (idx % 5) * 0.07F;
        sl.playSound(null, bx, floor + 24.0, bz,
                (idx % 2 == 0) ? MyriadCalamity.DIVINE_DRAGON_LIGHTNING_STRIKE.get() : SoundEvents.LIGHTNING_BOLT_THUNDER,
                SoundSource.HOSTILE, 6.2F, pitch);
    }

    /**
     * The server samples all five segments to place the parts, and the client samples only segment
     * 0 to obtain headOffset. Both use the synced action age, so they agree on the pose.
     */
    private void updatePartPositions() {
        boolean dissolving = isDissolving();
        int act = dissolving ? DEATH_DISSOLVE : action();
        String clip = clipNameForAction(act);
        float time = animationTimeSeconds(act, grabState(), actionAge(0), tickCount, dissolving, dissolveAge(0));
        ServerLevel server = level() instanceof ServerLevel sl? sl : null;
        int count = server == null ? 1 : parts.length;
        for (int i = 0; i < count; i++) {
            DivineDragonHitboxes.sampleWorld(clip, time, i,
                    getX(), getY(), getZ(), yBodyRot, anchorBuf);
            if (i == 0) {
                headOffset = new Vec3(anchorBuf[0] - getX(),
                        anchorBuf[1] - getY(), anchorBuf[2] - getZ());
            }
            if (server == null || dissolving) {
                continue;
            }
            DragonPart part = parts[i];
            // A missing or removed part is rebuilt and bound to its segment, then positioned and
            // given the boss's health before it is added to the world.
            boolean spawn = part == null || part.isRemoved();
            if (spawn) {
                part = new DragonPart(MyriadCalamity.DIVINE_DRAGON_PART.get(), server);
                part.bind(this, i);
            }
            // 部件原点位于 AABB 底部中心，下移半个 height 使包围盒中心落在骨骼中心
            part.setPos(anchorBuf[0], anchorBuf[1] - part.getBbHeight() * 0.5, anchorBuf[2]);
            part.syncHealth(this);
            // 只有服务端成功登记后才缓存；失败时下个 tick 重新生成
            if (spawn && server.addFreshEntity(part)) {
                parts[i] = part;
            }
        }
    }

    /**
     * Scans a 79-block square around the arena centre, from 36 below to 80 above. Every living
     * entity except the boss, its parts, the dead, spectators, the grabbed victim and flying
     * creative players gets the push DivineDragonMath.computeExclusionPush computes for it.
     */
    private void enforceExclusionBarrier() {
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        double cx = arenaCenter != null ? arenaCenter.getX() + 0.5 : getX();
        double cz = arenaCenter != null ? arenaCenter.getZ() + 0.5 : getZ();
        double scanR = 39.5;
        AABB zone = new AABB(cx - scanR, getY() - 36.0, cz - scanR,
                cx + scanR, getY() + 80.0, cz + scanR);
        for (LivingEntity entity : serverLevel.getEntitiesOfClass(LivingEntity.class, zone)) {
            if (isDragonOrPart(entity)
                    || !entity.isAlive()
                    || entity.isSpectator()
                    || (grabbedTargetId != null && grabbedTargetId.equals(entity.getUUID()))
                    || entity instanceof Player p && p.getAbilities().instabuild
                    && p.getAbilities().flying) {
                continue;
            }
            DivineDragonMath.PushResult push = DivineDragonMath.computeExclusionPush(cx, cz, entity.getX(), entity.getZ());
            if (!push.active()) {
                continue;
            }
            if (push.hardRepel()) {
                // A hard repel teleports the entity to the safe point, lifting it to at least 1.1
                // above the arena block, and keeps 45% of the horizontal push so it does not fly
                // far.
                double targetY = arenaCenter != null
                        ? Math.max(arenaCenter.getY() + 1.1, entity.getY()) : entity.getY();
                entity.teleportTo(push.safeX(), targetY, push.safeZ());
                entity.setDeltaMovement(push.vx() * 0.45, push.vy(), push.vz() * 0.45);
                entity.hurtMarked = true;
                serverLevel.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                        SoundEvents.ELYTRA_FLYING, SoundSource.HOSTILE, 0.7F, 1.4F);
                serverLevel.sendParticles(ParticleTypes.CLOUD, entity.getX(), entity.getY() + 1.0, entity.getZ(),
                        10, 0.6, 0.5, 0.6, 0.08);
                continue;
            }
            Vec3 cur = entity.getDeltaMovement();
            // A soft push replaces horizontal velocity but keeps whichever vertical speed is
            // higher, so jumps are not cancelled.
            entity.setDeltaMovement(push.vx(), Math.max(cur.y, push.vy()), push.vz());
            entity.hurtMarked = true;
            // Cloud puffs on pushed entities appear only every fifth tick.
            if (tickCount % 5 == 0) {
                serverLevel.sendParticles(ParticleTypes.CLOUD, entity.getX(), entity.getY() + 0.6,
                        entity.getZ(), 3, 0.4, 0.3, 0.4, 0.04);
            }
        }
    }

    /**
     * Target priority: the arena owner while online, in this level, alive and neither spectator
     * nor creative; then the current target if alive, not spectating and within 155; then the
     * nearest such survival player within 150. The result can be null.
     */
    private LivingEntity resolveTarget() {
        if (arenaOwner != null && level() instanceof ServerLevel sl) {
            ServerPlayer owner = sl.getServer().getPlayerList().getPlayer(arenaOwner);
            if (owner != null && owner.level() == level() && owner.isAlive()
                    && !owner.isSpectator() && !owner.isCreative()) {
                setTarget(owner);
                return owner;
            }
        }
        LivingEntity cur = getTarget();
        if (cur != null && cur.isAlive() && !cur.isSpectator() && cur.distanceToSqr(this) < 155.0 * 155.0) {
            return cur;
        }
        Player nearest = level().getNearestPlayer(getX(), getY(), getZ(), 150.0,
                e -> e instanceof Player p && p.isAlive() && !p.isSpectator() && !p.isCreative());
        if (nearest != null) {
            setTarget(nearest);
        }
        return nearest;
    }

    /**
     * atan2(-dx, dz) in degrees gives the yaw that faces the target along +Z at 0. Idle turning
     * ramps with actionTick, from 0.65 degrees per tick at 0 to 1.525 at 8 and 2.4 from 16 on.
     * Sword actions turn 2.35 and the rest 1.35.
     */
    private void faceTargetSmoothly(LivingEntity target) {
        double dx = target.getX() - getX();
        double dz = target.getZ() - getZ();
        float desired = (float) (Math.atan2(-dx, dz) * 57.29577951308232);
        // 空闲时转向速度随 actionTick 逐渐加快；剑式转向比其他招式更快
        int act = action();
        float maxStep;
        if (act == IDLE) {
            maxStep = Mth.lerp(Mth.clamp(actionTick / 16.0F, 0.0F, 1.0F), 0.65F, 2.4F);
        } else if (isSwordSlashAction(act)) {
            maxStep = 2.35F;
        } else {
            maxStep = 1.35F;
        }
        float nextYaw = Mth.approachDegrees(yBodyRot, desired, maxStep);
        setYRot(nextYaw);
        this.yBodyRot = nextYaw;
        this.yHeadRot = nextYaw;
        entityData.set(DATA_TARGET_YAW, nextYaw);
    }

    /**
     * Sets cataclysmCooldown to 420 before starting the opening cataclysm, so chooseNextAction
     * does not force another one right after it.
     */
    private void triggerPhase2() {
        phase2Triggered = true;
        entityData.set(DATA_PHASE, 2);
        bossBar.setName(Component.translatable("boss.myriad_calamity.divine_dragon_p2"));
        bossBar.setColor(BossEvent.BossBarColor.PURPLE);
        playBossSound(MyriadCalamity.DIVINE_DRAGON_THUNDER_CHARGE.get(), 8.2F, 1.0F);
        cataclysmCooldown = 420;
        startAction(THUNDER_CATACLYSM);
    }

    /**
     * Releases any grab, empties the meter and starts the stagger immunity before the collapse
     * action begins.
     */
    private void enterStaggerCollapse() {
        releaseGrabbedTarget(true);
        staggerDamage = 0.0F;
        staggerCooldown = DivineDragonMath.STAGGER_COOLDOWN_TICKS;   // ~35s 免疫窗口
        playBossSound(MyriadCalamity.DIVINE_DRAGON_HURT.get(), 8.5F, 0.85F);
        playBossSound(MyriadCalamity.DIVINE_DRAGON_DEATH_CRY.get(), 7.2F, 0.88F);
        startAction(STAGGER_COLLAPSE);
    }

    /**
     * While idle, actionTick still rises, which speeds up turning, then the cooldown drains and a
     * target is needed before the next pick. Otherwise t is incremented first, so every script
     * sees its first tick as 1, and each case ends itself with finishAction and a recovery,
     * usually shorter in phase two.
     */
    private void tickCombatAI(LivingEntity target) {
        if (cataclysmCooldown > 0) {
            cataclysmCooldown--;
        }
        int act = action();
        if (act == IDLE) {
            actionTick++;
            if (cooldownTicks > 0) {
                cooldownTicks--;
                return;
            }
            if (target == null) {
                return;
            }
            int next = chooseNextAction(target);
            startAction(next);
            return;
        }
        int t = ++actionTick;
        switch (act) {
            case ROAR_PUSH -> {
                if (t == 10) {
                    playBossSound(MyriadCalamity.DIVINE_DRAGON_COIL.get(), 7.2F, naturalPitch());
                }
                if (t == 24) {
                    fireGaleRoar();
                }
                if (t >= 72) {
                    finishAction(phase() >= 2 ? 12 : 18);
                }
            }
            case SLASH_SWEEP -> {
                if (t == 10) playBossSound(MyriadCalamity.DIVINE_DRAGON_ATTACK_ROAR.get(), 7.4F, naturalPitch());
                // swordStrike plays the swing sound on the cue's swing tick and returns true only
                // on its impact tick, so each projectile fires exactly once.
                if (swordStrike(t, DivineDragonStrike.SWEEP)) {
                    fireSweepWave(target, 1.0F, true);
                }
                if (t >= 72) {
                    finishAction(phase() >= 2 ? 10 : 16);
                }
            }
            case SLASH_VERTICAL -> {
                if (t == 10) playBossSound(MyriadCalamity.DIVINE_DRAGON_ATTACK_ROAR.get(), 7.4F, naturalPitch());
                if (swordStrike(t, DivineDragonStrike.VERTICAL)) {
                    fireVerticalCleave(target, 1.0F, true);
                }
                if (t >= 80) {
                    finishAction(phase() >= 2 ? 10 : 16);
                }
            }
            case SLASH_FAN -> {
                if (swordStrike(t, DivineDragonStrike.FAN)) {
                    fireFanBlades(target, phase() >= 2 ? 7 : 5);
                }
                if (t >= 60) {
                    finishAction(phase() >= 2 ? 8 : 14);
                }
            }
            case SLASH_COMBO -> {
                if (t == 8) playBossSound(MyriadCalamity.DIVINE_DRAGON_ATTACK_ROAR.get(), 7.6F, naturalPitch());
                if (swordStrike(t, DivineDragonStrike.COMBO_FIRST)) {
                    fireVerticalCleave(target, 0.95F, true);
                }
                if (swordStrike(t, DivineDragonStrike.COMBO_SECOND)) {
                    fireSweepWave(target, 0.95F, true);
                }
                if (swordStrike(t, DivineDragonStrike.COMBO_THIRD)) {
                    fireFanBlades(target, 5);
                }
                if (t >= 100) {
                    finishAction(phase() >= 2 ? 14 : 18);
                }
            }
            case TEMPEST_BARRAGE -> {
                if (t == 4) playBossSound(MyriadCalamity.DIVINE_DRAGON_GALE_ROAR.get(), 8.5F, naturalPitch());
                if (swordStrike(t, DivineDragonStrike.TEMPEST_FIRST)) {
                    fireSweepWave(target, 0.95F, true);
                }
                if (swordStrike(t, DivineDragonStrike.TEMPEST_SECOND)) {
                    fireVerticalCleave(target, 0.95F, true);
                }
                if (swordStrike(t, DivineDragonStrike.TEMPEST_THIRD)) {
                    fireFanBlades(target, 5);
                }
                if (swordStrike(t, DivineDragonStrike.TEMPEST_FOURTH)) {
                    fireSweepWave(target, 1.05F, true);
                }
                if (swordStrike(t, DivineDragonStrike.TEMPEST_FIFTH)) {
                    fireVerticalCleave(target, 1.05F, true);
                    // The fifth tempest hit adds a silent sweep to the cleave so only one slash
                    // sound plays.
                    fireSweepWave(target, 0.95F, false);
                }
                if (t >= 140) {
                    finishAction(22);
                }
            }
            case SUMMON_LIGHTNING -> {
                if (t == 10) {
                    playBossSound(MyriadCalamity.DIVINE_DRAGON_THUNDER_CHARGE.get(), 8.0F, naturalPitch());
                    playBossSound(MyriadCalamity.DIVINE_DRAGON_THUNDER_ROAR.get(), 8.2F, naturalPitch());
                }
                if (t == 28) {
                    spawnTargetedLightningBarrage(target, phase() >= 2 ? 13 : 10);
                }
                // Phase two adds a second barrage 30 ticks after the first.
                if (phase() >= 2 && t == 58) {
                    spawnTargetedLightningBarrage(target, 12);
                }
                if (t >= 88) {
                    finishAction(phase() >= 2 ? 16 : 22);
                }
            }
            case THUNDER_CATACLYSM -> {
                if (t == 8) playBossSound(MyriadCalamity.DIVINE_DRAGON_THUNDER_ROAR.get(), 8.5F, naturalPitch());
                if (t == 16) playBossSound(MyriadCalamity.DIVINE_DRAGON_THUNDER_CHARGE.get(), 8.2F, naturalPitch());
                // Three sky waves at fixed ticks, with the shockwave ring cued by the strike table
                // in between.
                if (t == 34 || t == 58 || t == 78) {
                    spawnSkyCataclysmWave(target);
                }
                if (swordStrike(t, DivineDragonStrike.CATACLYSM)) {
                    fireShockwaveRing(target, 1.65F);
                }
                if (t >= 112) {
                    finishAction(26);
                }
            }
            // ── Classic Myriad Blades ──
            case SLASH_SLAM -> {
                if (t == 8) playBossSound(MyriadCalamity.DIVINE_DRAGON_ATTACK_ROAR.get(), 7.6F, naturalPitch());
                if (swordStrike(t, DivineDragonStrike.SLAM)) {
                    fireVerticalCleave(target, 1.15F, true);
                }
                if (t >= 80) {
                    finishAction(phase() >= 2 ? 12 : 18);
                }
            }
            case SLASH_WIDE_ARC -> {
                if (t == 12) {
                    playBossSound(MyriadCalamity.DIVINE_DRAGON_COIL.get(), 7.4F, naturalPitch());
                    playBossSound(MyriadCalamity.DIVINE_DRAGON_ATTACK_ROAR.get(), 7.6F, naturalPitch());
                }
                if (swordStrike(t, DivineDragonStrike.WIDE_ARC)) {
                    fireSweepWave(target, 1.15F, true);
                }
                if (t >= 92) {
                    finishAction(phase() >= 2 ? 10 : 16);
                }
            }
            case CROSS_GALE_CLEAVE -> {
                if (t == 8) playBossSound(MyriadCalamity.DIVINE_DRAGON_ATTACK_ROAR.get(), 7.6F, naturalPitch());
                if (swordStrike(t, DivineDragonStrike.CROSS_GALE_FIRST)) {
                    fireCrossGaleSlash(target, -42.0F);
                }
                if (swordStrike(t, DivineDragonStrike.CROSS_GALE_SECOND)) {
                    fireCrossGaleSlash(target, 42.0F);
                }
                if (t >= 84) {
                    finishAction(phase() >= 2 ? 10 : 16);
                }
            }
            case SHOCKWAVE_RING -> {
                if (t == 8) playBossSound(MyriadCalamity.DIVINE_DRAGON_COIL.get(), 7.6F, naturalPitch());
                if (swordStrike(t, DivineDragonStrike.RING_FIRST)) {
                    fireShockwaveRing(target, 1.58F);
                }
                if (swordStrike(t, DivineDragonStrike.RING_SECOND)) {
                    fireShockwaveRing(target, 1.72F);
                    if (phase() >= 2) fireShockwaveRing(target, 1.28F);
                }
                if (t >= 78) {
                    finishAction(phase() >= 2 ? 12 : 18);
                }
            }
            // ── Storm Breath ──
            case FEATHER_BARRAGE -> {
                if (t == 8) playBossSound(MyriadCalamity.DIVINE_DRAGON_THUNDER_ROAR.get(), 8.4F, 1.04F);
                int perWave = phase() >= 2 ? DivineDragonMath.FEATHER_PER_WAVE_P2 : DivineDragonMath.FEATHER_PER_WAVE_P1;
                if (t == 12) {
                    spawnSakuraFeathers(target, perWave);
                }
                if (t >= 110) {
                    finishAction(phase() >= 2 ? 14 : 20);
                }
            }
            case SWEEPING_GALE_BREATH -> {
                if (t == 6) {
                    playBossSound(MyriadCalamity.DIVINE_DRAGON_COIL.get(), 7.6F, naturalPitch());
                    playBossSound(MyriadCalamity.DIVINE_DRAGON_ATTACK_ROAR.get(), 7.8F, naturalPitch());
                }
                if (t == 12) {
                    // The breath yaw, radius and hit map are fixed at tick 12, the same tick
                    // aiStep starts freezing yaw, so the sweep turns only by its scripted offset.
                    entityData.set(DATA_BREATH_YAW, yBodyRot);
                    lockBreathTargetRadius(target);
                    breathHitCooldown.clear();
                }
                if (t == 24) {
                    playBossSound(MyriadCalamity.DIVINE_DRAGON_GALE_ROAR.get(), 8.5F, naturalPitch());
                }
                // Two passes, ticks 24 to 72 and 80 to 128. The radius is re-measured at 76 and
                // the hit map cleared at 80, so cooldowns from the first pass do not shield anyone
                // in the second.
                if (t >= 24 && t <= 72) {
                    tickSweepingGaleBreath(t, target);
                }
                if (t == 73) {
                    playBossSound(MyriadCalamity.DIVINE_DRAGON_COIL.get(), 7.8F, 1.08F);
                }
                if (t == 76) {
                    lockBreathTargetRadius(target);
                }
                if (t == 80) {
                    breathHitCooldown.clear();
                    playBossSound(MyriadCalamity.DIVINE_DRAGON_GALE_ROAR.get(), 8.6F, 1.05F);
                }
                if (t >= 80 && t <= 128) {
                    tickSweepingGaleBreath(t, target);
                }
                if (t >= 150) {
                    finishAction(phase() >= 2 ? 16 : 22);
                }
            }
            // ── Storm Field ──
            case CLOUD_SEA_TORNADO -> {
                if (t == 10) {
                    playBossSound(MyriadCalamity.DIVINE_DRAGON_COIL.get(), 7.8F, naturalPitch());
                }
                if (t == 32) {
                    playBossSound(MyriadCalamity.DIVINE_DRAGON_GALE_ROAR.get(), 8.5F, naturalPitch());
                    // Below 25% health the larger tornado count is used.
                    spawnCloudSeaTornadoes(target, getHealth() < getMaxHealth() * 0.25F
                            ? DivineDragonMath.TORNADO_COUNT_LOW_HP : DivineDragonMath.TORNADO_COUNT_NORMAL);
                }
                if (t >= 96) {
                    finishAction(phase() >= 2 ? 14 : 20);
                }
            }
            // ── Grab Reposition ──
            case SKY_BITE_THROW -> tickSkyBiteThrow(t, target);
            case STAGGER_COLLAPSE -> {
                if (t >= DivineDragonMath.STAGGER_DURATION_TICKS) {
                    finishAction(14);
                }
            }
            case TWIN_MOON_SLASH -> {
                if (swordStrike(t, DivineDragonStrike.TWIN_MOON_LOW)) {
                    fireSweepWave(target, 1.0F, true);
                }
                if (swordStrike(t, DivineDragonStrike.TWIN_MOON_HIGH)) {
                    fireHighMoonArc(target, 1.1F);
                }
                if (t >= 104) {
                    finishAction(phase() >= 2 ? 12 : 17);
                }
            }
            case FINALE_JUDGMENT -> tickFinaleJudgment(t, target);
            // Any action id with no case, for example INTRO_AWAKEN after a load with no intro
            // ticks left, returns to idle with a 16-tick recovery.
            default -> finishAction(16);
        }
    }

    /**
     * Phase two forces a cataclysm whenever its timer has run out. Phase one may roar with a 35%
     * chance when the target is within 46 and the roar is allowed; otherwise a weighted draw runs.
     * With weights 22, 20 and 14 (total 56), a roll of 30 subtracts 22 to get 8, then 20 to get
     * -12, and picks the second candidate.
     */
    private int chooseNextAction(LivingEntity target) {
        double dist = Math.hypot(target.getX() - getX(), target.getZ() - getZ());
        boolean p2 = phase() >= 2;
        // The max guards the division when max health is below 1.
        float hpFrac = getHealth() / Math.max(1.0F, getMaxHealth());
        if (p2 && cataclysmCooldown <= 0) {
            // The next forced cataclysm comes 420 to 559 ticks later.
            cataclysmCooldown = 420 + random.nextInt(140);
            return THUNDER_CATACLYSM;
        }
        if (!p2 && dist < 46.0 && lastAction != ROAR_PUSH && skillCooldowns[ROAR_PUSH] <= 0 && random.nextFloat() < 0.35F) {
            return ROAR_PUSH;
        }
        List<int[]> weighted = new ArrayList<>();
        // After two pure blade actions in a row, blade weights drop and the other skills gain
        // weight.
        boolean forceVariety = consecutiveBladeCount >= 2;
        boolean tornadoSynergy = tornadoBoostTicks > 0;
        if (!p2) {
            addCandidate(weighted, SLASH_SWEEP, forceVariety ? 8 : (tornadoSynergy ? 26 : 22));
            addCandidate(weighted, SLASH_VERTICAL, forceVariety ? 8 : 20);
            addCandidate(weighted, SLASH_SLAM, forceVariety ? 6 : 14);
            addCandidate(weighted, SLASH_FAN, forceVariety ? 7 : 16);
            addCandidate(weighted, CROSS_GALE_CLEAVE, forceVariety ? 10 : 16);
            addCandidate(weighted, SHOCKWAVE_RING, (tornadoSynergy ? 26 : 16) + (forceVariety ? 8 : 0));
            addCandidate(weighted, FEATHER_BARRAGE, (dist > 56.0 ? 22 : 14) + (forceVariety ? 6 : 0));
            addCandidate(weighted, SWEEPING_GALE_BREATH, 16 + (forceVariety ? 8 : 0));
            addCandidate(weighted, SUMMON_LIGHTNING, 18 + (forceVariety ? 8 : 0));
            // In phase one the grab is offered only below 78% health and within 72 blocks; phase
            // two keeps only the range limit.
            if (hpFrac < 0.78F && dist <= 72.0) {
                addCandidate(weighted, SKY_BITE_THROW, 12 + (forceVariety ? 6 : 0));
            }
        } else {
            addCandidate(weighted, SLASH_COMBO, forceVariety ? 8 : 16);
            addCandidate(weighted, SLASH_WIDE_ARC, forceVariety ? 6 : (tornadoSynergy ? 18 : 12));
            addCandidate(weighted, TWIN_MOON_SLASH, forceVariety ? 9 : 16);
            addCandidate(weighted, TEMPEST_BARRAGE, forceVariety ? 6 : 12);
            addCandidate(weighted, SLASH_SLAM, forceVariety ? 5 : 10);
            addCandidate(weighted, SLASH_FAN, forceVariety ? 6 : 12);
            addCandidate(weighted, CROSS_GALE_CLEAVE, forceVariety ? 9 : 14);
            addCandidate(weighted, SHOCKWAVE_RING, (tornadoSynergy ? 26 : 15) + (forceVariety ? 8 : 0));
            addCandidate(weighted, FEATHER_BARRAGE, (dist > 56.0 ? 20 : 12) + (forceVariety ? 6 : 0));
            addCandidate(weighted, SWEEPING_GALE_BREATH, 10 + (forceVariety ? 8 : 0));
            addCandidate(weighted, SUMMON_LIGHTNING, 12 + (forceVariety ? 6 : 0));
            if (!hasActiveTornadoes()) {
                addCandidate(weighted, CLOUD_SEA_TORNADO, 18 + (forceVariety ? 8 : 0));
            }
            if (dist <= 72.0) {
                addCandidate(weighted, SKY_BITE_THROW, 20 + (forceVariety ? 8 : 0));
            }
        }
        // Every candidate can be filtered out by cooldowns or repeat rules, in which case a basic
        // slash for the phase is used.
        if (weighted.isEmpty()) {
            return p2 ? SLASH_COMBO : SLASH_SWEEP;
        }
        int totalWeight = 0;
        for (int[] w : weighted) {
            totalWeight += w[1];
        }
        int roll = random.nextInt(Math.max(1, totalWeight));
        for (int[] w : weighted) {
            roll -= w[1];
            if (roll < 0) {
                return w[0];
            }
        }
        // Weights are at least 2 and the roll is below their total, so the loop above always
        // returns when the list is not empty; this line is only a fallback.
        return weighted.get(0)[0];
    }

    /**
     * Candidates on cooldown, with zero weight, or equal to the last action are skipped. The
     * action before that keeps a third of its weight, at least 2: 16 becomes 5 and 6 becomes 2.
     */
    private void addCandidate(List<int[]> list, int act, int weight) {
        if (weight <= 0 || skillCooldowns[act] > 0) {
            return;
        }
        if (act == lastAction) {
            return;
        }
        if (act == secondLastAction) {
            weight = Math.max(2, weight / 3);
        }
        list.add(new int[] {act, weight});
    }

    /**
     * Counts only plain slashes; tempest, cross, ring, twin moon and finale end a blade streak.
     */
    private boolean isPureBladeAction(int act) {
        return act == SLASH_SWEEP || act == SLASH_VERTICAL || act == SLASH_FAN
                || act == SLASH_SLAM || act == SLASH_COMBO || act == SLASH_WIDE_ARC;
    }

    /**
     * Cooldowns are in ticks at 20 per second, so the grab's 320 is 16 seconds. Actions with no
     * entry, such as the cataclysm and finale, keep their slot unchanged.
     */
    private void assignSkillCooldown(int act) {
        int cd = switch (act) {
            case FEATHER_BARRAGE -> 180;
            case SWEEPING_GALE_BREATH -> 190;
            case SHOCKWAVE_RING -> 160;
            case CLOUD_SEA_TORNADO -> 260;
            case SKY_BITE_THROW -> 320;
            case SUMMON_LIGHTNING -> 140;
            case SLASH_COMBO, TWIN_MOON_SLASH -> 140;
            case SLASH_FAN -> 70;
            case SLASH_SLAM -> 80;
            case SLASH_WIDE_ARC, CROSS_GALE_CLEAVE -> 120;
            case SLASH_SWEEP, SLASH_VERTICAL -> 60;
            case TEMPEST_BARRAGE -> 240;
            case ROAR_PUSH -> 160;
            default -> 0;
        };
        if (act >= 0 && act < skillCooldowns.length && cd > 0) {
            skillCooldowns[act] = cd;
        }
    }

    /**
     * Looks for tornado entities within 120 blocks of the bounding box; it is always false off the
     * server.
     */
    private boolean hasActiveTornadoes() {
        if (level() instanceof ServerLevel sl) {
            return !sl.getEntitiesOfClass(SakuraTornadoEntity.class,
                    getBoundingBox().inflate(120.0)).isEmpty();
        }
        return false;
    }

    /**
     * Every change of action resets the synced start tick and actionTick. Grab data is cleared
     * except when the grab itself starts, and only real attacks update the repeat history, blade
     * streak and skill cooldown.
     */
    private void startAction(int act) {
        entityData.set(DATA_ACTION, act);
        entityData.set(DATA_ACTION_START, level().getGameTime());
        actionTick = 0;
        if (act != SKY_BITE_THROW) {
            syncGrabInfo(GRAB_NONE);
        }
        if (act != IDLE && act != INTRO_AWAKEN && act != STAGGER_COLLAPSE && act != DEATH_DISSOLVE) {
            secondLastAction = lastAction;
            lastAction = act;
            // For example, sweep then vertical gives a streak of 2, which turns on forceVariety; a
            // following feather barrage resets it to 0.
            consecutiveBladeCount = isPureBladeAction(act) ? consecutiveBladeCount + 1 : 0;
            assignSkillCooldown(act);
        }
    }

    /**
     * The victim is released before going idle, and the recovery is set afterwards because
     * startAction does not touch cooldownTicks.
     */
    private void finishAction(int cd) {
        releaseGrabbedTarget(true);
        startAction(IDLE);
        cooldownTicks = cd;
    }

    /**
     * Attacks land one block above the arena block; without an arena they use the target's height,
     * or 22 below the dragon when there is no target.
     */
    private double floorY(LivingEntity target) {
        if (arenaCenter != null) {
            return arenaCenter.getY() + 1.0;
        }
        return target != null ? target.getY() : getY() - 22.0;
    }

    /**
     * Unit vector toward the target on the horizontal plane; when the target is nearly on top of
     * the dragon (squared distance under 0.0001) it uses body yaw instead.
     */
    private Vec3 aimHorizontal(LivingEntity target) {
        if (target != null) {
            Vec3 d = new Vec3(
                    target.getX() - getX(), 0.0, target.getZ() - getZ());
            if (d.lengthSqr() > 1.0e-4) {
                return d.normalize();
            }
        }
        float rad = yBodyRot * Mth.DEG_TO_RAD;
        return new Vec3(-Math.sin(rad), 0.0, Math.cos(rad)).normalize();
    }

    /**
     * With body yaw 10 and the target at 20, the slash goes at 14.5, because the body turns only
     * gradually.
     */
    private Vec3 aimSwordSlash(LivingEntity target) {
        // 剑式朝向以身体朝向为准，最多向目标偏转 4.5°
        float slashYaw = yBodyRot;
        if (target != null) {
            double dx = target.getX() - getX();
            double dz = target.getZ() - getZ();
            if (dx * dx + dz * dz > 1.0e-4) {
                float targetYaw = (float) (Math.atan2(-dx, dz) * 57.29577951308232);
                slashYaw = yBodyRot + Mth.clamp(Mth.wrapDegrees(targetYaw - yBodyRot), -4.5F, 4.5F);
            }
        }
        float rad = slashYaw * Mth.DEG_TO_RAD;
        return new Vec3(-Math.sin(rad), 0.0, Math.cos(rad)).normalize();
    }

    /**
     * Measures the target's distance from the arena centre (60 when there is no target) and clamps
     * it to the breath's allowed range before syncing.
     */
    private void lockBreathTargetRadius(LivingEntity target) {
        double cx = arenaCenter != null ? arenaCenter.getX() + 0.5 : getX();
        double cz = arenaCenter != null ? arenaCenter.getZ() + 0.5 : getZ();
        double dist = target != null ? Math.hypot(target.getX() - cx, target.getZ() - cz) : 60.0;
        float r = (float) Mth.clamp(dist, DivineDragonMath.GALE_BREATH_MIN_TARGET_RADIUS, DivineDragonMath.GALE_BREATH_MAX_TARGET_RADIUS);
        entityData.set(DATA_BREATH_RADIUS, r);
    }

    /**
     * A cue pitch of zero or less means a random natural pitch for the swing sound.
     */
    private boolean swordStrike(int tick, DivineDragonStrike cue) {
        if (tick == cue.swingTick()) {
            float pitch = cue.pitch() > 0 ? cue.pitch() : naturalPitch();
            playBossSound(MyriadCalamity.DIVINE_DRAGON_SWORD_SWING.get(), cue.volume(), pitch);
        }
        return tick == cue.impactTick();
    }

    /**
     * Every sword projectile spawns this far from the dragon's origin along its aim, outside the
     * body.
     */
    private static final double SWORD_SLASH_SPAWN_DIST = 34.5;

    /**
     * A low wave just above the floor, fired with kind 0 at 1.68 per tick. Damage is 11 times
     * dmgScale before config scaling, so 0.95 gives 10.45.
     */
    private void fireSweepWave(LivingEntity target, float dmgScale, boolean playSound) {
        Vec3 dir = aimSwordSlash(target);
        double ground = floorY(target);
        double targetY = ground + 0.42F;
        Vec3 start = new Vec3(
                getX() + dir.x * SWORD_SLASH_SPAWN_DIST, targetY, getZ() + dir.z * SWORD_SLASH_SPAWN_DIST);
        float dmg = MyriadConfig.scaleDivineDragonDamage(11.0F * dmgScale);
        SakuraWindBlade wave = SakuraWindBlade.create(level(), this, 0, start,
                dir.scale(1.68), 56.0F, DivineDragonMath.JUMPABLE_SWEEP_HEIGHT, 0.0F, dmg, 64);
        level().addFreshEntity(wave);
        if (playSound) {
            playBossSound(MyriadCalamity.DIVINE_DRAGON_WIND_SLASH.get(), 8.0F, naturalPitch());
        }
    }

    /**
     * A raised arc at floor + 4.18 using blade kind 4 and a fixed higher pitch, so it pairs with
     * the low sweep of the twin moon slash.
     */
    private void fireHighMoonArc(LivingEntity target, float dmgScale) {
        Vec3 dir = aimSwordSlash(target);
        double ground = floorY(target);
        double targetY = ground + 4.18;
        Vec3 start = new Vec3(
                getX() + dir.x * SWORD_SLASH_SPAWN_DIST, targetY, getZ() + dir.z * SWORD_SLASH_SPAWN_DIST);
        float dmg = MyriadConfig.scaleDivineDragonDamage(12.0F * dmgScale);
        SakuraWindBlade wave = SakuraWindBlade.create(level(), this, 4, start,
                dir.scale(1.85), 56.0F, 4.05F, 0.0F, dmg, 62);
        level().addFreshEntity(wave);
        playBossSound(MyriadCalamity.DIVINE_DRAGON_WIND_SLASH.get(), 8.2F, 1.08F);
    }

    /**
     * An upright blade centred 11.5 above the floor, using kind 1 and the fastest speed, 1.98.
     */
    private void fireVerticalCleave(LivingEntity target, float dmgScale, boolean playSound) {
        Vec3 dir = aimSwordSlash(target);
        double ground = floorY(target);
        double targetY = ground + 11.5;
        Vec3 start = new Vec3(
                getX() + dir.x * SWORD_SLASH_SPAWN_DIST, targetY, getZ() + dir.z * SWORD_SLASH_SPAWN_DIST);
        float dmg = MyriadConfig.scaleDivineDragonDamage(13.0F * dmgScale);
        SakuraWindBlade wave = SakuraWindBlade.create(level(), this, 1, start,
                dir.scale(1.98), 4.6F, 24.0F, 0.0F, dmg, 58);
        level().addFreshEntity(wave);
        if (playSound) {
            playBossSound(MyriadCalamity.DIVINE_DRAGON_WIND_SLASH.get(), 8.0F, naturalPitch());
        }
    }

    // ── 十字绝刃：朝目标发出一道带倾斜角的横斩 ──
    private void fireCrossGaleSlash(LivingEntity target, float tiltDeg) {
        Vec3 dir = aimSwordSlash(target);
        double ground = floorY(target);
        double targetY = ground + 4.0;
        Vec3 start = new Vec3(
                getX() + dir.x * SWORD_SLASH_SPAWN_DIST, targetY, getZ() + dir.z * SWORD_SLASH_SPAWN_DIST);
        float dmg = MyriadConfig.scaleDivineDragonDamage(11.5F);
        SakuraWindBlade wave = SakuraWindBlade.create(level(), this, 3, start,
                dir.scale(1.78), 48.0F, 2.2F, tiltDeg, dmg, 62);
        level().addFreshEntity(wave);
        playBossSound(MyriadCalamity.DIVINE_DRAGON_WIND_SLASH.get(), 8.2F, tiltDeg < 0 ? 0.96F : 1.06F);
    }

    /**
     * Fires 2 * (count / 2) + 1 blades 12.5 degrees apart around the aim, each with a tilt of i *
     * 16. A count of 5 gives angles -25, -12.5, 0, 12.5 and 25; an even count such as 4 also
     * yields 5 blades.
     */
    private void fireFanBlades(LivingEntity target, int count) {
        Vec3 baseDir = aimSwordSlash(target);
        double ground = floorY(target);
        double baseAngle = Math.atan2(baseDir.z, baseDir.x);
        float dmg = MyriadConfig.scaleDivineDragonDamage(9.5F);
        int half = count / 2;
        for (int i = -half; i <= half; i++) {
            double ang = baseAngle + Math.toRadians(i * 12.5);
            Vec3 dir = new Vec3(Math.cos(ang), 0.0, Math.sin(ang));
            Vec3 start = new Vec3(
                    getX() + dir.x * SWORD_SLASH_SPAWN_DIST, ground + 1.45,
                    getZ() + dir.z * SWORD_SLASH_SPAWN_DIST);
            SakuraWindBlade blade = SakuraWindBlade.create(level(), this, 2, start,
                    dir.scale(1.78), 9.5F, 3.4F, i * 16.0F, dmg, 62);
            level().addFreshEntity(blade);
        }
        playBossSound(MyriadCalamity.DIVINE_DRAGON_WIND_SLASH.get(), 7.8F, naturalPitch());
    }

    /**
     * The ring always expands from the arena centre, not from the target; the target only decides
     * the floor height when there is no arena.
     */
    private void fireShockwaveRing(LivingEntity target, float speed) {
        double cx = arenaCenter != null ? arenaCenter.getX() + 0.5 : getX();
        double cz = arenaCenter != null ? arenaCenter.getZ() + 0.5 : getZ();
        double ground = floorY(target);
        float dmg = MyriadConfig.scaleDivineDragonDamage(10.5F);
        SakuraRingWave ring = SakuraRingWave.create(level(), this, cx, ground, cz, 22.0F, speed, DivineDragonMath.JUMPABLE_RING_HEIGHT, dmg, 48);
        level().addFreshEntity(ring);
        playBossSound(MyriadCalamity.DIVINE_DRAGON_WIND_SLASH.get(), 8.2F, 0.92F);
    }

    /**
     * Unlaunched feathers within 120 blocks are discarded first, so a new barrage replaces an
     * orbit still waiting to fire. FEATHER_WAVES waves of perWaveCount feathers each are then
     * created around the target.
     */
    private void spawnSakuraFeathers(LivingEntity target, int perWaveCount) {
        if (level() instanceof ServerLevel sl) {
            for (SakuraFeatherBlade old : sl.getEntitiesOfClass(SakuraFeatherBlade.class,
                    getBoundingBox().inflate(120.0), b -> !b.isLaunched())) {
                old.discard();
            }
        }
        float dmg = MyriadConfig.scaleDivineDragonDamage(4.0F);
        for (int wave = 0; wave < DivineDragonMath.FEATHER_WAVES; wave++) {
            for (int slot = 0; slot < perWaveCount; slot++) {
                SakuraFeatherBlade sword = SakuraFeatherBlade.createOrbiting(level(), this, target, wave, slot, perWaveCount, dmg);
                level().addFreshEntity(sword);
            }
        }
    }

    /**
     * Each tick the beam runs from anchor 6 of the breath sample to a point on the floor at the
     * locked radius along the current sweep yaw. Each entity the line-and-splash test hits takes
     * damage and a push, then waits 7 ticks: hit at t = 30, it can be hit again at 37.
     */
    private void tickSweepingGaleBreath(int t, LivingEntity target) {
        if (!(level() instanceof ServerLevel sl)) {
            return;
        }
        double ground = floorY(target);
        // The action tick serves as the sweep age, so the direction follows the scripted offset
        // curve.
        double sweepYawDeg = galeBreathYawDeg(t);
        double rad = Math.toRadians(sweepYawDeg);
        double fx = -Math.sin(rad);
        double fz = Math.cos(rad);
        DivineDragonHitboxes.sampleWorld("sweeping_gale_breath", t / 20.0F, 6,
                getX(), getY(), getZ(), yBodyRot, anchorBuf);
        double mx = anchorBuf[0];
        double my = anchorBuf[1];
        double mz = anchorBuf[2];
        double rTarget = breathTargetRadius();
        double ex = getX() + fx * rTarget;
        double ey = ground + 0.55;
        double ez = getZ() + fz * rTarget;
        if (t % 2 == 0) {
            sl.sendParticles(ParticleTypes.GLOW, mx, my, mz, 3, 1.0, 1.0, 1.0, 0.12);
            sl.sendParticles(ParticleTypes.CLOUD, ex, ground + 0.8, ez, 4, 1.8, 0.5, 1.8, 0.14);
            sl.sendParticles(ParticleTypes.CHERRY_LEAVES, ex, ground + 1.1, ez, 3, 1.5, 0.6, 1.5, 0.1);
        }
        // A 180-block square from just below the floor to 6 above the mouth; the precise hit test
        // below does the rest.
        AABB search = new AABB(getX() - 90, ground - 2, getZ() - 90, getX() + 90, my + 6, getZ() + 90);
        float dmg = MyriadConfig.scaleDivineDragonDamage(6.0F);
        for (LivingEntity e : sl.getEntitiesOfClass(LivingEntity.class, search)) {
            if (isDragonOrPart(e) || !e.isAlive() || e.isSpectator()) {
                continue;
            }
            if (!DivineDragonMath.straightDiagonalBreathHits(mx, my, mz, ex, ey, ez, ground,
                    DivineDragonMath.GALE_BREATH_BEAM_RADIUS, DivineDragonMath.GALE_BREATH_SPLASH_RADIUS,
                    DivineDragonMath.GALE_BREATH_SPLASH_HEIGHT,
                    e.getX(), e.getY(), e.getZ(), e.getBbWidth() * 0.5, e.getBbHeight())) {
                continue;
            }
            int nextHit = breathHitCooldown.getOrDefault(e.getUUID(), 0);
            if (t < nextHit) {
                continue;
            }
            breathHitCooldown.put(e.getUUID(), t + 7);
            e.hurtOrSimulate(damageSources().mobAttack(this), dmg);
            e.push(fx * 1.15, 0.34, fz * 1.15);
            e.hurtMarked = true;
        }
    }

    // ── 云海龙卷：按规划点生成龙卷，相邻龙卷旋转方向相反 ──
    private void spawnCloudSeaTornadoes(LivingEntity target, int count) {
        double cx = arenaCenter != null ? arenaCenter.getX() + 0.5 : getX();
        double cz = arenaCenter != null ? arenaCenter.getZ() + 0.5 : getZ();
        double tx = target != null ? target.getX() : cx;
        // Without a target the planner aims 58 blocks toward +Z from the centre.
        double tz = target != null ? target.getZ() : cz + 58.0;
        double ground = floorY(target);
        float dmg = MyriadConfig.scaleDivineDragonDamage(7.0F);
        List<double[]> pts = DivineDragonMath.planTornadoSpawns(cx, cz, tx, tz,
                44.0, 76.0, count, strikeRng);
        for (int i = 0; i < pts.size(); i++) {
            double[] p = pts.get(i);
            double angSpd = (i % 2 == 0 ? 1.0 : -1.0) * (0.012 + random.nextDouble() * 0.005);
            SakuraTornadoEntity tornado = SakuraTornadoEntity.create(level(), this, cx, cz, ground,
                    p[0], p[1], p[2], angSpd, dmg, 240);
            level().addFreshEntity(tornado);
        }
        tornadoBoostTicks = 220;
    }

    /**
     * Timeline: tick 1 locks the corridor and faces it; 24 roars; 38 to 41 try to bite; 42 whiffs
     * if nothing was caught, and a whiff ends at 90. After a bite, 40 to 56 lift the victim, 56 to
     * 74 carry it along an arc, it is held until 118 while struck at 76, 87, 98 and 109, released
     * at 118, and the action ends at 126.
     */
    private void tickSkyBiteThrow(int t, LivingEntity target) {
        if (!(level() instanceof ServerLevel sl)) {
            return;
        }
        double cx = arenaCenter != null ? arenaCenter.getX() + 0.5 : getX();
        double cz = arenaCenter != null ? arenaCenter.getZ() + 0.5 : getZ();
        double ground = floorY(target);
        if (t == 1) {
            playBossSound(MyriadCalamity.DIVINE_DRAGON_COIL.get(), 7.8F, naturalPitch());
            lockGrabCorridor(cx, cz, target);
            setYRot(grabCorridorYaw);
            yBodyRot = grabCorridorYaw;
            yHeadRot = grabCorridorYaw;
            entityData.set(DATA_TARGET_YAW, grabCorridorYaw);
            syncGrabInfo(GRAB_TELEGRAPH);
        }
        // The state is read back from synced data, so a change made earlier in this tick is
        // already visible here.
        int gs = grabState();
        if (gs == GRAB_TELEGRAPH) {
            if (t == 24) {
                playBossSound(MyriadCalamity.DIVINE_DRAGON_ATTACK_ROAR.get(), 8.2F, 0.92F);
            }
            if (t >= 38 && t <= 41) {
                LivingEntity victim = findBiteCorridorVictim(sl, cx, cz, ground, target);
                if (victim != null) {
                    grabbedTargetId = victim.getUUID();
                    grabJawStartX = victim.getX();
                    grabJawStartY = Math.max(ground + 1.2, victim.getY());
                    grabJawStartZ = victim.getZ();
                    double rad = Math.toRadians(grabCorridorYaw);
                    double nx = -Math.sin(rad);
                    double nz = Math.cos(rad);
                    grabAirX = cx + nx * DivineDragonMath.GRAB_THROW_RADIUS;
                    grabAirY = ground + DivineDragonMath.GRAB_THROW_HEIGHT;
                    grabAirZ = cz + nz * DivineDragonMath.GRAB_THROW_RADIUS;
                    syncGrabInfo(GRAB_CLENCH);
                    // Clearing invulnerability frames lets the bite land even if the victim was
                    // just hit by something else.
                    victim.invulnerableTime = 0;
                    victim.hurtOrSimulate(damageSources().mobAttack(this),
                            MyriadConfig.scaleDivineDragonDamage(10.0F));
                    playBossSound(MyriadCalamity.DIVINE_DRAGON_HURT.get(), 8.5F, 0.78F);
                    sl.sendParticles(ParticleTypes.CRIT, victim.getX(), victim.getY() + 1.2, victim.getZ(),
                            24, 1.2, 1.0, 1.2, 0.2);
                    immobilizeAt(victim, grabJawStartX, grabJawStartY, grabJawStartZ);
                    return;
                }
            }
            // Reached only while still in telegraph, so from tick 42 the grab becomes a whiff.
            if (t >= 42) {
                syncGrabInfo(GRAB_WHIFF);
                playBossSound(MyriadCalamity.DIVINE_DRAGON_WIND_SLASH.get(), 7.2F, 0.75F);
            }
            return;
        }
        if (gs == GRAB_WHIFF) {
            if (t >= 90) {
                finishAction(phase() >= 2 ? 12 : 18);
            }
            return;
        }
        // After the release at 118 the victim is no longer needed, so the action only waits for
        // tick 126.
        if (gs == GRAB_AIR_THUNDER && t > 118) {
            if (t >= 126) {
                finishAction(24);
            }
            return;
        }
        LivingEntity victim = resolveGrabbedTarget(sl);
        // A grab whose victim vanished, died or became a spectator ends early with a normal
        // recovery.
        if (victim == null || !victim.isAlive() || victim.isSpectator()) {
            finishAction(phase() >= 2 ? 14 : 20);
            return;
        }
        if (gs == GRAB_CLENCH) {
            // u runs 0 to 1 over ticks 40 to 56 (0.5 at 48), lifting the victim to 15 above the
            // floor and 86% of its distance from the centre.
            double u = Mth.clamp((t - 40.0) / 16.0, 0.0, 1.0);
            double jx = Mth.lerp(u, grabJawStartX, cx + (grabJawStartX - cx) * 0.86);
            double jy = Mth.lerp(u, grabJawStartY, ground + 15.0);
            double jz = Mth.lerp(u, grabJawStartZ, cz + (grabJawStartZ - cz) * 0.86);
            immobilizeAt(victim, jx, jy, jz);
            // At 56 the reached point becomes the arc's start before the state moves to air
            // thunder.
            if (t >= 56) {
                grabJawStartX = jx;
                grabJawStartY = jy;
                grabJawStartZ = jz;
                syncGrabInfo(GRAB_AIR_THUNDER);
                playBossSound(MyriadCalamity.DIVINE_DRAGON_GALE_ROAR.get(), 8.5F, 1.05F);
            }
            return;
        }
        if (gs == GRAB_AIR_THUNDER) {
            // The arc fraction is (t - 56) / 18, so t = 65 is halfway to the air point.
            if (t <= 74) {
                double[] pos = DivineDragonMath.computeGrabArcPosition(
                        grabJawStartX, grabJawStartY, grabJawStartZ,
                        grabAirX, grabAirY, grabAirZ, (t - 56.0) / 18.0);
                immobilizeAt(victim, pos[0], pos[1], pos[2]);
            } else if (t < 118) {
                immobilizeAt(victim, grabAirX, grabAirY, grabAirZ);
            }
            if (t == 70) {
                playBossSound(MyriadCalamity.DIVINE_DRAGON_THUNDER_ROAR.get(), 8.5F, 1.0F);
            }
            // Four magic hits 11 ticks apart, each clearing invulnerability frames so none is
            // absorbed.
            if (t == 76 || t == 87 || t == 98 || t == 109) {
                victim.invulnerableTime = 0;
                victim.hurtOrSimulate(damageSources().indirectMagic(this, this),
                        MyriadConfig.scaleDivineDragonDamage(4.5F));
                sl.playSound(null, victim.getX(), victim.getY(), victim.getZ(),
                        MyriadCalamity.DIVINE_DRAGON_LIGHTNING_STRIKE.get(), SoundSource.HOSTILE,
                        5.5F, 0.96F + random.nextFloat() * 0.12F);
                sl.sendParticles(ParticleTypes.ELECTRIC_SPARK, victim.getX(), victim.getY() + 1.0, victim.getZ(),
                        24, 1.4, 1.6, 1.4, 0.25);
            }
            if (t == 118) {
                releaseGrabbedTarget(true);
            }
        }
    }

    /**
     * The corridor points from the arena centre toward the target, and the lock point is the
     * target's position clamped into the corridor's distance ring. Without a target it lies 52
     * along the body yaw.
     */
    private void lockGrabCorridor(double cx, double cz, LivingEntity target) {
        if (target != null) {
            grabCorridorYaw = (float) (Math.atan2(-(target.getX() - cx), target.getZ() - cz) * 57.29577951308232);
            double[] clamped = DivineDragonMath.clampIntoRing(cx, cz, target.getX(), target.getZ(),
                    DivineDragonMath.GRAB_CORRIDOR_MIN_RANGE, DivineDragonMath.GRAB_CORRIDOR_MAX_RANGE);
            grabLockX = clamped[0];
            grabLockZ = clamped[1];
        } else {
            grabCorridorYaw = yBodyRot;
            float rad = yBodyRot * Mth.DEG_TO_RAD;
            grabLockX = cx - Math.sin(rad) * 52.0;
            grabLockZ = cz + Math.cos(rad) * 52.0;
        }
    }

    /**
     * The current target wins if it stands in the corridor; otherwise the first eligible entity in
     * the scan order is taken. Creative players are never grabbed.
     */
    private LivingEntity findBiteCorridorVictim(ServerLevel sl, double cx, double cz, double ground, LivingEntity preferred) {
        double rad = Math.toRadians(grabCorridorYaw);
        double fx = -Math.sin(rad);
        double fz = Math.cos(rad);
        if (preferred != null && preferred.isAlive() && !preferred.isSpectator()
                && !(preferred instanceof Player p && p.isCreative())
                && DivineDragonMath.biteCorridorHits(cx, cz, ground, fx, fz,
                DivineDragonMath.GRAB_CORRIDOR_MIN_RANGE, DivineDragonMath.GRAB_CORRIDOR_MAX_RANGE,
                DivineDragonMath.GRAB_CORRIDOR_HALF_WIDTH, DivineDragonMath.GRAB_CORRIDOR_MAX_HEIGHT,
                preferred.getX(), preferred.getY(), preferred.getZ(),
                preferred.getBbWidth() * 0.5, preferred.getBbHeight())) {
            return preferred;
        }
        // An 82-block square from 2 below to 10 above the floor bounds the scan.
        double scan = 82.0;
        AABB box = new AABB(cx - scan, ground - 2.0, cz - scan, cx + scan, ground + 10.0, cz + scan);
        for (LivingEntity e : sl.getEntitiesOfClass(LivingEntity.class, box)) {
            if (isDragonOrPart(e) || !e.isAlive() || e.isSpectator() || e instanceof Player p && p.isCreative()) {
                continue;
            }
            if (DivineDragonMath.biteCorridorHits(cx, cz, ground, fx, fz,
                    DivineDragonMath.GRAB_CORRIDOR_MIN_RANGE, DivineDragonMath.GRAB_CORRIDOR_MAX_RANGE,
                    DivineDragonMath.GRAB_CORRIDOR_HALF_WIDTH, DivineDragonMath.GRAB_CORRIDOR_MAX_HEIGHT,
                    e.getX(), e.getY(), e.getZ(), e.getBbWidth() * 0.5, e.getBbHeight())) {
                return e;
            }
        }
        return null;
    }

    /**
     * Applied every tick of the grab: gravity off, item use stopped, velocity and fall distance
     * cleared, then a teleport. A hidden 10-tick slowness at amplifier 10 is refreshed each time.
     */
    private void immobilizeAt(LivingEntity victim, double x, double y, double z) {
        victim.setNoGravity(true);
        victim.stopUsingItem();
        victim.setDeltaMovement(Vec3.ZERO);
        victim.resetFallDistance();
        victim.teleportTo(x, y, z);
        victim.hurtMarked = true;
        victim.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 10, 10, false, false, false));
    }

    /**
     * Falls back to the player list when the id is not found as an entity, and accepts that player
     * only in this level.
     */
    private LivingEntity resolveGrabbedTarget(ServerLevel sl) {
        if (grabbedTargetId == null) {
            return null;
        }
        Entity e = sl.getEntity(grabbedTargetId);
        if (e instanceof LivingEntity living) {
            return living;
        }
        ServerPlayer sp = sl.getServer().getPlayerList().getPlayer(grabbedTargetId);
        return sp != null && sp.level() == sl ? sp : null;
    }

    /**
     * The id is cleared first, so repeated calls from finishAction, remove and the death paths do
     * nothing after the first. The victim gets gravity back and starts from rest with no fall
     * distance.
     */
    private void releaseGrabbedTarget(boolean ignoredSlowFall) {
        if (grabbedTargetId == null) {
            return;
        }
        UUID id = grabbedTargetId;
        grabbedTargetId = null;
        if (level() instanceof ServerLevel sl) {
            Entity e = sl.getEntity(id);
            LivingEntity victim = e instanceof LivingEntity l ? l
                    : sl.getServer().getPlayerList().getPlayer(id);
            if (victim != null) {
                victim.setNoGravity(false);
                victim.resetFallDistance();
                victim.setDeltaMovement(Vec3.ZERO);
                victim.hurtMarked = true;
            }
        }
    }

    /**
     * A fixed 246-tick script combining roar, tornadoes, rings, lightning, crosses, feathers and a
     * closing cleave, which ends with a 26-tick recovery.
     */
    private void tickFinaleJudgment(int t, LivingEntity target) {
        if (t == 8) {
            playBossSound(MyriadCalamity.DIVINE_DRAGON_THUNDER_ROAR.get(), 8.8F, 0.92F);
            playBossSound(MyriadCalamity.DIVINE_DRAGON_THUNDER_CHARGE.get(), 8.5F, 1.0F);
        }
        if (t == 20) {
            fireGaleRoar();
            spawnCloudSeaTornadoes(target, DivineDragonMath.TORNADO_COUNT_FINALE);
        }
        if (swordStrike(t, DivineDragonStrike.FINALE_RING_FIRST)) {
            fireShockwaveRing(target, 1.6F);
        }
        if (t == 62) {
            spawnTargetedLightningBarrage(target, 14);
        }
        if (swordStrike(t, DivineDragonStrike.FINALE_RING_SECOND)) {
            fireShockwaveRing(target, 1.72F);
        }
        // 十字横扫：左右交替倾斜
        if (swordStrike(t, DivineDragonStrike.FINALE_CROSS_FIRST)) {
            fireCrossGaleSlash(target, -42.0F);
        }
        if (t == 112) {
            spawnTargetedLightningBarrage(target, 14);
        }
        if (swordStrike(t, DivineDragonStrike.FINALE_CROSS_SECOND)) {
            fireCrossGaleSlash(target, 42.0F);
        }
        if (t == 142) {
            spawnSakuraFeathers(target, DivineDragonMath.FEATHER_PER_WAVE_FINALE);
        }
        // 收尾：垂直裂斩
        if (swordStrike(t, DivineDragonStrike.FINALE_CLEAVE)) {
            fireVerticalCleave(target, 1.2F, true);
            playBossSound(MyriadCalamity.DIVINE_DRAGON_CATACLYSM.get(), 8.5F, naturalPitch());
        }
        if (t >= 246) {
            finishAction(26);
        }
    }

    /**
     * Clouds mark a ring of radius 38. Everything within 72 horizontally of the centre is pushed
     * outward, and only those within 54 are also damaged; something 60 away is pushed but not
     * hurt.
     */
    private void fireGaleRoar() {
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        playBossSound(MyriadCalamity.DIVINE_DRAGON_GALE_ROAR.get(), 8.5F, naturalPitch());
        double cx = arenaCenter != null ? arenaCenter.getX() + 0.5 : getX();
        double cz = arenaCenter != null ? arenaCenter.getZ() + 0.5 : getZ();
        double floor = arenaCenter != null ? arenaCenter.getY() + 1.0 : getY() - 22.0;
        for (int i = 0; i < 64; i++) {
            double a = i * (Math.PI * 2.0 / 64.0);
            serverLevel.sendParticles(ParticleTypes.CLOUD, cx + Math.cos(a) * 38.0, floor + 1.4,
                    cz + Math.sin(a) * 38.0, 3, 0.8, 0.6, 0.8, 0.3);
        }
        AABB box = new AABB(cx - 78, floor - 2, cz - 78, cx + 78, floor + 32, cz + 78);
        float dmg = MyriadConfig.scaleDivineDragonDamage(6.5F);
        for (LivingEntity e : serverLevel.getEntitiesOfClass(LivingEntity.class, box)) {
            if (isDragonOrPart(e) || !e.isAlive() || e.isSpectator()) {
                continue;
            }
            Vec3 away = new Vec3(e.getX() - cx, 0, e.getZ() - cz);
            double d = away.length();
            // An entity exactly at the centre has no outward direction and is skipped rather than
            // divided by zero.
            if (d < 0.001 || d > 72.0) {
                continue;
            }
            Vec3 n = away.scale(1.0 / d);
            e.push(n.x * 1.65, 0.40, n.z * 1.65);
            e.hurtMarked = true;
            if (d < 54.0) {
                e.hurtOrSimulate(damageSources().mobAttack(this), dmg);
            }
        }
    }

    /**
     * Points come from DivineDragonMath.planLightningBarrage. Locked points use a fixed 22 and 4.0
     * for the hazard arguments, and the others a random 20 to 26 and 3.7.
     */
    private void spawnTargetedLightningBarrage(LivingEntity target, int count) {
        double cx = arenaCenter != null ? arenaCenter.getX() + 0.5 : getX();
        double cz = arenaCenter != null ? arenaCenter.getZ() + 0.5 : getZ();
        double ground = floorY(target);
        double tx = target != null ? target.getX() : cx;
        double tz = target != null ? target.getZ() : cz + 60.0;
        List<DivineDragonMath.LightningPoint> pts = DivineDragonMath.planLightningBarrage(cx, cz, tx, tz,
                DivineDragonMath.ARENA_MIN_STRIKE_RADIUS, DivineDragonMath.ARENA_MAX_STRIKE_RADIUS, count, 8.5, strikeRng);
        float dmg = MyriadConfig.scaleDivineDragonDamage(12.5F);
        for (DivineDragonMath.LightningPoint p : pts) {
            DivineThunderHazard bolt = DivineThunderHazard.create(level(), this, p.x(), ground, p.z(),
                    p.locked() ? 22 : 20 + random.nextInt(7),
                    p.locked() ? 4.0F : 3.7F, dmg, p.locked());
            level().addFreshEntity(bolt);
        }
        playBossSound(MyriadCalamity.DIVINE_DRAGON_LIGHTNING_STRIKE.get(), 8.0F, naturalPitch());
    }

    // ── Thunder Cataclysm：在场地内规划一波密集落雷 ──
    private void spawnSkyCataclysmWave(LivingEntity target) {
        double cx = arenaCenter != null ? arenaCenter.getX() + 0.5 : getX();
        double cz = arenaCenter != null ? arenaCenter.getZ() + 0.5 : getZ();
        double ground = floorY(target);
        double tx = target != null ? target.getX() : cx;
        double tz = target != null ? target.getZ() : cz + 60.0;
        List<DivineDragonMath.LightningPoint> pts = DivineDragonMath.planSkyCataclysmWave(cx, cz, tx, tz,
                DivineDragonMath.ARENA_MIN_STRIKE_RADIUS, DivineDragonMath.ARENA_MAX_STRIKE_RADIUS, 26, 8.0, 5.4, strikeRng);
        float dmg = MyriadConfig.scaleDivineDragonDamage(13.5F);
        for (DivineDragonMath.LightningPoint p : pts) {
            DivineThunderHazard bolt = DivineThunderHazard.create(level(), this, p.x(), ground, p.z(),
                    p.locked() ? 23 : 21 + random.nextInt(6), 3.8F, dmg, p.locked());
            level().addFreshEntity(bolt);
        }
        playBossSound(MyriadCalamity.DIVINE_DRAGON_CATACLYSM.get(), 8.5F, naturalPitch());
    }

    /**
     * The head (segment 0) takes 1.6 times damage during a stagger instead of its table value of
     * 1.35. Only head hits that succeed add to the stagger meter, outside the immune actions and
     * stages. In the finale from tick 190 they count double: a 100 head hit scales to 135 and adds
     * 270.
     */
    public boolean hurtPart(ServerLevel server, DragonPart part, DamageSource source, float amount) {
        if (isDissolving() || isIntroConcealed()) {
            return false;
        }
        float mult = part.segment() == 0 && action() == STAGGER_COLLAPSE ? 1.6F : part.damageMultiplier();
        float scaled = amount * mult;
        boolean ok = hurtServer(server, source, scaled);
        if (ok && part.segment() == 0 && level() instanceof ServerLevel sl) {
            sl.playSound(null, part.getX(), part.getY(), part.getZ(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.HOSTILE, 1.2F, action() == STAGGER_COLLAPSE ? 1.55F : 1.35F);
            sl.sendParticles(ParticleTypes.CRIT, part.getX(), part.getY() + 1.5, part.getZ(), 12, 1.5, 1.2, 1.5, 0.15);
            // 耐力值：头部受击时累积，达阈值进入蹒跚；入场、蹒跚、天罚、审判前段与抓取中免疫累积
            int act = action();
            boolean immuneToStagger = act == INTRO_AWAKEN || act == STAGGER_COLLAPSE
                    || act == THUNDER_CATACLYSM
                    || (act == FINALE_JUDGMENT && actionTick < 190)
                    || (act == SKY_BITE_THROW
                        && (grabState() == GRAB_CLENCH || grabState() == GRAB_AIR_THUNDER));
            if (!isDissolving() && staggerCooldown <= 0 && !immuneToStagger) {
                float multStag = act == FINALE_JUDGMENT && actionTick >= 190 ? 2.0F : 1.0F;
                staggerDamage += scaled * multStag;
                if (staggerDamage >= getMaxHealth() * DivineDragonMath.STAGGER_THRESHOLD_FRACTION) {
                    enterStaggerCollapse();
                }
            }
        }
        return ok;
    }

    /**
     * Fall, fire, wall, drowning and lightning damage are ignored, as is any hit while dissolving
     * or hidden in the intro. Part hits come through here too, so one projectile touching several
     * parts in a tick lands once.
     */
    @Override
    public boolean hurtServer(ServerLevel server, DamageSource source, float amount) {
        if (isDissolving() || isIntroConcealed()) {
            return false;
        }
        if (source.is(DamageTypeTags.IS_FALL) || source.is(DamageTypeTags.IS_FIRE)
                || source.is(DamageTypes.IN_WALL) || source.is(DamageTypes.DROWN)
                || source.is(DamageTypes.LIGHTNING_BOLT)) {
            return false;
        }
        // 同一 tick 内同一非生物直接来源、同一伤害类型只结算一次
        var direct = source.getDirectEntity();
        if (direct != null && !(direct instanceof LivingEntity)) {
            long tick = level().getGameTime();
            // lastStrikeTick starts at Long.MIN_VALUE, so the set is cleared on the first strike
            // and on the first strike of every later tick.
            if (tick != lastStrikeTick) {
                strikesThisTick.clear();
                lastStrikeTick = tick;
            }
            RangedStrike strike = new RangedStrike(direct, source.type());
            if (strikesThisTick.contains(strike)) {
                return false;
            }
            // A strike is recorded only when damage was applied, so a blocked attempt does not use
            // up that source's turn this tick.
            boolean damaged = super.hurtServer(server, source, amount);
            if (damaged) {
                strikesThisTick.add(strike);
            }
            return damaged;
        }
        return super.hurtServer(server, source, amount);
    }

    /**
     * Once health reaches zero from a source that does not bypass invulnerability, the dissolve
     * begins, and it raises health back to 1.
     */
    @Override
    protected void actuallyHurt(ServerLevel server, DamageSource source, float damageAmount) {
        if (isDissolving()) {
            return;
        }
        super.actuallyHurt(server, source, damageAmount);
        if (!source.is(DamageTypeTags.BYPASSES_INVULNERABILITY) && getHealth() <= 0.0F) {
            beginDissolveDeath();
        }
    }

    /**
     * Sources that bypass invulnerability get the normal death; all others are turned into a
     * dissolve.
     */
    @Override
    public void die(DamageSource source) {
        releaseGrabbedTarget(true);
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            super.die(source);
            return;
        }
        beginDissolveDeath();
    }

    /**
     * Entity event 3 is ignored while dissolving; all other events pass through.
     */
    @Override
    public void handleEntityEvent(byte id) {
        if (id == 3 && isDissolving()) {
            return;
        }
        super.handleEntityEvent(id);
    }

    /**
     * Runs once. Health is held at 1 so the entity stays alive for the whole dissolve, both
     * counters restart, the bar shows the defeated title, and every hazard nearby is removed.
     */
    private void beginDissolveDeath() {
        if (isDissolving()) {
            return;
        }
        releaseGrabbedTarget(true);
        syncGrabInfo(GRAB_NONE);
        setHealth(1.0F);
        hurtTime = 0;
        deathTime = 0;
        long now = level().getGameTime();
        entityData.set(DATA_DISSOLVING, true);
        entityData.set(DATA_DISSOLVE_START, now);
        entityData.set(DATA_ACTION, DEATH_DISSOLVE);
        entityData.set(DATA_ACTION_START, now);
        dissolveTick = 0;
        actionTick = 0;
        bossBar.setProgress(0.0F);
        bossBar.setName(Component.translatable("boss.myriad_calamity.divine_dragon_defeated"));
        bossBar.setColor(BossEvent.BossBarColor.WHITE);
        clearActiveHazards();
        playBossSound(MyriadCalamity.DIVINE_DRAGON_DEATH_CRY.get(), 8.5F, 1.0F);
    }

    /**
     * Discards every blade, thunder hazard, ring, tornado and feather entity within 140 blocks,
     * whatever spawned it.
     */
    private void clearActiveHazards() {
        if (!(level() instanceof ServerLevel sl)) {
            return;
        }
        AABB area = getBoundingBox().inflate(140.0);
        for (SakuraWindBlade b : sl.getEntitiesOfClass(SakuraWindBlade.class, area)) {
            b.discard();
        }
        for (DivineThunderHazard h : sl.getEntitiesOfClass(DivineThunderHazard.class, area)) {
            h.discard();
        }
        for (SakuraRingWave r : sl.getEntitiesOfClass(SakuraRingWave.class, area)) {
            r.discard();
        }
        for (SakuraTornadoEntity tor : sl.getEntitiesOfClass(SakuraTornadoEntity.class, area)) {
            tor.discard();
        }
        for (SakuraFeatherBlade f : sl.getEntitiesOfClass(SakuraFeatherBlade.class, area)) {
            f.discard();
        }
    }

    /**
     * Particles start at tick 44 and double from 70. When DISSOLVE_DURATION_TICKS is reached the
     * bar is cleared; a non-arena dragon then drops its tears item and is discarded, while an
     * arena dragon stays with dissolveComplete set.
     */
    private void tickDissolveDeath() {
        int t = ++dissolveTick;
        actionTick = t;
        if (level() instanceof ServerLevel sl) {
            if (t == 72) {
                playBossSound(SoundEvents.AMETHYST_BLOCK_CHIME, 4.5F, 0.65F);
            }
            if (t >= 44) {
                int burst = t >= 70 ? 40 : 20;
                for (int i = 0; i < burst; i++) {
                    double px = getX() + (random.nextDouble() - 0.5) * 38.0;
                    double py = getY() + random.nextDouble() * 72.0;
                    double pz = getZ() + (random.nextDouble() - 0.5) * 32.0;
                    sl.sendParticles(
                            i % 3 == 0 ? ParticleTypes.CHERRY_LEAVES : (i % 3 == 1 ? ParticleTypes.WHITE_ASH : ParticleTypes.END_ROD),
                            px, py, pz, 1, 0.35, 0.45, 0.35, 0.05);
                }
            }
        }
        if (t >= DivineDragonMath.DISSOLVE_DURATION_TICKS) {
            dissolveComplete = true;
            bossBar.removeAllPlayers();
            if (!arenaBoss) {
                if (level() instanceof ServerLevel server) {
                    spawnAtLocation(server, MyriadCalamity.DIVINE_DRAGON_TEARS.get().getDefaultInstance());
                }
                discard();
            }
        }
    }

    /**
     * The client draws dissolve motes (denser after age 48) or, every other tick, clouds on the
     * radius-38 ring plus falling petals. Cloud velocity (-sin a, cos a) is tangent to the ring,
     * so the clouds drift around it.
     */
    private void tickClientParticles() {
        if (isIntroConcealed()) {
            return;
        }
        if (isDissolving()) {
            int t = (int) dissolveAge(0);
            int count = t > 48 ? 24 : 10;
            for (int i = 0; i < count; i++) {
                double px = getX() + (random.nextDouble() - 0.5) * 38.0;
                double py = getY() + random.nextDouble() * 72.0;
                double pz = getZ() + (random.nextDouble() - 0.5) * 32.0;
                level().addParticle(i % 2 == 0 ? ParticleTypes.CHERRY_LEAVES : ParticleTypes.WHITE_ASH,
                        px, py, pz,
                        (random.nextDouble() - 0.5) * 0.07,
                        0.08 + random.nextDouble() * 0.08,
                        (random.nextDouble() - 0.5) * 0.07);
            }
            return;
        }
        if (tickCount % 2 == 0) {
            double cx = arenaCenter != null ? arenaCenter.getX() + 0.5 : getX();
            double cz = arenaCenter != null ? arenaCenter.getZ() + 0.5 : getZ();
            double floor = arenaCenter != null ? arenaCenter.getY() + 1.0 : getY() - 22.0;
            for (int i = 0; i < 6; i++) {
                double a = random.nextDouble() * Math.PI * 2.0;
                double ex = cx + Math.cos(a) * 38.0;
                double ez = cz + Math.sin(a) * 38.0;
                level().addParticle(ParticleTypes.CLOUD, ex, floor + 0.35 + random.nextDouble() * 2.0, ez,
                        -Math.sin(a) * 0.11, 0.02, Math.cos(a) * 0.11);
            }
            for (int i = 0; i < 2; i++) {
                level().addParticle(ParticleTypes.CHERRY_LEAVES,
                        getX() + (random.nextDouble() - 0.5) * 52.0,
                        getY() + 10.0 + random.nextDouble() * 56.0,
                        getZ() + (random.nextDouble() - 0.5) * 52.0,
                        0.05, -0.025, 0.04);
            }
        }
    }

    /**
     * Random pitch between 0.96 and 1.04.
     */
    private float naturalPitch() {
        return 0.96F + random.nextFloat() * 0.08F;
    }

    /**
     * Boss sounds play 28 blocks above the origin and audible to all players.
     */
    private void playBossSound(SoundEvent sound, float volume, float pitch) {
        level().playSound(null, getX(), getY() + 28.0, getZ(), sound, SoundSource.HOSTILE, volume, pitch);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return isDissolving() ? null : MyriadCalamity.DIVINE_DRAGON_AMBIENT.get();
    }

    @Override
    public int getAmbientSoundInterval() {
        return 240;
    }

    @Override
    protected float getSoundVolume() {
        return 6.8F;
    }

    @Override
    public float getVoicePitch() {
        return naturalPitch();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return MyriadCalamity.DIVINE_DRAGON_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return MyriadCalamity.DIVINE_DRAGON_DEATH_CRY.get();
    }

    /**
     * Only the telegraph stage of a grab is saved, with its lock point; victim and air point are
     * not written.
     */
    @Override
    public void addAdditionalSaveData(ValueOutput tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("ArenaBoss", arenaBoss);
        if (arenaCenter != null) {
            tag.putLong("ArenaCenter", arenaCenter.asLong());
        }
        if (arenaOwner != null) {
            tag.store("ArenaOwner", UUIDUtil.CODEC, arenaOwner);
        }
        tag.putInt("Phase", phase());
        tag.putBoolean("Phase2Triggered", phase2Triggered);
        tag.putBoolean("FinaleTriggered", finaleTriggered);
        tag.putFloat("StaggerDamage", staggerDamage);
        tag.putInt("StaggerCooldown", staggerCooldown);
        tag.putBoolean("Dissolving", isDissolving());
        tag.putInt("Action", action());
        tag.putInt("PrepareTicks", prepareTicks);
        tag.putInt("ActionTick", actionTick);
        tag.putInt("CooldownTicks", cooldownTicks);
        tag.putInt("DissolveTick", dissolveTick);
        tag.putFloat("TargetYaw", entityData.get(DATA_TARGET_YAW));
        if (action() == SKY_BITE_THROW && grabState() == GRAB_TELEGRAPH) {
            tag.putBoolean("GrabWarning", true);
            tag.putDouble("GrabLockX", grabLockX);
            tag.putDouble("GrabLockZ", grabLockZ);
        }
        tag.putBoolean("DissolveComplete", dissolveComplete);
    }

    /**
     * Restores fight state, then clears startTimesSynced so the next server step rebuilds the
     * synced start ticks from the loaded counters.
     */
    @Override
    public void readAdditionalSaveData(ValueInput tag) {
        super.readAdditionalSaveData(tag);
        // A tag the dragon saved holds its phase; a summon's tag does not.
        restored = tag.getInt("Phase").isPresent();
        arenaBoss = tag.getBooleanOr("ArenaBoss", false);
        arenaCenter = tag.getLong("ArenaCenter").map(BlockPos::of).orElse(null);
        arenaOwner = tag.read("ArenaOwner", UUIDUtil.CODEC).orElse(null);
        // A missing phase reads as 0, which becomes phase 1.
        entityData.set(DATA_PHASE, Math.max(1, tag.getIntOr("Phase", 0)));
        phase2Triggered = tag.getBooleanOr("Phase2Triggered", false);
        finaleTriggered = tag.getBooleanOr("FinaleTriggered", false);
        staggerDamage = tag.getFloatOr("StaggerDamage", 0.0F);
        staggerCooldown = tag.getIntOr("StaggerCooldown", 0);
        entityData.set(DATA_DISSOLVING, tag.getBooleanOr("Dissolving", false));
        tag.getInt("Action").ifPresent(action -> entityData.set(DATA_ACTION, action));
        prepareTicks = tag.getIntOr("PrepareTicks", 0);
        actionTick = tag.getIntOr("ActionTick", 0);
        // Without a saved value the default 25-tick cooldown stays; negative values are clamped to
        // 0.
        tag.getInt("CooldownTicks").ifPresent(cd -> cooldownTicks = Math.max(0, cd));
        dissolveTick = tag.getIntOr("DissolveTick", 0);
        entityData.set(DATA_TARGET_YAW, tag.getFloatOr("TargetYaw", 0.0F));
        // A grab saved in telegraph resumes facing the saved yaw with its lock point. Any later
        // stage falls back to idle, since the victim and air point were not saved.
        if (action() == SKY_BITE_THROW) {
            if (tag.getBooleanOr("GrabWarning", false)) {
                grabCorridorYaw = entityData.get(DATA_TARGET_YAW);
                setYRot(grabCorridorYaw);
                yBodyRot = grabCorridorYaw;
                yHeadRot = grabCorridorYaw;
                grabLockX = tag.getDoubleOr("GrabLockX", 0.0);
                grabLockZ = tag.getDoubleOr("GrabLockZ", 0.0);
                syncGrabInfo(GRAB_TELEGRAPH);
            } else {
                entityData.set(DATA_ACTION, IDLE);
                actionTick = 0;
            }
        }
        startTimesSynced = false;
        dissolveComplete = tag.getBooleanOr("DissolveComplete", false);
        // The bar stays hidden when the loaded state is still in the concealed part of the intro.
        bossBar.setVisible(!isIntroConcealed());
    }

    /**
     * Invisible hitbox mob for one body segment. It never moves or thinks on its own and forwards
     * every hit to its dragon.
     */
    public static final class DragonPart extends Mob {
        private static final EntityDataAccessor<Integer> OWNER_ID =
                SynchedEntityData.defineId(DragonPart.class, EntityDataSerializers.INT);
        private static final EntityDataAccessor<Integer> SEGMENT =
                SynchedEntityData.defineId(DragonPart.class, EntityDataSerializers.INT);
        /**
         * Width and height per segment, indexed by the synced segment number.
         */
        private static final EntityDimensions[] SIZES = {
                EntityDimensions.scalable(11.0F, 9.5F),
                EntityDimensions.scalable(9.5F, 11.0F),
                EntityDimensions.scalable(13.5F, 15.0F),
                EntityDimensions.scalable(13.5F, 14.0F),
                EntityDimensions.scalable(14.0F, 13.0F),
        };
        /**
         * Damage multipliers per segment: the head takes 1.35 times, and the hind segments
         * progressively less.
         */
        private static final float[] DAMAGE_SCALE = {1.35F, 1.10F, 1.0F, 0.95F, 0.90F};

        /**
         * Set only by bind on the server; clients find the dragon through the synced OWNER_ID.
         */
        private DivineDragon owner;

        public DragonPart(EntityType<? extends DragonPart> type, Level level) {
            super(type, level);
            setNoAi(true);
            setNoGravity(true);
            setSilent(true);
            blocksBuilding = false;
        }

        public static AttributeSupplier.Builder attributes() {
            return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 800.0);
        }

        @Override
        protected void defineSynchedData(SynchedEntityData.Builder builder) {
            super.defineSynchedData(builder);
            builder.define(OWNER_ID, -1);
            builder.define(SEGMENT, 0);
        }

        /**
         * Setting SEGMENT also triggers a resize on clients through onSyncedDataUpdated.
         */
        void bind(DivineDragon boss, int segment) {
            owner = boss;
            entityData.set(OWNER_ID, boss.getId());
            entityData.set(SEGMENT, segment);
            refreshDimensions();
        }

        /**
         * Copies the boss's maximum and current health every tick so the part reports the boss's
         * health.
         */
        void syncHealth(DivineDragon boss) {
            AttributeInstance maxHealth = getAttribute(Attributes.MAX_HEALTH);
            if (maxHealth != null && maxHealth.getBaseValue() != boss.getMaxHealth()) {
                maxHealth.setBaseValue(boss.getMaxHealth());
            }
            setHealth(boss.getHealth());
        }

        private DivineDragon dragon() {
            if (owner != null) {
                return owner;
            }
            Entity entity = level().getEntity(entityData.get(OWNER_ID));
            return entity instanceof DivineDragon boss ? boss : null;
        }

        /**
         * Out-of-range synced values are clamped into 0 to 4 before indexing the tables.
         */
        private int segment() {
            return Mth.clamp(entityData.get(SEGMENT), 0, SIZES.length - 1);
        }

        float damageMultiplier() {
            return DAMAGE_SCALE[segment()];
        }

        @Override
        public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
            super.onSyncedDataUpdated(key);
            if (SEGMENT.equals(key)) {
                refreshDimensions();
            }
        }

        @Override
        protected EntityDimensions getDefaultDimensions(Pose pose) {
            // Falls back to the type's dimensions for calls made before synced data exists.
            return entityData == null ? super.getDefaultDimensions(pose) : SIZES[segment()];
        }

        /**
         * Ignores every movement request; only the dragon places parts with setPos.
         */
        @Override
        public void move(MoverType type, Vec3 movement) {
        }

        /**
         * On the server a part with no live owner discards itself. owner is set only by bind, so a
         * part loaded from a save removes itself and the dragon spawns new ones.
         */
        @Override
        public void tick() {
            if (level() instanceof ServerLevel
                    && (owner == null || owner.isRemoved())) {
                discard();
                return;
            }
            setDeltaMovement(Vec3.ZERO);
            super.tick();
        }

        /**
         * A part accepts hits only while its dragon exists, is alive, and is neither hidden in the
         * intro nor dissolving.
         */
        private boolean canReceiveHit(DivineDragon boss) {
            return !isRemoved() && boss != null && boss.isAlive()
                    && !boss.isIntroConcealed() && !boss.isDissolving();
        }

        @Override
        public boolean isPickable() {
            return canReceiveHit(dragon());
        }

        @Override
        public boolean isAttackable() {
            return isPickable();
        }

        @Override
        public boolean hurtServer(ServerLevel server, DamageSource source, float amount) {
            DivineDragon boss = dragon();
            return canReceiveHit(boss) && boss.hurtPart(server, this, source, amount);
        }

        /**
         * Counts the part and its dragon as the same entity, so identity checks against the boss
         * also match its hitboxes.
         */
        @Override
        public boolean is(Entity entity) {
            return entity != null && (this == entity || dragon() == entity);
        }

        @Override
        public boolean isPushable() {
            return false;
        }

        @Override
        protected void doPush(Entity entity) {
        }

        @Override
        public boolean removeWhenFarAway(double distance) {
            return false;
        }
    }
}

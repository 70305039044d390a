/*
 * Runs a server-side cloud-realm boss whose phase rises with lost health and never falls back.
 * Each phase change is timestamped to drive the weather it applies in the realm. Reaching phase 3
 * starts the transition action, which pins the boss above a fixed centre and suspends targeting
 * and attacks until it ends. Outside the transition, aiStep faces the nearest eligible player and
 * alternates phase-shaped sword volleys from DivineFlyingSword with a thrown TriPointedBlade.
 * Phase, action, their start times and the centre are synced for rendering and saved as ages, so
 * timing carries across a reload.
 */
package net.pelmetra.myriadcalamity.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.pelmetra.myriadcalamity.MyriadCalamity;
import net.pelmetra.myriadcalamity.world.CloudArena;
import net.pelmetra.myriadcalamity.world.CloudWeather;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * The cloud realm's boss. Its phases go by its health (1 above two thirds, 2 down to one third, 3
 * below); entering phase 3 starts the 144-tick transition (see YangJianTransition), whose impact at
 * age 72 hurts what stands inside the transition radius. Otherwise it attacks its target every 40
 * ticks, in turn with a volley of flying swords and a thrown tri-pointed blade.
 */
public final class YangJian extends Monster {
    /**
     * These are the values stored in the synced ACTION.
     */
    private static final int NO_ACTION = 0;
    private static final int TRANSITION = 1;
    /**
     * Radius in blocks, used both for the impact circle and for the render bounds.
     */
    private static final double TRANSITION_RADIUS = 12.0;
    private static final float IMPACT_DAMAGE = 8.0F;
    /**
     * Ticks between attacks once the first one has fired.
     */
    private static final int ATTACK_INTERVAL = 40;

    /**
     * The highest phase reached, from 1 to 3.
     */
    private static final EntityDataAccessor<Integer> PHASE =
            SynchedEntityData.defineId(YangJian.class, EntityDataSerializers.INT);
    /** Game times the current phase and the current action began. */
    private static final EntityDataAccessor<Integer> PHASE_START =
            SynchedEntityData.defineId(YangJian.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> ACTION =
            SynchedEntityData.defineId(YangJian.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> ACTION_START =
            SynchedEntityData.defineId(YangJian.class, EntityDataSerializers.INT);
    /**
     * The point where the transition started; the VECTOR3 serializer carries it as a float vector.
     */
    private static final EntityDataAccessor<Vector3fc> CENTER =
            SynchedEntityData.defineId(YangJian.class, EntityDataSerializers.VECTOR3);

    /**
     * This counts down only on steps that have a target, and starting at 20 delays the first
     * attack.
     */
    private int attackCooldown = 20;
    /**
     * Even counts throw swords and odd counts throw the blade, so the first attack is swords.
     */
    private int attacks;

    public YangJian(EntityType<? extends YangJian> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 300.0)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.ARMOR, 4.0)
                .add(Attributes.FOLLOW_RANGE, 48.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(PHASE, 1);
        builder.define(PHASE_START, 0);
        builder.define(ACTION, NO_ACTION);
        builder.define(ACTION_START, 0);
        builder.define(CENTER, new Vector3f());
    }

    /** The phase for a share of health: 1 above 2/3, 2 above 1/3, else 3. */
    private static int phaseFor(float health, float maxHealth) {
        float share = health / maxHealth;
        // At exactly 200 of 300 health the share equals 2/3 and is not above it, so the boss is
        // already in phase 2, while 201 keeps phase 1.
        return share > 2.0F / 3.0F ? 1 : share > 1.0F / 3.0F ? 2 : 3;
    }

    /**
     * Clear in phase 1; light rain easing in over the ticks since phase 2 began; in phase 3 the
     * thunderstorm, eased in over the transition while it runs (transitionAge 0-144, else negative).
     */
    public static CloudWeather weather(int phase, float phaseAge, float transitionAge) {
        if (phase <= 1) return CloudWeather.CLEAR;
        if (phase == 2) return CloudWeather.enteringLightRain(phaseAge);
        // During the transition the storm fraction is transitionAge / DURATION, rising from 0
        // towards 1; a negative age goes straight to full phase 3 weather.
        if (transitionAge >= 0 && transitionAge < YangJianTransition.DURATION) {
            return CloudWeather.enteringThunderstorm(transitionAge / YangJianTransition.DURATION);
        }
        return CloudWeather.phase(3);
    }

    public CloudWeather weather() {
        // phaseAge is the game time since the phase began, and transitionAge is -1 outside the
        // transition.
        return weather(phase(), level().getGameTime() - entityData.get(PHASE_START), transitioning() ? actionAge(0) : -1);
    }

    /** It fights as the arena's boss (and drives the weather) in the cloud realm. */
    public boolean isArenaBoss() { return CloudArena.inCloudRealm(level()); }

    private int phase() { return entityData.get(PHASE); }
    private int action() { return entityData.get(ACTION); }
    public boolean transitioning() { return action() == TRANSITION; }

    /** Ticks into the current action; negative with none. */
    public float actionAge(float partialTick) {
        if (action() == NO_ACTION) return -1.0F;
        // Adding the partial tick lets renderers ease between ticks, and the server passes 0.
        return level().getGameTime() - entityData.get(ACTION_START) + partialTick;
    }

    public Vec3 transitionCenter() { return vec(entityData.get(CENTER)); }
    public double transitionRadius() { return TRANSITION_RADIUS; }

    /** The combat effects of the transition reach out to its radius and above its rise. */
    public AABB combatRenderBounds() {
        // inflate grows the box both ways, so it reaches RISE + 4 above and below the body and 12
        // to each side.
        return getBoundingBox().inflate(TRANSITION_RADIUS, YangJianTransition.RISE + 4.0, TRANSITION_RADIUS);
    }

    @Override
    public void tick() {
        // Body yaw is forced to the facing yaw after super.tick, and saving the old value first
        // gives the renderer a previous yaw to blend from.
        yBodyRotO = yBodyRot;
        super.tick();
        yBodyRot = getYRot();
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!(level() instanceof ServerLevel level) || isDeadOrDying()) return;
        int phase = phaseFor(getHealth(), getMaxHealth());
        // Only a higher phase is taken, so a heavy hit from above 2/3 to below 1/3 jumps straight
        // to 3 and starts the transition.
        if (phase > phase()) {
            entityData.set(PHASE, phase);
            // Game time is cast to int here and in every other start time and age.
            entityData.set(PHASE_START, (int) level.getGameTime());
            if (phase == 3) startTransition(level);
        }
        // The weather is reapplied on every server step while in the cloud realm.
        if (isArenaBoss()) CloudArena.applyWeather(level, weather());
        // While transitioning nothing else runs: no targeting, turning or attacks.
        if (transitioning()) {
            tickTransition(level);
            return;
        }
        LivingEntity target = findTarget(level);
        // The target is set even when it is null, so one that left range is dropped.
        setTarget(target);
        if (target == null) return;
        Vec3 toward = target.position().subtract(position());
        // This uses the same yaw convention as MutantSkeleton.face, and tick copies it into body
        // yaw.
        setYRot((float) Math.toDegrees(Mth.atan2(-toward.x, toward.z)));
        // After the first attack, attacks come every 40 steps that have a target.
        if (--attackCooldown > 0) return;
        attackCooldown = ATTACK_INTERVAL;
        if (attacks++ % 2 == 0) swords(level, target);
        else blade(level, target);
    }

    private LivingEntity findTarget(ServerLevel level) {
        double range = getAttributeValue(Attributes.FOLLOW_RANGE);
        ServerPlayer nearest = null;
        // Only players in this level are checked, and the range test is a true sphere compared
        // squared.
        for (ServerPlayer player : level.players()) {
            if (player.isCreative() || player.isSpectator() || !player.isAlive()) continue;
            if (player.distanceToSqr(this) > range * range) continue;
            // The strict comparison keeps the first player found when two are equally close.
            if (nearest == null || player.distanceToSqr(this) < nearest.distanceToSqr(this)) nearest = player;
        }
        return nearest;
    }

    /** Phase 1: three silver swords; phase 2: three quick step throws; phase 3: eight of the myriad swords. */
    private void swords(ServerLevel level, LivingEntity target) {
        // kind takes DivineFlyingSword's constants, and count is 8 for MYRIAD and 3 otherwise.
        int kind = phase() == 1 ? DivineFlyingSword.VOLLEY : phase() == 2 ? DivineFlyingSword.STEP : DivineFlyingSword.MYRIAD;
        int count = kind == DivineFlyingSword.MYRIAD ? 8 : 3;
        // side points 90 degrees round from the facing, so the swords line up across the boss.
        Vec3 side = Vec3.directionFromRotation(0, getYRot() + 90.0F);
        Vec3 aim = target.getEyePosition();
        // Myriad swords deal half attack damage (1.5 at base), and the others deal the full 3.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * (kind == DivineFlyingSword.MYRIAD ? 0.5F : 1.0F);
        for (int i = 0; i < count; i++) {
            // spread centres the row: -1, 0, 1 for three swords and -3.5 to 3.5 in steps of 1 for
            // eight.
            double spread = i - (count - 1) / 2.0;
            // Each sword starts 1.3 blocks sideways per spread step and 1 block above the boss's
            // height, raised 0.3 per step out; the ends of eight sit 1.05 higher and the middle
            // pair 0.15.
            Vec3 start = position().add(side.scale(spread * 1.3)).add(0, getBbHeight() + 1.0 + Math.abs(spread) * 0.3, 0);
            // The release values passed to plan are 4, 8 and 12 for STEP, 24 to 38 by 2 for
            // MYRIAD, and 20, 24 and 28 for VOLLEY.
            int release = kind == DivineFlyingSword.STEP ? 4 + i * 4 : kind == DivineFlyingSword.MYRIAD ? 24 + i * 2 : 20 + i * 4;
            DivineFlyingSword sword = MyriadCalamity.DIVINE_FLYING_SWORD.get().create(level, EntitySpawnReason.MOB_SUMMONED);
            sword.plan(this, start, aim, release, kind, damage);
            level.addFreshEntity(sword);
        }
    }

    private void blade(ServerLevel level, LivingEntity target) {
        TriPointedBlade blade = MyriadCalamity.TRI_POINTED_BLADE.get().create(level, EntitySpawnReason.MOB_SUMMONED);
        // The blade deals 1.5 times attack damage (4.5 at base) and is aimed at the target's eyes.
        blade.throwAt(this, target.getEyePosition(), (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 1.5F);
        level.addFreshEntity(blade);
    }

    private void startTransition(ServerLevel level) {
        entityData.set(ACTION, TRANSITION);
        entityData.set(ACTION_START, (int) level.getGameTime());
        // The centre is fixed where the boss stands now, and every position in the transition is
        // measured from it.
        entityData.set(CENTER, position().toVector3f());
        // Gravity is off so the position set in tickTransition is not pulled down between steps.
        setNoGravity(true);
    }

    /** It rises and comes down on the centre; the impact at 72 hurts what stands inside the radius. */
    private void tickTransition(ServerLevel level) {
        // actionAge(0) is a whole number of ticks here, which lets the exact comparison with
        // IMPACT match on one step.
        float age = actionAge(0);
        Vec3 center = transitionCenter();
        // The position is set outright each step from YangJianTransition.height, and velocity is
        // zeroed so nothing drifts.
        setPos(center.add(0, YangJianTransition.height(age), 0));
        setDeltaMovement(Vec3.ZERO);
        if (age == YangJianTransition.IMPACT) impact(level, center);
        // At DURATION the action ends and gravity returns, so the next step goes back to
        // targeting.
        if (age >= YangJianTransition.DURATION) {
            entityData.set(ACTION, NO_ACTION);
            setNoGravity(false);
        }
    }

    private void impact(ServerLevel level, Vec3 center) {
        // The box spans from 1 below to 2 above the centre's height and 12 out on each side, and
        // the check below trims its corners to a circle.
        AABB area = new AABB(center, center).inflate(TRANSITION_RADIUS, 0, TRANSITION_RADIUS).expandTowards(0, 3, 0).move(0, -1, 0);
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, area, e -> e != this && e.isAlive())) {
            // Only horizontal distance counts: an entity 9 across and 9 along is about 12.7 away
            // and is spared.
            if (entity.position().subtract(center).horizontalDistanceSqr() <= TRANSITION_RADIUS * TRANSITION_RADIUS) {
                // Every living entity in that circle other than the boss takes a flat 8, players
                // or not.
                entity.hurtServer(level, damageSources().mobAttack(this), IMPACT_DAMAGE);
            }
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("Phase", phase());
        // Ages, not game times, so phase and action go on wherever the level's clock stands after loading.
        output.putInt("PhaseAge", (int) (level().getGameTime() - entityData.get(PHASE_START)));
        output.putInt("Action", action());
        output.putInt("ActionAge", (int) (level().getGameTime() - entityData.get(ACTION_START)));
        Vec3 center = transitionCenter();
        output.putDouble("CenterX", center.x);
        output.putDouble("CenterY", center.y);
        output.putDouble("CenterZ", center.z);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        entityData.set(PHASE, input.getIntOr("Phase", 1));
        // The start is now minus the saved age, so a phase 30 ticks old at saving is still 30
        // ticks old after loading.
        entityData.set(PHASE_START, (int) level().getGameTime() - input.getIntOr("PhaseAge", 0));
        entityData.set(ACTION, input.getIntOr("Action", NO_ACTION));
        entityData.set(ACTION_START, (int) level().getGameTime() - input.getIntOr("ActionAge", 0));
        // Missing centre values default to the origin.
        entityData.set(CENTER, new Vector3f((float) input.getDoubleOr("CenterX", 0), (float) input.getDoubleOr("CenterY", 0),
                (float) input.getDoubleOr("CenterZ", 0)));
        // This restores the no-gravity hover for a boss that was saved mid-transition.
        setNoGravity(transitioning());
    }

    private static Vec3 vec(Vector3fc v) {
        return new Vec3(v.x(), v.y(), v.z());
    }
}

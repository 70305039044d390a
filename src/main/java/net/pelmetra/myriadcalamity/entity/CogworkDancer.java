package net.pelmetra.myriadcalamity.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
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

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * A Cogwork Dancer: one of a pair, the leader (gold) and its follower (silver). The leader picks the
 * pair's actions in turn against its target and gives its partner the same one at the same tick,
 * so the two share the spin; the one left alone dances the failed duet in place of the spin. Each
 * action is scheduled a few ticks ahead, winds up while its telegraph shows, then strikes the area
 * the telegraph drew. Everything the client draws is read from synched data.
 */
public final class CogworkDancer extends Monster {
    static final int NONE = 0, DASH = 1, SLAM = 2, SPIN = 3, FAILED_DUET = 4, REWIND = 5, BARRAGE = 6;
    /** Ticks between one action's end and the next one's start, while the age is negative. */
    static final int GAP = 10;
    /** Windup ticks per action (index = action): the telegraph before the strike. */
    private static final int[] WINDUP = {0, 14, 20, 20, 16, 48, 24};
    /** Ticks after the windup until the action is over, as long as its effects are drawn. */
    private static final int[] ACTIVE = {0, 18, 28, 76, 64, 12, 46};
    private static final int[] PAIR_CYCLE = {DASH, SLAM, SPIN, BARRAGE, REWIND};
    private static final int[] ALONE_CYCLE = {DASH, SLAM, FAILED_DUET, BARRAGE, REWIND};

    private static final double DASH_LENGTH = 14, DASH_REACH = 1.0;
    private static final double SLAM_RADIUS = 3.0, SLAM_RISE = 4.0;
    private static final double SPIN_ORBIT = 2.65, SPIN_RADIUS = 3.5;
    /** The failed duet's broken ring, drawn at this radius around its centre. */
    private static final double DUET_RADIUS = 5.9675, DUET_PARTNER_OFFSET = 1.4;
    static final int LANES = 3;
    private static final double LANE_HALF_LENGTH = 8, BLADE_TICKS = 7;

    private static final EntityDataAccessor<Integer> ACTION =
            SynchedEntityData.defineId(CogworkDancer.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Long> ACTION_START =
            SynchedEntityData.defineId(CogworkDancer.class, EntityDataSerializers.LONG);
    private static final EntityDataAccessor<Boolean> FOLLOWER =
            SynchedEntityData.defineId(CogworkDancer.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Vector3fc> ATTACK_START =
            SynchedEntityData.defineId(CogworkDancer.class, EntityDataSerializers.VECTOR3);
    private static final EntityDataAccessor<Vector3fc> ATTACK_END =
            SynchedEntityData.defineId(CogworkDancer.class, EntityDataSerializers.VECTOR3);
    private static final EntityDataAccessor<Vector3fc> ARENA =
            SynchedEntityData.defineId(CogworkDancer.class, EntityDataSerializers.VECTOR3);

    private final ServerBossEvent bossBar = new ServerBossEvent(UUID.randomUUID(),
            Component.translatable("entity.myriad_calamity.cogwork_dancer"),
            BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.PROGRESS);
    private UUID partnerId;
    private boolean paired;
    private int cycle;
    /** Where the dancer stood when its cycle began: the place the rewind returns to. */
    private Vec3 mark;

    public CogworkDancer(EntityType<? extends CogworkDancer> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createMonsterAttributes().add(Attributes.MAX_HEALTH, 300).add(Attributes.ARMOR, 8)
                .add(Attributes.ATTACK_DAMAGE, 8).add(Attributes.FOLLOW_RANGE, 32).add(Attributes.KNOCKBACK_RESISTANCE, 1);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ACTION, NONE);
        builder.define(ACTION_START, 0L);
        builder.define(FOLLOWER, false);
        builder.define(ATTACK_START, new Vector3f());
        builder.define(ATTACK_END, new Vector3f());
        builder.define(ARENA, new Vector3f());
    }

    /** One record per barrage lane, in world space. */
    public record AttackLane(Vec3 start, Vec3 end) {}

    public int action() { return entityData.get(ACTION); }
    public boolean follower() { return entityData.get(FOLLOWER); }
    public int attackWindup() { return WINDUP[action()]; }
    /** The dash route's start, or where the dancer stood when the action was scheduled. */
    public Vec3 attackStart() { return vec(ATTACK_START); }
    /** The dash route's end, the slam point, the spin (or failed duet) centre, the barrage aim, the rewind place. */
    public Vec3 attackEnd() { return vec(ATTACK_END); }
    /** Where the pair was brought: the barrage is drawn around it. */
    public Vec3 arenaPosition() { return vec(ARENA); }

    /** Ticks since the scheduled action's start; negative before it starts. */
    public float scheduledActionAge(float partial) {
        return level().getGameTime() - entityData.get(ACTION_START) + partial;
    }

    /** Ticks an action lasts from its start, windup included. */
    private static int duration(int action) { return WINDUP[action] + ACTIVE[action]; }

    /**
     * The barrage lanes: LANES lanes crossing the aim at their middles, each 2 * LANE_HALF_LENGTH
     * long, the first along the line from the dancer to the aim and the others turned by equal
     * steps of a half turn; a follower's are turned half a step further.
     */
    public List<AttackLane> telegraphLanes() {
        if (action() != BARRAGE) return List.of();
        Vec3 aim = attackEnd();
        Vec3 toAim = aim.subtract(attackStart());
        double base = toAim.horizontalDistanceSqr() < 1.0E-4 ? 0 : Math.atan2(toAim.z, toAim.x);
        double step = Math.PI / LANES;
        List<AttackLane> lanes = new ArrayList<>();
        for (int i = 0; i < LANES; i++) {
            double a = base + step * (i + (follower() ? 0.5 : 0));
            Vec3 half = new Vec3(Math.cos(a) * LANE_HALF_LENGTH, 0, Math.sin(a) * LANE_HALF_LENGTH);
            lanes.add(new AttackLane(aim.subtract(half), aim.add(half)));
        }
        return lanes;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // A dying dancer stops dancing.
        if (!(level() instanceof ServerLevel level) || isDeadOrDying()) return;
        if (!paired && !follower()) spawnFollower(level);
        CogworkDancer partner = partner(level);
        updateBossBar(level);
        int action = action();
        setNoGravity(action != NONE);
        if (action != NONE) {
            int age = (int) scheduledActionAge(0);
            if (age >= 0) perform(level, action, age);
            if (age >= duration(action)) entityData.set(ACTION, NONE);
        }
        // A follower with its leader is given its actions; a dancer left alone picks its own.
        if (action() == NONE && (!follower() || partner == null)) {
            LivingEntity target = findTarget(level);
            if (target != null) {
                int next = (partner != null ? PAIR_CYCLE : ALONE_CYCLE)[cycle];
                cycle = (cycle + 1) % PAIR_CYCLE.length;
                long start = level.getGameTime() + GAP;
                schedule(next, start, target, null);
                if (partner != null) {
                    partner.cycle = cycle;
                    partner.schedule(next, start, target, attackEnd());
                }
            }
        }
    }

    private void spawnFollower(ServerLevel level) {
        paired = true;
        entityData.set(ARENA, position().toVector3f());
        CogworkDancer follower = (CogworkDancer) getType().create(level, EntitySpawnReason.MOB_SUMMONED);
        if (follower == null) return;
        follower.entityData.set(FOLLOWER, true);
        follower.entityData.set(ARENA, position().toVector3f());
        follower.bossBar.setColor(BossEvent.BossBarColor.WHITE);
        follower.paired = true;
        follower.partnerId = getUUID();
        follower.snapTo(getX() + 2.5, getY(), getZ(), getYRot(), 0);
        partnerId = follower.getUUID();
        level.addFreshEntity(follower);
    }

    /** The partner while it lives; null once it is gone. */
    private CogworkDancer partner(ServerLevel level) {
        if (partnerId == null) return null;
        return level.getEntity(partnerId) instanceof CogworkDancer d && d.isAlive() ? d : null;
    }

    private LivingEntity findTarget(ServerLevel level) {
        double range = getAttributeValue(Attributes.FOLLOW_RANGE);
        LivingEntity best = null;
        for (ServerPlayer player : level.players()) {
            if (!player.isAlive() || player.isCreative() || player.isSpectator()) continue;
            if (player.distanceToSqr(this) > range * range) continue;
            if (best == null || player.distanceToSqr(this) < best.distanceToSqr(this)) best = player;
        }
        setTarget(best);
        return best;
    }

    /**
     * Sets the action to start at the given game time, with its geometry taken from here and the
     * target's place now. A spin given by the leader shares the leader's centre.
     */
    void schedule(int action, long start, LivingEntity target, Vec3 sharedCentre) {
        Vec3 here = position();
        Vec3 aim = target.position();
        Vec3 end = switch (action) {
            case DASH -> {
                mark = here;
                Vec3 to = new Vec3(aim.x - here.x, 0, aim.z - here.z);
                double length = Math.min(DASH_LENGTH, to.horizontalDistance() + 3);
                yield to.lengthSqr() < 1.0E-6 ? here : here.add(to.normalize().scale(length));
            }
            case SPIN -> sharedCentre != null ? sharedCentre : aim;
            case REWIND -> mark != null ? mark : here;
            default -> aim;
        };
        entityData.set(ATTACK_START, here.toVector3f());
        entityData.set(ATTACK_END, end.toVector3f());
        entityData.set(ACTION_START, start);
        entityData.set(ACTION, action);
    }

    /** One server tick of the action at the given age (0 = start of the windup). */
    private void perform(ServerLevel level, int action, int age) {
        int active = age - WINDUP[action];
        Vec3 start = attackStart(), end = attackEnd();
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        switch (action) {
            case DASH -> {
                if (active < 0 || active > 12) return;
                Vec3 from = position(), to = start.lerp(end, active / 12.0);
                setPos(to);
                for (LivingEntity hit : victims(new AABB(from, to).inflate(DASH_REACH + 1.0))) {
                    if (hit.getBoundingBox().inflate(DASH_REACH).clip(from, to).isPresent()
                            || hit.getBoundingBox().inflate(DASH_REACH).contains(to)) strike(level, hit, damage);
                }
            }
            case SLAM -> {
                Vec3 top = end.add(0, SLAM_RISE, 0);
                if (active < 0) setPos(start.lerp(top, (age + 1) / (double) WINDUP[SLAM]));
                else if (active <= 8) setPos(top.lerp(end, active / 8.0));
                if (active == 8) strikeArea(level, end, SLAM_RADIUS, damage * 1.25F);
            }
            case SPIN -> {
                double angle = Math.max(0, active) * 0.15 + (follower() ? Math.PI : 0);
                double radius = active < 52 ? SPIN_ORBIT : 0.7;
                Vec3 spot = end.add(Math.cos(angle) * radius, 0, Math.sin(angle) * radius);
                setPos(active < 0 ? start.lerp(spot, (age + 1) / (double) WINDUP[SPIN]) : spot);
                if (active >= 0 && active < 52) strikeArea(level, end, SPIN_RADIUS, damage * 0.75F);
            }
            case FAILED_DUET -> {
                // The dancer takes its own side of the duet; the effects draw the missing partner
                // on the other side.
                Vec3 spot = end.add(follower() ? DUET_PARTNER_OFFSET : -DUET_PARTNER_OFFSET, 0, 0);
                if (active < 0) setPos(start.lerp(spot, (age + 1) / (double) WINDUP[FAILED_DUET]));
                if (active == 26) strikeArea(level, end, DUET_RADIUS, damage * 1.25F);
            }
            case REWIND -> {
                if (active == 0) setPos(end);
            }
            case BARRAGE -> {
                if (active < 0) return;
                List<AttackLane> lanes = telegraphLanes();
                int pass = active / 15, local = active % 15;
                if (pass >= lanes.size()) return;
                AttackLane lane = lanes.get(pass);
                // Lines up with the lane's start over 7 ticks, then throws a blade down the lane.
                if (local < 7) setPos(position().lerp(lane.start(), 1.0 / (7 - local)));
                if (local == 7) {
                    CogworkBlade blade = new CogworkBlade(MyriadCalamity.COGWORK_BLADE.get(), level);
                    blade.launch(this, lane.start().add(0, 1.0, 0),
                            lane.end().subtract(lane.start()).scale(1 / BLADE_TICKS), damage * 0.75F, follower());
                    level.addFreshEntity(blade);
                }
            }
            default -> {
            }
        }
        setDeltaMovement(Vec3.ZERO);
    }

    /** Living things within the radius of the centre, measured flat, up to 2.5 blocks above or below. */
    private void strikeArea(ServerLevel level, Vec3 centre, double radius, float damage) {
        for (LivingEntity hit : victims(new AABB(centre, centre).inflate(radius, 2.5, radius))) {
            Vec3 d = hit.position().subtract(centre);
            if (d.horizontalDistanceSqr() <= radius * radius) strike(level, hit, damage);
        }
    }

    private List<LivingEntity> victims(AABB area) {
        return level().getEntitiesOfClass(LivingEntity.class, area,
                e -> e.isAlive() && !(e instanceof CogworkDancer) && !e.isSpectator());
    }

    private void strike(ServerLevel level, LivingEntity target, float damage) {
        target.hurtServer(level, damageSources().mobAttack(this), damage);
    }

    private void updateBossBar(ServerLevel level) {
        bossBar.setProgress(getHealth() / getMaxHealth());
        for (ServerPlayer player : level.players()) {
            if (isAlive() && player.distanceToSqr(this) <= 48 * 48) bossBar.addPlayer(player);
            else bossBar.removePlayer(player);
        }
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        entityData.set(ACTION, NONE);
        bossBar.setProgress(0F);
        bossBar.removeAllPlayers();
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        super.remove(reason);
        bossBar.removeAllPlayers();
    }

    private Vec3 vec(EntityDataAccessor<Vector3fc> accessor) {
        Vector3fc v = entityData.get(accessor);
        return new Vec3(v.x(), v.y(), v.z());
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("Follower", follower());
        output.putBoolean("Paired", paired);
        if (partnerId != null) output.putString("Partner", partnerId.toString());
        output.putInt("Cycle", cycle);
        Vec3 arena = arenaPosition();
        output.putDouble("ArenaX", arena.x);
        output.putDouble("ArenaY", arena.y);
        output.putDouble("ArenaZ", arena.z);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        entityData.set(FOLLOWER, input.getBooleanOr("Follower", false));
        if (follower()) bossBar.setColor(BossEvent.BossBarColor.WHITE);
        paired = input.getBooleanOr("Paired", false);
        String partner = input.getStringOr("Partner", "");
        partnerId = partner.isEmpty() ? null : UUID.fromString(partner);
        cycle = input.getIntOr("Cycle", 0) % PAIR_CYCLE.length;
        entityData.set(ARENA, new Vector3f((float) input.getDoubleOr("ArenaX", getX()),
                (float) input.getDoubleOr("ArenaY", getY()), (float) input.getDoubleOr("ArenaZ", getZ())));
    }
}

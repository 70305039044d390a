package net.pelmetra.myriadcalamity.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * One of Yang Jian's flying swords. Its plan (start, aim, releaseTick) is synced: it hangs at the
 * start point charging until releaseTick ticks after it appeared, then flies in a straight line
 * from start toward aim, hurting the first thing it hits and stopping at blocks.
 */
public final class DivineFlyingSword extends Projectile {
    /** A volley sword (silver, charges with a flare), one of the myriad swords (red), or a quick step throw. */
    public static final int VOLLEY = 0;
    public static final int MYRIAD = 1;
    public static final int STEP = 2;

    private static final int FLIGHT_TICKS = 80;

    private static final EntityDataAccessor<Vector3fc> START =
            SynchedEntityData.defineId(DivineFlyingSword.class, EntityDataSerializers.VECTOR3);
    private static final EntityDataAccessor<Vector3fc> AIM =
            SynchedEntityData.defineId(DivineFlyingSword.class, EntityDataSerializers.VECTOR3);
    /** Ticks after BORN at which the sword flies; -1 while it has no plan. */
    private static final EntityDataAccessor<Integer> RELEASE =
            SynchedEntityData.defineId(DivineFlyingSword.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> KIND =
            SynchedEntityData.defineId(DivineFlyingSword.class, EntityDataSerializers.INT);
    /** Game time the plan was made, so the server and the client count the same ages. */
    private static final EntityDataAccessor<Integer> BORN =
            SynchedEntityData.defineId(DivineFlyingSword.class, EntityDataSerializers.INT);

    private float damage;

    public DivineFlyingSword(EntityType<? extends DivineFlyingSword> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(START, new Vector3f());
        builder.define(AIM, new Vector3f());
        builder.define(RELEASE, -1);
        builder.define(KIND, VOLLEY);
        builder.define(BORN, 0);
    }

    public void plan(Entity owner, Vec3 start, Vec3 aim, int releaseTick, int kind, float damage) {
        setOwner(owner);
        this.damage = damage;
        entityData.set(START, start.toVector3f());
        entityData.set(AIM, aim.toVector3f());
        entityData.set(RELEASE, releaseTick);
        entityData.set(KIND, kind);
        entityData.set(BORN, (int) level().getGameTime());
        setPos(start);
    }

    public boolean hasPlan() { return entityData.get(RELEASE) >= 0; }
    public int releaseTick() { return entityData.get(RELEASE); }
    public boolean myriadSword() { return entityData.get(KIND) == MYRIAD; }
    public boolean stepThrow() { return entityData.get(KIND) == STEP; }
    private Vec3 start() { return vec(entityData.get(START)); }

    /** Ticks since the plan was made. */
    public float effectAge(float partialTick) {
        return level().getGameTime() - entityData.get(BORN) + partialTick;
    }

    public boolean flying(float partialTick) { return hasPlan() && effectAge(partialTick) >= releaseTick(); }

    /** The flight direction, from the start toward the aim (straight ahead if they meet). */
    public Vec3 facing(float partialTick) {
        Vec3 direction = vec(entityData.get(AIM)).subtract(start()).normalize();
        return direction.lengthSqr() == 0 ? new Vec3(0, 0, 1) : direction;
    }

    /** Blocks per tick once released. */
    private double speed() { return stepThrow() ? 2.2 : myriadSword() ? 1.9 : 1.6; }

    /** Reaches back over the trail the renderer draws behind the sword. */
    public AABB combatRenderBounds() { return getBoundingBox().inflate(7.0); }

    @Override
    protected boolean canHitEntity(Entity target) {
        return target != getOwner() && !(target instanceof YangJian) && super.canHitEntity(target);
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level)) return;
        if (!hasPlan()) {
            discard();
            return;
        }
        float age = effectAge(0);
        if (age < releaseTick()) {
            // Charging: it hangs at its start point.
            setPos(start());
            setDeltaMovement(Vec3.ZERO);
            return;
        }
        if (age >= releaseTick() + FLIGHT_TICKS) {
            discard();
            return;
        }
        Vec3 velocity = facing(0).scale(speed());
        setDeltaMovement(velocity);
        TriPointedBlade.fly(this, level, velocity, this::canHitEntity, damage);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        Vec3 start = start();
        Vec3 aim = vec(entityData.get(AIM));
        output.putDouble("StartX", start.x);
        output.putDouble("StartY", start.y);
        output.putDouble("StartZ", start.z);
        output.putDouble("AimX", aim.x);
        output.putDouble("AimY", aim.y);
        output.putDouble("AimZ", aim.z);
        output.putInt("Release", releaseTick());
        output.putInt("Kind", entityData.get(KIND));
        // Ages, not game times, so the plan goes on wherever the level's clock stands after loading.
        output.putInt("Age", (int) effectAge(0));
        output.putFloat("Damage", damage);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        entityData.set(START, new Vector3f((float) input.getDoubleOr("StartX", 0), (float) input.getDoubleOr("StartY", 0),
                (float) input.getDoubleOr("StartZ", 0)));
        entityData.set(AIM, new Vector3f((float) input.getDoubleOr("AimX", 0), (float) input.getDoubleOr("AimY", 0),
                (float) input.getDoubleOr("AimZ", 0)));
        entityData.set(RELEASE, input.getIntOr("Release", -1));
        entityData.set(KIND, input.getIntOr("Kind", VOLLEY));
        entityData.set(BORN, (int) level().getGameTime() - input.getIntOr("Age", 0));
        damage = input.getFloatOr("Damage", 0);
    }

    private static Vec3 vec(Vector3fc v) {
        return new Vec3(v.x(), v.y(), v.z());
    }
}

// Stand-in for Minecraft's Entity (plain stand-in host, see README): position, motion with block collision, rotation,
// synched data, removal and saving, as the mod's entities call them.
package net.minecraft.world.entity;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Keeps an entity's position, start-of-tick values, motion, rotation, size, synched data and
 * removal in plain fields; pose, riding, teams and a fire countdown are not modelled, so calls
 * about them give fixed answers.
 */
public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.getAndIncrement();
    private UUID uuid = new UUID(host.Host.nextSeed(), host.Host.nextSeed());
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private final Map<Integer, EntityDataAccessor<?>> dataAccessors;
    private double x, y, z;
    public double xo, yo, zo;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    public float yRotO, xRotO;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    public int tickCount;
    private boolean onGround, noGravity, shiftKeyDown;
    private RemovalReason removalReason;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        this.dataAccessors = builder.accessors();
        this.dimensions = getDimensions(Pose.STANDING);
        setPos(0, 0, 0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {}
    protected abstract void readAdditionalSaveData(ValueInput input);
    protected abstract void addAdditionalSaveData(ValueOutput output);

    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public RandomSource getRandom() { return random; }
    public DamageSources damageSources() { return level.damageSources(); }

    public Vec3 position() { return new Vec3(x, y, z); }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        bb = makeBoundingBox(new Vec3(x, y, z));
    }
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        xo = x;
        yo = y;
        zo = z;
        setYRot(yRot);
        setXRot(xRot);
    }
    public AABB getBoundingBox() { return bb; }
    public float getBbWidth() { return dimensions.width(); }
    public float getBbHeight() { return dimensions.height(); }
    public float getEyeHeight() { return getBbHeight() * 0.85F; }
    public double getEyeY() { return y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }

    public double distanceToSqr(Entity other) { return position().distanceToSqr(other.position()); }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = Mth.clamp(xRot, -90F, 90F); }
    public Vec3 getLookAngle() { return Vec3.directionFromRotation(xRot, yRot); }
    public boolean onGround() { return onGround; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }

    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }
    public boolean isPickable() { return false; }
    public boolean isSpectator() { return false; }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void remove(RemovalReason reason) { removalReason = reason; }
    public RemovalReason getRemovalReason() { return removalReason; }

    public abstract boolean hurtServer(ServerLevel level, DamageSource source, float amount);

    public void tick() { baseTick(); }

    /**
     * Only records the start-of-tick position and rotation and counts the tick; Minecraft's
     * baseTick also updates fluids, fire, freezing and portals, so remainingFireTicks never runs
     * down here.
     */
    public void baseTick() {
        xo = x;
        yo = y;
        zo = z;
        yRotO = yRot;
        xRotO = xRot;
        xOld = x; yOld = y; zOld = z;
        tickCount++;
    }

    /** Moves by the given offset, stopped by solid blocks one axis at a time (Y, then X, then Z). */
    public void move(MoverType mover, Vec3 offset) {
        if (noPhysics) {
            setPos(x + offset.x, y + offset.y, z + offset.z);
            return;
        }
        offset = slowedInsideBlocks(offset);
        AABB box = bb;
        double dy = level.collide(box, 1, offset.y);
        box = box.move(0, dy, 0);
        // X always goes before Z and there is no stepping up; Minecraft moves along the larger
        // horizontal offset first, so a diagonal move into a corner can end differently.
        double dx = level.collide(box, 0, offset.x);
        box = box.move(dx, 0, 0);
        double dz = level.collide(box, 2, offset.z);
        onGround = offset.y < 0 && dy != offset.y;
        horizontalCollision = dx != offset.x || dz != offset.z;
        fallDistance = onGround ? 0 : dy < 0 ? fallDistance - dy : fallDistance;
        setPos(x + dx, y + dy, z + dz);
        checkInsideBlocks();
        if (dx != offset.x || dy != offset.y || dz != offset.z) {
            deltaMovement = new Vec3(dx != offset.x ? 0 : deltaMovement.x, dy != offset.y ? 0 : deltaMovement.y,
                    dz != offset.z ? 0 : deltaMovement.z);
        }
    }

    /** The entity's save record: its type, position, motion, rotation and the mod's own fields. */
    public CompoundTag save() {
        ValueOutput output = new ValueOutput(new CompoundTag());
        output.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(type).toString());
        output.putString("UUID", uuid.toString());
        // Flat X, Y, Z, Motion and Yaw/Pitch keys and a UUID string; Minecraft saves Pos, Motion
        // and Rotation as lists and the UUID as an int array.
        output.putDouble("X", x);
        output.putDouble("Y", y);
        output.putDouble("Z", z);
        output.putDouble("MotionX", deltaMovement.x);
        output.putDouble("MotionY", deltaMovement.y);
        output.putDouble("MotionZ", deltaMovement.z);
        output.putFloat("Yaw", yRot);
        output.putFloat("Pitch", xRot);
        if (!persistentData.isEmpty()) output.tag().put("NeoForgeData", persistentData.copy());
        addAdditionalSaveData(output);
        return output.tag();
    }

    public void load(CompoundTag tag) {
        ValueInput input = new ValueInput(tag);
        uuid = UUID.fromString(input.getStringOr("UUID", uuid.toString()));
        snapTo(input.getDoubleOr("X", 0), input.getDoubleOr("Y", 0), input.getDoubleOr("Z", 0),
                input.getFloatOr("Yaw", 0), input.getFloatOr("Pitch", 0));
        deltaMovement = new Vec3(input.getDoubleOr("MotionX", 0), input.getDoubleOr("MotionY", 0), input.getDoubleOr("MotionZ", 0));
        persistentData = tag.getCompoundOrEmpty("NeoForgeData").copy();
        readAdditionalSaveData(input);
    }

    /** Makes this client twin match its server entity (id, position, rotation, motion and synched data); after its first
     *  tick a twin with an interpolation handler is sent the server's position and rotation through it. */
    public void syncFrom(Entity server) {
        id = server.id;
        uuid = server.uuid;
        if (tickCount == 0) snapTo(server.x, server.y, server.z, server.yRot, server.xRot);
        else if (getInterpolation() != null) getInterpolation().interpolateTo(server.position(), server.yRot, server.xRot);
        else {
            setPos(server.x, server.y, server.z);
            yRot = server.yRot;
            xRot = server.xRot;
        }
        deltaMovement = server.deltaMovement;
        onGround = server.onGround;
        shiftKeyDown = server.shiftKeyDown;
        invisible = server.invisible;
        entityData.copyFrom(server.entityData, dataAccessors);
    }

    @Override public String toString() {
        return "#" + id + " " + BuiltInRegistries.ENTITY_TYPE.getKey(type) + " " + position();
    }

    public enum RemovalReason {
        KILLED, DISCARDED, CHANGED_DIMENSION;

        public boolean shouldDestroy() { return this != CHANGED_DIMENSION; }
    }

    /** The position at the start of the tick, as renderers read it. */
    public double xOld, yOld, zOld;

    private EntityDimensions dimensions;
    private CompoundTag persistentData = new CompoundTag();
    private boolean invisible;
    private int remainingFireTicks, ticksFrozen;
    public boolean hurtMarked;
    public double fallDistance;

    public EntityDimensions getDimensions(Pose pose) { return getDefaultDimensions(pose); }
    protected EntityDimensions getDefaultDimensions(Pose pose) { return EntityDimensions.scalable(type.getWidth(), type.getHeight()); }
    /** Takes the size its pose gives now, keeping its feet where they are. */
    public void refreshDimensions() {
        // Always the standing size, as this stub has no pose; Minecraft uses the current pose.
        dimensions = getDimensions(Pose.STANDING);
        setPos(x, y, z);
    }
    protected AABB makeBoundingBox() { return makeBoundingBox(position()); }
    protected AABB makeBoundingBox(Vec3 pos) { return dimensions.makeBoundingBox(pos); }
    public void setBoundingBox(AABB box) { bb = box; }

    public void absSnapTo(double x, double y, double z, float yRot, float xRot) { snapTo(x, y, z, yRot, xRot); }
    public void setOldPosAndRot() {
        xo = x;
        yo = y;
        zo = z;
        yRotO = yRot;
        xRotO = xRot;
    }
    public double distanceToSqr(double ox, double oy, double oz) { return position().distanceToSqr(ox, oy, oz); }
    /** Moves within its level, as /tp does. */
    public void teleportTo(double x, double y, double z) {
        snapTo(x, y, z, yRot, xRot);
        if (!level.isClientSide()) host.Host.print("teleport " + this + " in " + level.dimension().identifier());
    }
    /**
     * Unlike Minecraft, needsSync is not set here.
     */
    public void push(double dx, double dy, double dz) { deltaMovement = deltaMovement.add(dx, dy, dz); }
    public void resetFallDistance() { fallDistance = 0; }
    /**
     * No riding: never a vehicle or passenger, and stopRiding does nothing.
     */
    public Entity getVehicle() { return null; }
    public boolean isPassenger() { return false; }
    public void stopRiding() {}

    public boolean isAttackable() { return true; }
    public boolean isPushable() { return false; }
    /**
     * Always false; Minecraft checks whether the eyes are inside a suffocating block.
     */
    public boolean isInWall() { return false; }
    public boolean canBeCollidedWith(Entity other) { return false; }
    public boolean canBeHitByProjectile() { return isPickable(); }
    /**
     * Always false; Minecraft asks the entity type.
     */
    public boolean fireImmune() { return false; }
    public void kill(ServerLevel level) { remove(RemovalReason.KILLED); }
    public void handleEntityEvent(byte event) {}
    public void startSeenByPlayer(ServerPlayer player) {}
    public void stopSeenByPlayer(ServerPlayer player) {}
    public InterpolationHandler getInterpolation() { return null; }
    public net.minecraft.network.chat.Component getName() { return net.minecraft.network.chat.Component.translatable(type.getDescriptionId()); }

    /** Data other mods keep on the entity, saved with it. */
    public CompoundTag getPersistentData() { return persistentData; }
    public net.minecraft.core.RegistryAccess registryAccess() { return level.registryAccess(); }

    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public boolean isOnFire() { return remainingFireTicks > 0 && !fireImmune(); }
    public void igniteForSeconds(float seconds) { remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20)); }
    public void clearFire() { remainingFireTicks = 0; }
    public int getTicksFrozen() { return ticksFrozen; }
    public void setTicksFrozen(int ticks) { ticksFrozen = ticks; }

    public net.minecraft.sounds.SoundSource getSoundSource() { return net.minecraft.sounds.SoundSource.NEUTRAL; }

    // Collision, web, fluids, sprinting and the small calls the Steve boss makes.
    public boolean horizontalCollision, needsSync;
    protected Vec3 stuckSpeedMultiplier = Vec3.ZERO;
    private boolean sprinting;

    public double distanceTo(Entity other) { return Math.sqrt(distanceToSqr(other)); }
    public double getY(double fraction) { return y + getBbHeight() * fraction; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    /**
     * Checks the blocks the box overlaps at call time; Minecraft reads a flag set once per tick
     * from fluid heights.
     */
    public boolean isInWater() { return inFluid(net.minecraft.tags.FluidTags.WATER); }
    public boolean isInLava() { return inFluid(net.minecraft.tags.FluidTags.LAVA); }
    private boolean inFluid(net.minecraft.tags.TagKey<net.minecraft.world.level.material.Fluid> tag) {
        for (BlockPos pos : blocksInside()) if (level.getFluidState(pos).is(tag)) return true;
        return false;
    }

    private Iterable<BlockPos> blocksInside() {
        return BlockPos.betweenClosed(BlockPos.containing(bb.minX, bb.minY, bb.minZ),
                BlockPos.containing(bb.maxX - 1.0E-7, bb.maxY - 1.0E-7, bb.maxZ - 1.0E-7));
    }

    /** In water the fall ends; in a cobweb the next move is slowed to (0.25, 0.05, 0.25) and the motion stops. */
    private void checkInsideBlocks() {
        if (isInWater()) resetFallDistance();
        for (BlockPos pos : blocksInside()) {
            if (level.getBlockState(pos).is(net.minecraft.world.level.block.Blocks.COBWEB)) stuckSpeedMultiplier = new Vec3(0.25, 0.05, 0.25);
        }
    }

    private Vec3 slowedInsideBlocks(Vec3 offset) {
        if (stuckSpeedMultiplier.lengthSqr() <= 1.0E-7) return offset;
        offset = offset.multiply(stuckSpeedMultiplier);
        stuckSpeedMultiplier = Vec3.ZERO;
        deltaMovement = Vec3.ZERO;
        return offset;
    }
    public void addDeltaMovement(Vec3 motion) { deltaMovement = deltaMovement.add(motion); }
    /**
     * Always true, even for a removed entity or a passenger; Minecraft refuses both unless
     * passengers are allowed.
     */
    public boolean canUsePortal(boolean allowPassengers) { return true; }
    /**
     * No teams here, so nothing is allied.
     */
    public boolean isAlliedTo(Entity other) { return false; }
    public void onAddedToLevel() {}

    /**
     * Plays even when isSilent is true; Minecraft's playSound does nothing for a silent entity.
     */
    public void playSound(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
        level.playSound(null, x, y, z, sound, getSoundSource(), volume, pitch);
    }

    public boolean noPhysics, blocksBuilding = true;
    private boolean silent;

    public void snapTo(double x, double y, double z) { snapTo(x, y, z, yRot, xRot); }
    public boolean isSilent() { return silent; }
    public void setSilent(boolean silent) { this.silent = silent; }
    /** Whether this is the given entity (multipart entities count their parts too). */
    public boolean is(Entity entity) { return this == entity; }
    /**
     * A fixed 64-block range; Minecraft scales the range with the bounding box size and the view
     * distance setting.
     */
    public boolean shouldRenderAtSqrDistance(double distance) { return distance < 64 * 64; }

    /** Damage on the server; on a client it only counts as a hit if the entity could be hurt. */
    public final boolean hurtOrSimulate(DamageSource source, float amount) {
        return level instanceof ServerLevel server ? hurtServer(server, source, amount) : isAttackable();
    }

    /** Drops a stack as an item entity at this entity's position. */
    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        if (stack.isEmpty()) return null;
        // Lifted 0.2 above the feet; Minecraft's two-argument call uses an offset of 0.
        ItemEntity item = new ItemEntity(level, x, y + 0.2, z, stack);
        level.addFreshEntity(item);
        return item;
    }

    public void unsetRemoved() { removalReason = null; }

    /** The position at the partial tick, between the start of the tick and now. */
    public Vec3 getPosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, x), Mth.lerp(partialTick, yo, y), Mth.lerp(partialTick, zo, z));
    }
    public float getViewXRot(float partialTick) { return Mth.lerp(partialTick, xRotO, xRot); }
    /** Whether the camera at (x, y, z) is near enough to draw this entity (shouldRenderAtSqrDistance decides). */
    public boolean shouldRender(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return shouldRenderAtSqrDistance(dx * dx + dy * dy + dz * dz);
    }
    /** The eyes at the partial tick. */
    public Vec3 getEyePosition(float partialTick) { return getPosition(partialTick).add(0, getEyeHeight(), 0); }
}

/*
 * A loose bone thrown from a mutant skeleton that falls, spins and lies on the ground until it is
 * hit or its time runs out. The owner constructor places it at 60% of the owner's height with a
 * random yaw and tosses it upward. The server-side tick then applies gravity, friction and spin,
 * and discards the part after LIFETIME ticks. Any damage rolls the loot table picked by the synced
 * part index and removes the part. The index is the only state saved, under "Part".
 */
package net.pelmetra.myriadcalamity.mutant.world.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.Vec3;
import net.pelmetra.myriadcalamity.mutant.MutantRegistry;

/**
 * A loose bone of a broken mutant skeleton: it is thrown out, falls and lies until broken, when it
 * drops the loot of its part. Part indices follow BodyPartRenderer: 0 pelvis, 1-18 rib, 19 skull,
 * 20 spine, 21-28 limb, 29-30 shoulder pad.
 */
public class MutantSkeletonBodyPart extends Entity {
    /**
     * Count of part indices, 0 through 30.
     */
    public static final int PARTS = 31;
    /** Two minutes on the ground, then the part is gone. */
    private static final int LIFETIME = 2400;
    /**
     * Synced so the client side knows which bone it holds, not only the server.
     */
    private static final EntityDataAccessor<Integer> PART =
            SynchedEntityData.defineId(MutantSkeletonBodyPart.class, EntityDataSerializers.INT);

    public MutantSkeletonBodyPart(EntityType<? extends MutantSkeletonBodyPart> type, Level level) {
        super(type, level);
    }

    /**
     * The toss is random: horizontal speed in -0.3..0.3 on each axis and vertical speed in
     * 0.2..0.5 blocks per tick.
     */
    public MutantSkeletonBodyPart(EntityType<? extends MutantSkeletonBodyPart> type, Level level, Entity owner, int part) {
        this(type, level);
        entityData.set(PART, part);
        Vec3 at = owner.position().add(0, owner.getBbHeight() * 0.6D, 0);
        snapTo(at.x, at.y, at.z, random.nextFloat() * 360.0F, 0.0F);
        setDeltaMovement((random.nextDouble() - 0.5D) * 0.6D, 0.2D + random.nextDouble() * 0.3D, (random.nextDouble() - 0.5D) * 0.6D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(PART, 0);
    }

    public int getPart() {
        return entityData.get(PART);
    }

    /** The loot table of this part; the spine has none. */
    public ResourceKey<LootTable> lootTable() {
        // Part 20 (the spine) falls through to null, as does any index outside 0..30, such as -1
        // or 31.
        int part = getPart();
        if (part == 0) return MutantRegistry.MUTANT_SKELETON_PELVIS_LOOT_TABLE;
        if (part >= 1 && part < 19) return MutantRegistry.MUTANT_SKELETON_RIB_LOOT_TABLE;
        if (part == 19) return MutantRegistry.MUTANT_SKELETON_SKULL_LOOT_TABLE;
        if (part >= 21 && part < 29) return MutantRegistry.MUTANT_SKELETON_LIMB_LOOT_TABLE;
        if (part == 29 || part == 30) return MutantRegistry.MUTANT_SKELETON_SHOULDER_PAD_LOOT_TABLE;
        return null;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public void tick() {
        super.tick();
        // Movement is simulated only on the server; the client returns after super.tick().
        if (level().isClientSide()) return;
        // Falls with gravity and slows on the ground; spins while airborne.
        Vec3 motion = getDeltaMovement().add(0, -0.04D, 0);
        setDeltaMovement(motion);
        move(MoverType.SELF, motion);
        double friction = onGround() ? 0.6D : 0.98D;
        setDeltaMovement(getDeltaMovement().multiply(friction, 0.98D, friction));
        if (!onGround()) {
            setYRot(getYRot() + 12.0F);
            setXRot(getXRot() + 8.0F);
        }
        // tickCount runs from spawn, not from landing: 2400 ticks is two minutes at 20 ticks per
        // second.
        if (tickCount >= LIFETIME) discard();
    }

    /** Any hit breaks the part, which drops its loot. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Stops a second hit on an already removed part from dropping its loot again.
        if (isRemoved()) return false;
        ResourceKey<LootTable> key = lootTable();
        if (key != null) {
            // Each rolled stack is dropped at the part's own position.
            for (var stack : level.getServer().reloadableRegistries().getLootTable(key).getRandomItems(level.getRandom())) {
                spawnAtLocation(level, stack);
            }
        }
        discard();
        return true;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // A missing "Part" key reads as 0, the pelvis.
        entityData.set(PART, input.getIntOr("Part", 0));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("Part", getPart());
    }
}

/*
 * A stationary, AI-less support marker that stands on a tombstone base block during a Zomboss
 * fight. bind ties it to the boss, the base position and a kind; the kind is synced so clients can
 * name and colour it. On the server, each tick checks active() and, once the boss is gone or
 * dying, the base block is missing or health is spent, removes the base block and discards the
 * entity. Only damage from outside the boss's side is accepted. Clients show an aura ring and
 * orbiting runes.
 */
package net.pelmetra.myriadcalamity.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.pelmetra.myriadcalamity.MyriadCalamity;
import net.pelmetra.myriadcalamity.world.PixelFx;
import net.pelmetra.myriadcalamity.world.ZombossArena;

public final class ZombossTombstone extends Mob {
    private static final EntityDataAccessor<Integer> KIND =
            SynchedEntityData.defineId(ZombossTombstone.class, EntityDataSerializers.INT);
    /**
     * Indexed by the synced ordinal, so before bind runs, kind() returns the first constant.
     */
    static final ZombossTombstoneRules.Kind[] KINDS = ZombossTombstoneRules.Kind.values();

    private BlockPos base;
    private Zomboss boss;

    public ZombossTombstone(EntityType<? extends ZombossTombstone> type, Level level) {
        super(type, level);
        setNoAi(true);
        setNoGravity(true);
    }

    public static AttributeSupplier.Builder attributes() {
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, ZombossTombstoneRules.HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0d);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder data) {
        super.defineSynchedData(data);
        data.define(KIND, 0);
    }

    /**
     * Must run before aura() or active() can succeed, because both depend on base. The entity is
     * placed BASE_HEIGHT above the bottom centre of the base block.
     */
    void bind(Zomboss owner, BlockPos basePos, ZombossTombstoneRules.Kind variant) {
        boss = owner;
        base = basePos.immutable();
        entityData.set(KIND, variant.ordinal());
        Vec3 marker = Vec3.atBottomCenterOf(basePos).add(0d, ZombossTombstoneRules.BASE_HEIGHT, 0d);
        setPos(marker);
    }

    public ZombossTombstoneRules.Kind kind() { return KINDS[entityData.get(KIND)]; }

    /**
     * Fails once the entity is removed, the boss is missing, dead or dying, the base block has
     * been replaced, or health reaches zero.
     */
    boolean active() {
        return !isRemoved() && ZombossTombstoneRules.active(boss != null && boss.isAlive() && !boss.isDying(),
                base != null && level().getBlockState(base).is(MyriadCalamity.ZOMBOSS_TOMBSTONE_BASE.get()),
                getHealth());
    }

    /**
     * The aura is centred on the base block, not on the entity's raised position, and it needs
     * base to be set.
     */
    ZombossTombstoneRules.Aura aura() {
        return new ZombossTombstoneRules.Aura(Vec3.atBottomCenterOf(base), kind());
    }

    /**
     * Clearing base after removing the block makes active() fail from then on. The block is only
     * removed on the server, but the entity is discarded on both sides.
     */
    void removeMarker() {
        if (base != null && level() instanceof ServerLevel serverLevel) {
            ZombossArena.removeTombstoneBase(serverLevel, base);
            base = null;
        }
        discard();
    }

    @Override public Component getName() {
        return Component.translatable("entity.myriad_calamity.zomboss_tombstone." + kind().key);
    }

    @Override public boolean isPushable() { return false; }
    @Override public boolean isInWall() { return false; }
    @Override public void move(MoverType type, Vec3 movement) {}

    /**
     * Rejects all damage while inactive, and also rejects damage whose source entity is the boss
     * or one of its summons.
     */
    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (!active() || source.getEntity() == boss
                || source.getEntity() != null && boss.ownsSummon(source.getEntity())) return false;
        return super.hurtServer(level, source, amount);
    }

    @Override public void die(DamageSource source) {
        super.die(source);
        if (isDeadOrDying()) removeMarker();
    }

    @Override public void tick() {
        if (!level().isClientSide() && !active()) {
            removeMarker();
            return;
        }
        // Velocity is zeroed each tick so no knockback or leftover motion carries into super.tick.
        setDeltaMovement(Vec3.ZERO);
        super.tick();
        // Runs every 4th tick on the client only. The ground ring fires on every third of those,
        // so once per 12 ticks.
        if (level().isClientSide() && tickCount % 4 == 1) auraFx();
    }

    private void auraFx() {
        int color = kind().color;
        if (tickCount % 12 == 1) {
            float radius = (float) ZombossTombstoneRules.RADIUS;
            PixelFx.spawnLocal(PixelFx.Kind.WARNING_RING, PixelFx.Mode.GROUND_RING,
                    new Vec3(getX(), ZombossArena.FLOOR, getZ()), Vec3.ZERO, radius, radius, 12, color, false);
        }
        // Two runes sit on opposite sides (an angle offset of π), orbit 0.22 rad per tick at
        // radius 0.85, and rise from heights 0.35 and 0.75.
        for (int index = 0; index < 2; index++) {
            double angle = tickCount * 0.22d + index * Math.PI;
            Vec3 direction = new Vec3(Math.cos(angle), 0d, Math.sin(angle));
            Vec3 origin = position().add(direction.scale(0.85d)).add(0d, 0.35d + index * 0.4d, 0d);
            PixelFx.spawnLocal(PixelFx.Kind.TOMBSTONE_RUNE, PixelFx.Mode.BILLBOARD, origin,
                    direction.scale(0.025d).add(0d, 0.065d, 0d), 0.42f, 0.58f, 17, color, true);
        }
    }
}

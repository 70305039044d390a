// Stand-in for Minecraft's WindCharge (plain stand-in host, see README): flies straight without gravity; on a hit it
// bursts (prints its particles and sound and pushes the living entities within 2 blocks away) and is gone.
package net.minecraft.world.entity.projectile.hurtingprojectile.windcharge;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class WindCharge extends Projectile {
    public WindCharge(EntityType<? extends WindCharge> type, Level level) { super(type, level); }

    public WindCharge(Level level, double x, double y, double z, Vec3 movement) {
        super(EntityType.WIND_CHARGE, level);
        setPos(x, y, z);
        setDeltaMovement(movement);
    }

    @Override protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {}

    @Override public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        Vec3 motion = getDeltaMovement(), from = position(), to = from.add(motion);
        BlockHitResult block = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        Vec3 end = block.getType() == HitResult.Type.BLOCK ? block.getLocation() : to;
        EntityHitResult entity = net.minecraft.world.entity.projectile.ProjectileUtil.getEntityHitResult(level(), this, from, end,
                getBoundingBox().expandTowards(motion).inflate(1.0), e -> e != getOwner() && canHitEntity(e), 0.3F);
        if (entity != null) {
            // The struck entity takes no damage, unlike Minecraft's wind charge, which deals it 1.
            onHitEntity(entity);
            return;
        }
        if (block.getType() == HitResult.Type.BLOCK) {
            onHitBlock(block);
            return;
        }
        setPos(to);
    }

    protected void onHitEntity(EntityHitResult hit) {
        explode(hit.getLocation());
        discard();
    }

    protected void onHitBlock(BlockHitResult hit) {
        explode(hit.getLocation());
        discard();
    }

    protected void explode(Vec3 point) {
        if (!(level() instanceof ServerLevel server)) return;
        server.sendParticles(ParticleTypes.GUST_EMITTER_SMALL, point.x, point.y, point.z, 1, 0, 0, 0, 0);
        playSound(SoundEvents.WIND_CHARGE_BURST.value(), 1.0F, 1.0F);
        // Each living entity within 2 blocks gets the same fixed push. Minecraft instead bursts as
        // a wind explosion whose knockback falls off with distance and which triggers blocks.
        for (LivingEntity entity : server.getEntitiesOfClass(LivingEntity.class, new AABB(point, point).inflate(2.0), LivingEntity::isAlive)) {
            Vec3 push = entity.position().subtract(point).normalize().scale(0.6);
            entity.setDeltaMovement(entity.getDeltaMovement().add(push.x, 0.5, push.z));
            entity.hurtMarked = true;
        }
    }
}

// Stand-in for Minecraft's ThrowableProjectile (plain stand-in host, see README): flies with gravity 0.03 and drag 0.99
// (move by v, then v = 0.99 v - gravity), hits the first block or entity (never its owner) on its way and calls onHit.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) { super(type, level); }

    protected double getDefaultGravity() { return 0.03; }

    @Override public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        Vec3 motion = getDeltaMovement();
        HitResult hit = hitOnMove(this, motion);
        if (hit != null) {
            onHit(hit);
            if (isRemoved()) return;
        }
        setPos(position().add(motion));
        setDeltaMovement(motion.scale(0.99).add(0, -getDefaultGravity(), 0));
    }

    /** The first block or entity (not the owner) the projectile meets moving by motion this tick, or null. */
    static HitResult hitOnMove(Projectile projectile, Vec3 motion) {
        Vec3 from = projectile.position(), to = from.add(motion);
        BlockHitResult block = projectile.level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, projectile));
        Vec3 end = block.getType() == HitResult.Type.BLOCK ? block.getLocation() : to;
        Entity owner = projectile.getOwner();
        EntityHitResult entity = ProjectileUtil.getEntityHitResult(projectile.level(), projectile, from, end,
                projectile.getBoundingBox().expandTowards(motion).inflate(1.0), e -> e != owner && projectile.canHitEntity(e), 0.3F);
        if (entity != null) return entity;
        return block.getType() == HitResult.Type.BLOCK ? block : null;
    }

    protected void onHit(HitResult result) {
        if (result instanceof EntityHitResult entity) onHitEntity(entity);
        else if (result instanceof BlockHitResult block) onHitBlock(block);
    }

    protected void onHitEntity(EntityHitResult result) {}
    protected void onHitBlock(BlockHitResult result) {}
}

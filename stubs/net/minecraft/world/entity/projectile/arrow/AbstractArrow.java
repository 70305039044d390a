// Stand-in for Minecraft's AbstractArrow (plain stand-in host, see README): flies with gravity 0.05 and drag 0.99; an
// entity hit deals ceil(speed * base damage) as arrow damage; a block hit ends it.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    public Pickup pickup = Pickup.ALLOWED;
    private double baseDamage = 2.0;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level, ItemStack pickup, ItemStack weapon) {
        super(type, level);
        setOwner(owner);
        setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
    }

    public void setBaseDamage(double damage) { baseDamage = damage; }
    public double getBaseDamage() { return baseDamage; }

    @Override public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level)) return;
        Vec3 motion = getDeltaMovement(), from = position(), to = from.add(motion);
        BlockHitResult block = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        Vec3 end = block.getType() == HitResult.Type.BLOCK ? block.getLocation() : to;
        EntityHitResult entity = net.minecraft.world.entity.projectile.ProjectileUtil.getEntityHitResult(level, this, from, end,
                getBoundingBox().expandTowards(motion).inflate(1.0), e -> e != getOwner() && canHitEntity(e), 0.3F);
        if (entity != null) {
            entity.getEntity().hurtServer(level, level.damageSources().arrow(this, getOwner()),
                    (float) Math.ceil(Math.clamp(motion.length() * baseDamage, 0.0, Integer.MAX_VALUE)));
            discard();
            return;
        }
        if (block.getType() == HitResult.Type.BLOCK || tickCount > 1200) {
            discard();
            return;
        }
        setPos(to);
        setDeltaMovement(motion.scale(0.99).add(0, -0.05, 0));
    }

    public enum Pickup { DISALLOWED, ALLOWED, CREATIVE_ONLY }
}

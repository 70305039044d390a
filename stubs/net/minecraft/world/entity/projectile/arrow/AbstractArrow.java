// Stand-in for Minecraft's AbstractArrow (plain stand-in host, see README): flies with gravity, hurts the first living
// entity in its path by its base damage times its speed, and stops in the first block.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    public Pickup pickup = Pickup.DISALLOWED;
    protected double baseDamage = 2.0D;
    private boolean inGround;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }

    /** Shot by the owner from its eyes. */
    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level, ItemStack pickup, ItemStack weapon) {
        // The pickup and weapon stacks are ignored here, unlike Minecraft, which keeps the stack
        // the arrow was fired as. getPickupItemStackOrigin gives the subclass's default item.
        super(type, level);
        setOwner(owner);
        setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
    }

    public void setBaseDamage(double damage) { baseDamage = damage; }

    public void shoot(double x, double y, double z, float speed) {
        setDeltaMovement(new Vec3(x, y, z).normalize().scale(speed));
    }

    protected abstract ItemStack getDefaultPickupItem();
    public ItemStack getPickupItemStackOrigin() { return getDefaultPickupItem(); }

    @Override protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {}

    @Override public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level) || inGround) {
            // The count runs from spawn, not from landing as in Minecraft's 1200-tick in-ground
            // despawn.
            if (tickCount > 1200) discard();
            return;
        }
        Vec3 from = position(), to = from.add(getDeltaMovement());
        BlockHitResult block = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (block.getType() != HitResult.Type.MISS) to = block.getLocation();
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(level, this, from, to, getBoundingBox().expandTowards(to.subtract(from)).inflate(1),
                e -> e instanceof LivingEntity && e != getOwner() && canHitEntity(e), 0.3F);
        if (hit != null) {
            // No random critical bonus is added, unlike Minecraft.
            float damage = (float) Math.ceil(getDeltaMovement().length() * baseDamage);
            hit.getEntity().hurtServer(level, damageSources().source(DamageTypes.ARROW, this, getOwner()), damage);
            discard();
            return;
        }
        setPos(to);
        if (block.getType() != HitResult.Type.MISS) inGround = true;
        else setDeltaMovement(getDeltaMovement().scale(0.99D).add(0, -0.05D, 0));
    }

    public enum Pickup { DISALLOWED, ALLOWED }
}

// Stand-in for Minecraft's Projectile (plain stand-in host, see README): an entity with an owner, kept by UUID.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class Projectile extends Entity {
    private UUID ownerId;
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    public void setOwner(Entity owner) {
        this.owner = owner;
        ownerId = owner == null ? null : owner.getUUID();
    }

    public Entity getOwner() {
        if ((owner == null || owner.isRemoved()) && ownerId != null) owner = level().getEntity(ownerId);
        return owner;
    }

    /** A projectile takes no damage. */
    @Override public boolean hurtServer(net.minecraft.server.level.ServerLevel level, net.minecraft.world.damagesource.DamageSource source, float amount) { return false; }

    protected boolean canHitEntity(Entity target) { return target.isAlive() && target.isPickable() && !target.isSpectator(); }

    @Override protected void addAdditionalSaveData(ValueOutput output) {
        if (ownerId != null) output.putString("Owner", ownerId.toString());
    }

    @Override protected void readAdditionalSaveData(ValueInput input) {
        String id = input.getStringOr("Owner", "");
        ownerId = id.isEmpty() ? null : UUID.fromString(id);
    }

    /** Sets the motion along a direction at a speed, spread by inaccuracy (0 shoots straight). */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        net.minecraft.world.phys.Vec3 direction = new net.minecraft.world.phys.Vec3(x, y, z).normalize().add(
                random.nextGaussian() * 0.0075 * inaccuracy, random.nextGaussian() * 0.0075 * inaccuracy, random.nextGaussian() * 0.0075 * inaccuracy);
        setDeltaMovement(direction.scale(velocity));
    }
    /** A client twin knows its owner by the same UUID (the twin of the owner carries it). */
    @Override public void syncFrom(Entity server) {
        super.syncFrom(server);
        if (server instanceof Projectile projectile) ownerId = projectile.ownerId;
    }
}

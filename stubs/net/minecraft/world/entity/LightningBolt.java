// Stand-in for Minecraft's LightningBolt (plain stand-in host, see README): thunders on its first tick, hurts living
// entities within 3 blocks for 5 (lightning_bolt) unless visual only, and is gone after 2 ticks.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private boolean visualOnly;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
        noPhysics = true;
    }

    public void setVisualOnly(boolean visualOnly) { this.visualOnly = visualOnly; }

    /** Nothing is synched or saved; it takes no damage. */
    @Override protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {}
    @Override protected void readAdditionalSaveData(net.minecraft.world.level.storage.ValueInput input) {}
    @Override protected void addAdditionalSaveData(net.minecraft.world.level.storage.ValueOutput output) {}
    @Override public boolean hurtServer(ServerLevel level, net.minecraft.world.damagesource.DamageSource source, float amount) { return false; }

    @Override public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level)) return;
        if (tickCount == 1) {
            level.playSound(null, getX(), getY(), getZ(), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.AMBIENT, 10000, 0.8F);
            if (!visualOnly) {
                for (Entity e : level.getEntities(this, getBoundingBox().inflate(3, 3, 3), e -> e instanceof LivingEntity)) {
                    e.hurtServer(level, level.damageSources().lightningBolt(), 5);
                }
            }
        }
        if (tickCount >= 2) discard();
    }

    @Override public String toString() { return super.toString() + (visualOnly ? " visual" : ""); }
}

// Stand-in for Minecraft's Mob (plain stand-in host, see README): a living entity with a target.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraft.sounds.SoundEvent;

public abstract class Mob extends LivingEntity {
    private LivingEntity target;

    protected Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder createMobAttributes() {
        return createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16);
    }

    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }

    private boolean noAi;
    protected int xpReward;
    private final java.util.Map<EquipmentSlot, Float> dropChances = new java.util.EnumMap<>(EquipmentSlot.class);
    private final net.minecraft.world.entity.ai.control.LookControl lookControl = new net.minecraft.world.entity.ai.control.LookControl(this);
    private final net.minecraft.world.entity.ai.navigation.PathNavigation navigation = new net.minecraft.world.entity.ai.navigation.PathNavigation(this);

    public void setNoAi(boolean noAi) { this.noAi = noAi; }
    public boolean isNoAi() { return noAi; }
    public void setPersistenceRequired() { }
    public void setDropChance(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }
    public net.minecraft.world.entity.ai.control.LookControl getLookControl() { return lookControl; }
    public net.minecraft.world.entity.ai.navigation.PathNavigation getNavigation() { return navigation; }
    @Override public net.minecraft.sounds.SoundSource getSoundSource() { return net.minecraft.sounds.SoundSource.HOSTILE; }

    /** Turns body and head to face the entity. */
    public void lookAt(Entity entity) {
        Vec3 to = entity.position().subtract(position());
        float yaw = (float) Math.toDegrees(Math.atan2(-to.x, to.z));
        setYRot(yaw);
        setYHeadRot(yaw);
        yBodyRot = yaw;
    }

    /** Walks straight at its movement speed toward the entity, keeping its vertical motion. */
    protected void walkTo(Entity entity) {
        Vec3 to = entity.position().subtract(position()).multiply(1, 0, 1);
        if (to.lengthSqr() < 1.0E-4) return;
        Vec3 step = to.normalize().scale(getAttributeValue(Attributes.MOVEMENT_SPEED));
        setDeltaMovement(step.x, getDeltaMovement().y, step.z);
    }

    public boolean removeWhenFarAway(double distance) { return true; }
    protected SoundEvent getAmbientSound() { return null; }
    public int getAmbientSoundInterval() { return 80; }

    /** The mob's own server-side decisions, once per tick while alive. */
    protected void customServerAiStep(net.minecraft.server.level.ServerLevel level) {}

    /** Swing and item use tick (effects tick in baseTick), then (server, alive, with AI) the mob decides and turns its head,
     *  then it moves. */
    @Override public void aiStep() {
        updateSwingTime();
        updatingUsingItem();
        if (level() instanceof net.minecraft.server.level.ServerLevel server && isAlive() && !isNoAi()) {
            customServerAiStep(server);
            lookControl.tick();
        }
        super.aiStep();
    }
}

// Stand-in for Minecraft's Mob (plain stand-in host, see README): a living entity with a target.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private LivingEntity target;

    protected Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder createMobAttributes() {
        return createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16);
    }

    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }

    // The AI step and the controls the Steve boss calls (issue 3).
    protected int xpReward;
    private boolean persistenceRequired;
    private final java.util.Map<EquipmentSlot, Float> dropChances = new java.util.EnumMap<>(EquipmentSlot.class);
    private final net.minecraft.world.entity.ai.control.LookControl lookControl = new net.minecraft.world.entity.ai.control.LookControl(this);
    private final net.minecraft.world.entity.ai.navigation.PathNavigation navigation = new net.minecraft.world.entity.ai.navigation.PathNavigation(this);

    public void setPersistenceRequired() { persistenceRequired = true; }
    public boolean isPersistenceRequired() { return persistenceRequired; }
    public void setDropChance(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }
    public net.minecraft.world.entity.ai.control.LookControl getLookControl() { return lookControl; }
    public net.minecraft.world.entity.ai.navigation.PathNavigation getNavigation() { return navigation; }

    /** The mob's own server-side decisions, once per tick while alive. */
    protected void customServerAiStep(net.minecraft.server.level.ServerLevel level) {}

    /** Swing, item use and effects tick, then (server, alive) the mob decides, walks its path and turns its head. */
    @Override protected void aiStep() {
        updateSwingTime();
        updatingUsingItem();
        tickEffects();
        if (level() instanceof net.minecraft.server.level.ServerLevel server && isAlive()) {
            customServerAiStep(server);
            navigation.tick();
            lookControl.tick();
        }
    }
}

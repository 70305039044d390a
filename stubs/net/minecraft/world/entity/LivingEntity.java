// Stand-in for Minecraft's LivingEntity (plain stand-in host, see README): health and attributes, damage reduced by
// armour, death, equipment, and a plain walk-and-fall physics step.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import host.Host;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    public int hurtTime, deathTime, invulnerableTime;
    protected boolean dead;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        attributes = DefaultAttributes.getSupplier(type).instances();
        health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED);
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.get(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute);
        return instance == null ? attribute.value().defaultValue() : instance.getValue();
    }
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.clamp(health, 0, getMaxHealth()); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public boolean isDeadOrDying() { return health <= 0; }
    @Override public boolean isAlive() { return !isRemoved() && health > 0; }
    @Override public boolean isPickable() { return !isRemoved(); }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }
    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }
    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }

    /** Damage past the recent hit only, then armour: damage * (1 - clamp(armor - damage / (2 + toughness / 4), armor / 5, 20) / 25). */
    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isDeadOrDying() || isRemoved() || amount <= 0) return false;
        if (invulnerableTime > 10) return false;
        var incoming = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent(this, source, amount));
        if (incoming.isCanceled() || incoming.getAmount() <= 0) return false;
        amount = incoming.getAmount();
        float armor = (float) getAttributeValue(Attributes.ARMOR), toughness = (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS);
        float reduced = armor <= 0 ? amount
                : amount * (1 - Math.clamp(armor - amount / (2 + toughness / 4), armor * 0.2F, 20F) / 25);
        setHealth(health - reduced);
        invulnerableTime = 20;
        hurtTime = 10;
        Host.print(String.format(java.util.Locale.ROOT, "hurt %s -%.1f (%s) health %.1f/%.1f", this, reduced, source, health, getMaxHealth()));
        if (isDeadOrDying()) die(source);
        return true;
    }

    public void die(DamageSource source) {
        if (dead) return;
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
        Host.print("death " + this + " (" + source + ")");
    }

    @Override public void tick() {
        updateWalkAnimation();
        super.tick();
        if (level().isClientSide()) return;
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0) invulnerableTime--;
        if (isDeadOrDying()) tickDeath();
        aiStep();
        travel();
    }

    protected void aiStep() {}

    /** Gravity 0.08 a tick, air drag 0.98 vertically, friction 0.546 on the ground and 0.91 in the air. */
    protected void travel() {
        Vec3 motion = getDeltaMovement();
        if (!isNoGravity()) motion = motion.add(0, -0.08, 0);
        setDeltaMovement(motion);
        move(MoverType.SELF, motion);
        double friction = onGround() ? 0.546 : 0.91;
        Vec3 after = getDeltaMovement();
        setDeltaMovement(after.x * friction, after.y * 0.98, after.z * friction);
    }

    @Override protected void addAdditionalSaveData(ValueOutput output) { output.putFloat("Health", health); }
    @Override protected void readAdditionalSaveData(ValueInput input) { health = input.getFloatOr("Health", getMaxHealth()); }

    public float yHeadRot, yHeadRotO, yBodyRot, yBodyRotO;

    /** One tick of lying dead; removed after 20. */
    protected void tickDeath() {
        if (++deathTime >= 20) remove(RemovalReason.KILLED);
    }

    public void setYHeadRot(float rot) { yHeadRot = rot; }
    public float getYHeadRot() { return yHeadRot; }
    public double getAttributeBaseValue(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute);
        return instance == null ? attribute.value().defaultValue() : instance.getBaseValue();
    }
    public void heal(float amount) { if (getHealth() > 0) setHealth(getHealth() + amount); }
    public boolean removeAllEffects() { return false; }
    @Override public void kill(ServerLevel level) { hurtServer(level, damageSources().genericKill(), Float.MAX_VALUE); }

    /** Knocked away from (x, z) by strength, less its knockback resistance. */
    public void knockback(double strength, double x, double z) {
        strength *= 1 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0) return;
        Vec3 old = getDeltaMovement(), push = new Vec3(x, 0, z).normalize().scale(strength);
        setDeltaMovement(old.x / 2 - push.x, onGround() ? Math.min(0.4, old.y / 2 + strength) : old.y, old.z / 2 - push.z);
    }

    /** The item being used (drawn, eaten, raised as a shield); the host has no item use, so none. */
    public ItemStack getUseItem() { return ItemStack.EMPTY; }
    public boolean isBlocking() { return false; }
    public void stopUsingItem() {}
    public ItemStack getWeaponItem() { return getMainHandItem(); }

    protected void doPush(Entity entity) {}

    @Override public void baseTick() {
        super.baseTick();
        yHeadRotO = yHeadRot;
        yBodyRotO = yBodyRot;
    }

    /** The limb swing, eased toward four times the horizontal distance moved each tick (at most 1). */
    public final WalkAnimationState walkAnimation = new WalkAnimationState();

    protected void updateWalkAnimation() {
        walkAnimation.update(Math.min((float) Math.hypot(getX() - xo, getZ() - zo) * 4.0F, 1.0F), 0.4F);
    }

    /** The twin also shows the server's hurt flash and death time (the game sends them to clients). */
    @Override public void syncFrom(Entity server) {
        super.syncFrom(server);
        if (server instanceof LivingEntity living) {
            hurtTime = living.hurtTime;
            deathTime = living.deathTime;
        }
    }
}

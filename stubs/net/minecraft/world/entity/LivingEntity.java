// Stand-in for Minecraft's LivingEntity (plain stand-in host, see README): health and attributes, damage reduced by
// armour, death, equipment, and a plain walk-and-fall physics step.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import host.Host;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);
    public int hurtTime, deathTime, invulnerableTime;
    protected boolean dead;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        attributes = DefaultAttributes.getSupplier(type).instances();
        setHealth(getMaxHealth());
    }

    /** Its health is synched data. */
    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) { builder.define(DATA_HEALTH_ID, 1.0F); }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED);
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.get(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute);
        return instance == null ? attribute.value().defaultValue() : instance.getValue();
    }
    public float getHealth() { return entityData.get(DATA_HEALTH_ID); }
    public void setHealth(float health) { entityData.set(DATA_HEALTH_ID, Math.clamp(health, 0, getMaxHealth())); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public boolean isDeadOrDying() { return getHealth() <= 0; }
    @Override public boolean isAlive() { return !isRemoved() && getHealth() > 0; }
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

    private float lastHurt;

    /** A hit from in front of a raised shield is blocked; otherwise damage past the recent hit only (while invulnerableTime
     *  is over 10 a hit deals what exceeds the last hit's amount, and one no stronger is dropped), then armour (worn pieces
     *  add theirs): damage * (1 - clamp(armor - damage / (2 + toughness / 4), armor / 5, 20) / 25), then 4% off per
     *  Protection level worn (at most 20). */
    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isDeadOrDying() || isRemoved() || amount <= 0) return false;
        if (blocksHit(level, source)) return false;
        var incoming = NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent(this, source, amount));
        if (incoming.isCanceled() || incoming.getAmount() <= 0) return false;
        amount = incoming.getAmount();
        boolean recent = invulnerableTime > 10;
        if (recent && amount <= lastHurt) return false;
        if (source.getEntity() instanceof LivingEntity attacker) {
            lastHurtByMob = attacker;
            lastHurtByMobTimestamp = tickCount;
        }
        float dealt = recent ? amount - lastHurt : amount;
        lastHurt = amount;
        if (!recent) {
            invulnerableTime = 20;
            hurtTime = 10;
        }
        actuallyHurt(level, source, dealt);
        if (isDeadOrDying()) die(source);
        return true;
    }

    /** Applies armour (worn pieces add theirs) and Protection to the damage and takes it from health. */
    protected void actuallyHurt(ServerLevel level, DamageSource source, float amount) {
        float armor = (float) getAttributeValue(Attributes.ARMOR) + equipmentArmor(false);
        float toughness = (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS) + equipmentArmor(true);
        float reduced = armor <= 0 ? amount
                : amount * (1 - Math.clamp(armor - amount / (2 + toughness / 4), armor * 0.2F, 20F) / 25);
        reduced *= 1 - Math.min(20, protectionLevels()) / 25F;
        setHealth(getHealth() - reduced);
        Host.print(String.format(java.util.Locale.ROOT, "hurt %s -%.1f (%s) health %.1f/%.1f", this, reduced, source, getHealth(), getMaxHealth()));
        SoundEvent sound = getHurtSound(source);
        if (sound != null && !isSilent()) level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), getSoundVolume(), getVoicePitch());
    }

    public void die(DamageSource source) {
        if (dead || NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
        Host.print("death " + this + " (" + source + ")");
    }

    /** On a client it only steps toward the server's position (with an interpolation handler). */
    @Override public void tick() {
        updateWalkAnimation();
        super.tick();
        if (level().isClientSide()) {
            if (getInterpolation() != null) getInterpolation().interpolate();
            return;
        }
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0) invulnerableTime--;
        if (isDeadOrDying()) tickDeath();
        aiStep();
    }

    /** Where the entity moves: an override that skips it neither moves nor falls. */
    public void aiStep() { travel(); }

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

    @Override protected void addAdditionalSaveData(ValueOutput output) {
        output.putFloat("Health", getHealth());
        saveEquipmentAndAttributes(output.tag());
    }
    @Override protected void readAdditionalSaveData(ValueInput input) {
        loadEquipmentAndAttributes(input);
        setHealth(input.getFloatOr("Health", getMaxHealth()));
    }

    public float yHeadRot, yHeadRotO, yBodyRot, yBodyRotO;

    /** One tick of lying dead; removed after 20. */
    protected void tickDeath() {
        if (++deathTime >= 20) remove(RemovalReason.KILLED);
    }

    public void setYHeadRot(float rot) { yHeadRot = rot; }
    public void setYBodyRot(float rot) { yBodyRot = rot; }
    public double getAttributeBaseValue(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute);
        return instance == null ? attribute.value().defaultValue() : instance.getBaseValue();
    }
    public void heal(float amount) { if (getHealth() > 0) setHealth(getHealth() + amount); }
    public boolean removeAllEffects() {
        boolean any = !effects.isEmpty();
        effects.clear();
        return any;
    }
    @Override public void kill(ServerLevel level) { hurtServer(level, damageSources().genericKill(), Float.MAX_VALUE); }

    /** Knocked away from (x, z) by strength, less its knockback resistance. */
    public void knockback(double strength, double x, double z) {
        strength *= 1 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0) return;
        hurtMarked = true;
        Vec3 old = getDeltaMovement(), push = new Vec3(x, 0, z).normalize().scale(strength);
        setDeltaMovement(old.x / 2 - push.x, onGround() ? Math.min(0.4, old.y / 2 + strength) : old.y, old.z / 2 - push.z);
    }

    public ItemStack getWeaponItem() { return getMainHandItem(); }

    protected void doPush(Entity entity) {}

    @Override public void baseTick() {
        super.baseTick();
        yHeadRotO = yHeadRot;
        yBodyRotO = yBodyRot;
        tickEffects();
    }

    protected SoundEvent getHurtSound(DamageSource source) { return null; }
    protected SoundEvent getDeathSound() { return null; }
    protected float getSoundVolume() { return 1.0F; }
    public float getVoicePitch() { return 1.0F; }
    public boolean isSleeping() { return false; }
    @Override public boolean isPushable() { return isAlive(); }

    // Swings, item use, shields, effects, armour and the rest the Steve boss calls.
    public boolean swinging;
    public int swingTime;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private ItemStack useItem = ItemStack.EMPTY;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private int useItemRemaining, ticksUsingItem;
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new HashMap<>();

    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }
    public void setLastHurtMob(Entity entity) { }
    public boolean onClimbable() { return false; }
    public boolean canAttack(LivingEntity target) { return target.canBeSeenAsEnemy(); }
    public boolean canBeSeenAsEnemy() { return isAlive(); }

    public void swing(InteractionHand hand, boolean updateSelf) {
        swinging = true;
        swingTime = 0;
    }

    /** A swing lasts 6 ticks. */
    protected void updateSwingTime() {
        if (swinging && ++swingTime >= 6) {
            swinging = false;
            swingTime = 0;
        }
    }

    /** Jump velocity 0.42, plus a 0.2 push along the facing when sprinting. */
    public void jumpFromGround() {
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(motion.x, 0.42, motion.z);
        if (isSprinting()) {
            float yaw = getYRot() * net.minecraft.util.Mth.DEG_TO_RAD;
            addDeltaMovement(new Vec3(-Math.sin(yaw) * 0.2, 0, Math.cos(yaw) * 0.2));
        }
    }

    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        return level().clip(new ClipContext(getEyePosition(), other.getEyePosition(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .getType() == HitResult.Type.MISS;
    }

    public boolean isUsingItem() { return !useItem.isEmpty(); }
    public ItemStack getUseItem() { return useItem; }
    public InteractionHand getUsedItemHand() { return usedHand; }
    public int getTicksUsingItem() { return isUsingItem() ? ticksUsingItem : 0; }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || stack == useItem) return;
        useItem = stack;
        usedHand = hand;
        useItemRemaining = stack.getItem().getUseDuration(stack, this);
        ticksUsingItem = 0;
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
        ticksUsingItem = 0;
    }

    /** One tick of item use: stops when the hand no longer holds the item, completes when its duration runs out. */
    protected void updatingUsingItem() {
        if (!isUsingItem()) return;
        if (getItemInHand(usedHand) != useItem) {
            stopUsingItem();
            return;
        }
        ticksUsingItem++;
        if (--useItemRemaining <= 0) completeUsingItem();
    }

    protected void completeUsingItem() {
        if (!isUsingItem()) return;
        ItemStack result = useItem.getItem().finishUsingItem(useItem, level(), this);
        if (result != useItem) setItemInHand(usedHand, result);
        stopUsingItem();
    }

    /** Blocking: using an item that blocks attacks, past its block delay. */
    public boolean isBlocking() {
        BlocksAttacks blocks = useItem.get(DataComponents.BLOCKS_ATTACKS);
        return blocks != null && isUsingItem() && ticksUsingItem >= blocks.blockDelaySeconds() * 20;
    }

    public ItemStack getItemBlockingWith() { return isBlocking() ? useItem : null; }

    /** Seconds a hit with the main-hand item disables a shield for (axes: 5). */
    public float getSecondsToDisableBlocking() { return getMainHandItem().getItem().getDisableBlockingSeconds(); }

    protected void blockUsingItem(ServerLevel level, LivingEntity attacker) {}

    /** A hit from in front (by the direct entity's position) of a blocking entity is blocked: no damage. */
    private boolean blocksHit(ServerLevel level, DamageSource source) {
        Entity direct = source.getDirectEntity();
        if (!isBlocking() || direct == null) return false;
        Vec3 toSource = direct.position().subtract(position());
        if (new Vec3(toSource.x, 0, toSource.z).normalize().dot(Vec3.directionFromRotation(0, getYRot())) <= 0) return false;
        Host.print("blocked " + source + " on " + this);
        playSound(SoundEvents.SHIELD_BLOCK, 1.0F, 1.0F);
        if (direct instanceof net.minecraft.world.entity.projectile.Projectile) direct.discard();
        if (source.getEntity() instanceof LivingEntity attacker && direct == attacker) blockUsingItem(level, attacker);
        return true;
    }

    private float equipmentArmor(boolean toughness) {
        float sum = 0;
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            sum += toughness ? getItemBySlot(slot).getItem().getArmorToughness() : getItemBySlot(slot).getItem().getArmorDefense();
        }
        return sum;
    }

    /** Protection levels on the worn armour (each takes 4% off, at most 20 levels). */
    private int protectionLevels() {
        int sum = 0;
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            sum += getItemBySlot(slot).getEnchantmentLevel(Enchantments.PROTECTION);
        }
        return sum;
    }

    public boolean hasEffect(Holder<MobEffect> effect) { return effects.containsKey(effect); }

    /** Instant health heals 4 << amplifier at once; other effects are added (or replace theirs) and last their duration. */
    public boolean addEffect(MobEffectInstance effect) {
        Host.print("effect " + this + " " + effect);
        if (effect.getEffect() == MobEffects.INSTANT_HEALTH) heal(4 << effect.getAmplifier());
        else if (!effect.getEffect().value().instant()) effects.put(effect.getEffect(), effect);
        return true;
    }

    /** Counts each effect down a tick; those run out are removed. */
    protected void tickEffects() { effects.values().removeIf(effect -> !effect.tick()); }

    private void saveEquipmentAndAttributes(CompoundTag tag) {
        ListTag items = new ListTag();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = equipment.getOrDefault(slot, ItemStack.EMPTY);
            if (stack.isEmpty()) continue;
            CompoundTag item = stack.save();
            item.putString("Slot", slot.name());
            items.add(item);
        }
        tag.put("Equipment", items);
        CompoundTag bases = new CompoundTag();
        attributes.forEach((attribute, instance) -> bases.putDouble(attribute.value().name(), instance.getBaseValue()));
        tag.put("Attributes", bases);
    }

    private void loadEquipmentAndAttributes(ValueInput input) {
        for (Tag value : input.tag().getListOrEmpty("Equipment")) {
            CompoundTag item = (CompoundTag) value;
            equipment.put(EquipmentSlot.valueOf(item.getStringOr("Slot", "MAINHAND")), ItemStack.load(item));
        }
        CompoundTag bases = input.tag().getCompoundOrEmpty("Attributes");
        attributes.forEach((attribute, instance) -> bases.getDouble(attribute.value().name()).ifPresent(instance::setBaseValue));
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
            // What the client is told of: rotations, held and worn items (copies), the item in use and the swing.
            yBodyRot = living.yBodyRot;
            yHeadRot = living.yHeadRot;
            equipment.clear();
            living.equipment.forEach((slot, stack) -> equipment.put(slot, stack.copy()));
            usedHand = living.usedHand;
            useItem = living.isUsingItem() ? getItemInHand(usedHand) : ItemStack.EMPTY;
            ticksUsingItem = living.ticksUsingItem;
            // The twin ticks after the server, so it is one tick behind: it never finishes a use before the server does.
            useItemRemaining = living.useItemRemaining + 1;
            swinging = living.swinging;
            swingTime = living.swingTime;
        }
    }

    /** The stand-in's humanoids are right-handed. */
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    /** How far the swing (6 ticks) has come at the partial tick, 0 to 1; 0 when not swinging. */
    public float getAttackAnim(float partialTick) {
        return swinging ? Math.min(1, (swingTime + partialTick) / 6) : 0;
    }
}

// Stand-in for Minecraft's Player (plain stand-in host, see README): a living entity whose hands are its inventory.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();
    private final String name;

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1).add(Attributes.MOVEMENT_SPEED, 0.1);
    }

    public Inventory getInventory() { return inventory; }
    public String getScoreboardName() { return name; }
    public abstract boolean isCreative();

    @Override public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelectedItem();
            case OFFHAND -> inventory.offhand;
            default -> super.getItemBySlot(slot);
        };
    }

    @Override public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.setSelectedItem(stack);
            case OFFHAND -> inventory.offhand = stack;
            default -> super.setItemSlot(slot, stack);
        }
    }

    @Override public String toString() { return "#" + getId() + " player " + name + " " + position(); }

    private final net.minecraft.world.item.ItemCooldowns cooldowns = new net.minecraft.world.item.ItemCooldowns();
    private final java.util.Map<net.minecraft.stats.Stat<?>, Integer> stats = new java.util.HashMap<>();

    public net.minecraft.world.item.ItemCooldowns getCooldowns() { return cooldowns; }
    public void awardStat(net.minecraft.stats.Stat<?> stat) { stats.merge(stat, 1, Integer::sum); }

    /** The base value plus the flat modifiers of the main-hand item (a weapon's damage and speed). */
    @Override public double getAttributeValue(net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attribute) {
        double value = super.getAttributeValue(attribute);
        if (inventory == null) return value;
        var modifiers = getMainHandItem().get(net.minecraft.core.component.DataComponents.ATTRIBUTE_MODIFIERS);
        if (modifiers != null) for (var entry : modifiers.modifiers()) {
            // Every modifier's amount is added flat whatever its operation, whereas Minecraft
            // applies the multiplying operations as multipliers.
            if (entry.attribute() == attribute && entry.slot().test(EquipmentSlot.MAINHAND)) value += entry.modifier().amount();
        }
        return attribute.value().sanitizeValue(value);
    }

    /** Creative players take only damage that bypasses invulnerability. */
    @Override public boolean hurtServer(net.minecraft.server.level.ServerLevel level, net.minecraft.world.damagesource.DamageSource source, float amount) {
        // Creative mode is tested here, where Minecraft's Player reads the invulnerable ability
        // flag. Setting abilities.invulnerable alone therefore gives no protection in this stub,
        // and damage is not scaled by difficulty either.
        if (isCreative() && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        return super.hurtServer(level, source, amount);
    }

    private final Abilities abilities = new Abilities();

    public Abilities getAbilities() { return abilities; }

    public void sendOverlayMessage(net.minecraft.network.chat.Component message) {}
    /**
     * This also keys on creative mode rather than on the invulnerable flag that Minecraft reads.
     */
    @Override public boolean canBeSeenAsEnemy() { return !isCreative() && !isSpectator() && super.canBeSeenAsEnemy(); }

    /** Swings run out on the server (effects in baseTick; cooldowns count down in ServerPlayer's tick). */
    @Override public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        updateSwingTime();
    }
}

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

    // Cooldowns, overlay messages and ticking the Steve boss relies on (issue 3).
    private final net.minecraft.world.item.ItemCooldowns cooldowns = new net.minecraft.world.item.ItemCooldowns();

    public net.minecraft.world.item.ItemCooldowns getCooldowns() { return cooldowns; }
    public void sendOverlayMessage(net.minecraft.network.chat.Component message) {}
    @Override public boolean canBeSeenAsEnemy() { return !isCreative() && !isSpectator() && super.canBeSeenAsEnemy(); }

    @Override public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        cooldowns.tick();
        updateSwingTime();
        tickEffects();
    }

    /** Creative players take no damage. */
    @Override public boolean hurtServer(net.minecraft.server.level.ServerLevel level, net.minecraft.world.damagesource.DamageSource source, float amount) {
        return !isCreative() && super.hurtServer(level, source, amount);
    }
}

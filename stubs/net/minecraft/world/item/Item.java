// Stand-in for Minecraft's Item (plain stand-in host, see README): an item's use hooks and tooltip, named by its registry id.
package net.minecraft.world.item;

import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class Item {
    private final Properties properties;

    public Item(Properties properties) { this.properties = properties; }

    public InteractionResult use(Level level, Player player, InteractionHand hand) { return InteractionResult.PASS; }
    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) { return InteractionResult.PASS; }
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {}
    public boolean isFoil(ItemStack stack) { return false; }

    public ItemStack getDefaultInstance() { return new ItemStack(this); }
    public String getDescriptionId() {
        Identifier id = BuiltInRegistries.ITEM.getKey(this);
        return "item." + id.getNamespace() + "." + id.getPath();
    }
    public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId()); }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }

    // Item use, armour and components.
    public int getUseDuration(ItemStack stack, net.minecraft.world.entity.LivingEntity entity) { return properties.useDuration; }
    public int getArmorDefense() { return properties.armorDefense; }
    public float getArmorToughness() { return properties.armorToughness; }
    public float getDisableBlockingSeconds() { return properties.disableBlockingSeconds; }

    /** A consumable is used up by one (and printed as eaten); other items are returned unchanged. */
    public ItemStack finishUsingItem(ItemStack stack, Level level, net.minecraft.world.entity.LivingEntity entity) {
        if (!properties.consumable) return stack;
        if (!level.isClientSide()) host.Host.print("eat " + this + " by " + entity);
        stack.shrink(1);
        return stack;
    }

    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {};
    }

    public static class Properties {
        public Properties stacksTo(int size) {
            return this;
        }

        // Rarity, components, use, armour and shield-disabling of the items the Steve boss names.
        final java.util.Map<net.minecraft.core.component.DataComponentType<?>, Object> components = new java.util.HashMap<>();
        private int useDuration;
        private boolean consumable;
        private int armorDefense;
        private float armorToughness, disableBlockingSeconds;

        public Properties rarity(Rarity rarity) {
            return this;
        }

        public <T> Properties component(net.minecraft.core.component.DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }
        public Properties durability(int maxDamage) {
            component(net.minecraft.core.component.DataComponents.DAMAGE, 0);
            return component(net.minecraft.core.component.DataComponents.MAX_DAMAGE, maxDamage);
        }
        public Properties attributes(net.minecraft.world.item.component.ItemAttributeModifiers modifiers) {
            return component(net.minecraft.core.component.DataComponents.ATTRIBUTE_MODIFIERS, modifiers);
        }

        /** Held in use for the ticks given; a consumable is eaten (one is used up) when they run out. */
        public Properties useDuration(int ticks, boolean consumable) {
            useDuration = ticks;
            this.consumable = consumable;
            return this;
        }

        public Properties armor(int defense, float toughness) {
            armorDefense = defense;
            armorToughness = toughness;
            return this;
        }

        public Properties disablesBlocking(float seconds) {
            disableBlockingSeconds = seconds;
            return this;
        }
    }

    public static final Identifier BASE_ATTACK_DAMAGE_ID = Identifier.withDefaultNamespace("base_attack_damage");
    public static final Identifier BASE_ATTACK_SPEED_ID = Identifier.withDefaultNamespace("base_attack_speed");

    /** The components every new stack of this item starts with. */
    public java.util.Map<net.minecraft.core.component.DataComponentType<?>, Object> defaultComponents() { return properties.components; }
    public void postHurtEnemy(ItemStack stack, net.minecraft.world.entity.LivingEntity target, net.minecraft.world.entity.LivingEntity attacker) {}
    /** A shield (it blocks attacks) is raised, a consumable eaten, any other item held in use (the bow, the crossbow) drawn. */
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        if (stack.has(net.minecraft.core.component.DataComponents.BLOCKS_ATTACKS)) return ItemUseAnimation.BLOCK;
        if (properties.consumable) return ItemUseAnimation.EAT;
        return properties.useDuration > 0 ? ItemUseAnimation.BOW : ItemUseAnimation.NONE;
    }
}

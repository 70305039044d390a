// Stand-in for Minecraft's ItemStack (plain stand-in host, see README): an item, a count and its components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item) { this(item, 1); }
    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
        if (item != null) components.putAll(item.defaultComponents());
    }

    public boolean isEmpty() { return item == null || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public boolean is(Item other) { return getItem() == other; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void shrink(int amount) { count -= amount; }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) { return (T) components.get(type); }
    public <T> T getOrDefault(DataComponentType<T> type, T fallback) {
        T value = get(type);
        return value == null ? fallback : value;
    }
    public <T> void set(DataComponentType<T> type, T value) {
        if (value == null) components.remove(type);
        else components.put(type, value);
    }

    public Component getHoverName() { return getItem().getName(this); }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    @Override public String toString() { return getCount() + " " + getItem(); }

    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }

    /** Wears a damageable stack by amount; at its max damage it breaks (is used up). Creative players don't wear items. */
    public void hurtAndBreak(int amount, net.minecraft.world.entity.LivingEntity owner, net.minecraft.world.entity.EquipmentSlot slot) {
        // Unlike Minecraft, this stub ignores the Unbreaking enchantment and the unbreakable
        // component, so each call adds the full amount of wear. When the stack breaks, it prints a
        // line where Minecraft plays the break sound and particles.
        Integer max = get(DataComponents.MAX_DAMAGE);
        if (max == null || isEmpty() || owner instanceof net.minecraft.world.entity.player.Player player && player.isCreative()) return;
        int damage = getOrDefault(DataComponents.DAMAGE, 0) + amount;
        set(DataComponents.DAMAGE, damage);
        if (damage >= max) {
            host.Host.print("broke " + this + " of " + owner);
            shrink(1);
        }
    }
    public void hurtAndBreak(int amount, net.minecraft.world.entity.LivingEntity owner, net.minecraft.world.InteractionHand hand) {
        hurtAndBreak(amount, owner, hand == net.minecraft.world.InteractionHand.MAIN_HAND
                ? net.minecraft.world.entity.EquipmentSlot.MAINHAND : net.minecraft.world.entity.EquipmentSlot.OFFHAND);
    }

    // Enchantments and saving, as the Steve boss's gear and the world's inventory need.
    public void enchant(net.minecraft.core.Holder<net.minecraft.world.item.enchantment.Enchantment> enchantment, int level) {
        Map<net.minecraft.core.Holder<net.minecraft.world.item.enchantment.Enchantment>, Integer> levels =
                new java.util.LinkedHashMap<>(getOrDefault(DataComponents.ENCHANTMENTS, Map.of()));
        levels.put(enchantment, level);
        set(DataComponents.ENCHANTMENTS, levels);
    }

    public int getEnchantmentLevel(net.minecraft.resources.ResourceKey<net.minecraft.world.item.enchantment.Enchantment> key) {
        for (var entry : getOrDefault(DataComponents.ENCHANTMENTS, Map.of()).entrySet()) {
            if (entry.getKey() instanceof net.minecraft.core.Holder.Reference<?> ref && ref.key().equals(key)) return entry.getValue();
        }
        return 0;
    }

    /** {id, count, custom_data, Enchantments: {name: level}} */
    public net.minecraft.nbt.CompoundTag save() {
        // The tag layout is this stub's own. Minecraft keeps custom data and enchantments inside a
        // components compound keyed by component id, and its codec refuses to encode an empty
        // stack, which here is written with count 0.
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        tag.putString("id", getItem().toString());
        tag.putInt("count", getCount());
        net.minecraft.world.item.component.CustomData data = get(DataComponents.CUSTOM_DATA);
        if (data != null) tag.put("custom_data", data.copyTag());
        var enchantments = get(DataComponents.ENCHANTMENTS);
        if (enchantments != null) {
            net.minecraft.nbt.CompoundTag levels = new net.minecraft.nbt.CompoundTag();
            enchantments.forEach((holder, level) -> levels.putInt(((net.minecraft.core.Holder.Reference<?>) holder).key().identifier().toString(), level));
            tag.put("Enchantments", levels);
        }
        return tag;
    }

    public static ItemStack load(net.minecraft.nbt.CompoundTag tag) {
        Item item = net.minecraft.core.registries.BuiltInRegistries.ITEM.getValue(net.minecraft.resources.Identifier.parse(tag.getStringOr("id", "minecraft:air")));
        if (item == null) return EMPTY;
        ItemStack stack = new ItemStack(item, tag.getIntOr("count", 1));
        tag.getCompound("custom_data").ifPresent(data -> stack.set(DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.of(data)));
        net.minecraft.nbt.CompoundTag levels = tag.getCompoundOrEmpty("Enchantments");
        var registry = net.minecraft.core.RegistryAccess.SERVER.lookupOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT);
        for (String name : levels.keySet()) {
            registry.get(net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.ENCHANTMENT,
                    net.minecraft.resources.Identifier.parse(name))).ifPresent(holder -> stack.enchant(holder, levels.getIntOr(name, 1)));
        }
        return stack;
    }
    public ItemUseAnimation getUseAnimation() { return getItem().getUseAnimation(this); }
}

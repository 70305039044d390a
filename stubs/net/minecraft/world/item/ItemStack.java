// Stand-in for Minecraft's ItemStack (plain stand-in host, see README): an item, a count and its components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.ItemEnchantments;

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
    public void setCount(int count) { this.count = count; }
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

    // Enchantments and saving, as the Steve boss's gear needs (issue 3).
    public void enchant(net.minecraft.core.Holder<net.minecraft.world.item.enchantment.Enchantment> enchantment, int level) {
        ItemEnchantments current = getOrDefault(DataComponents.ENCHANTMENTS, new ItemEnchantments(java.util.Map.of()));
        set(DataComponents.ENCHANTMENTS, current.with(enchantment, level));
    }

    public int getEnchantmentLevel(net.minecraft.resources.ResourceKey<net.minecraft.world.item.enchantment.Enchantment> key) {
        ItemEnchantments enchantments = get(DataComponents.ENCHANTMENTS);
        if (enchantments == null) return 0;
        for (var entry : enchantments.levels().entrySet()) {
            if (entry.getKey() instanceof net.minecraft.core.Holder.Reference<?> ref && ref.key().equals(key)) return entry.getValue();
        }
        return 0;
    }

    /** {id, count, Enchantments: {name: level}} */
    public net.minecraft.nbt.CompoundTag save() {
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        tag.putString("id", getItem().toString());
        tag.putInt("count", getCount());
        ItemEnchantments enchantments = get(DataComponents.ENCHANTMENTS);
        if (enchantments != null) {
            net.minecraft.nbt.CompoundTag levels = new net.minecraft.nbt.CompoundTag();
            enchantments.levels().forEach((holder, level) -> levels.putInt(((net.minecraft.core.Holder.Reference<?>) holder).key().identifier().toString(), level));
            tag.put("Enchantments", levels);
        }
        return tag;
    }

    public static ItemStack load(net.minecraft.nbt.CompoundTag tag) {
        Item item = net.minecraft.core.registries.BuiltInRegistries.ITEM.getValue(net.minecraft.resources.Identifier.parse(tag.getStringOr("id", "minecraft:air")));
        if (item == null) return EMPTY;
        ItemStack stack = new ItemStack(item, tag.getIntOr("count", 1));
        net.minecraft.nbt.CompoundTag levels = tag.getCompoundOrEmpty("Enchantments");
        var registry = net.minecraft.core.RegistryAccess.HOST.lookupOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT);
        for (String name : levels.keySet()) {
            registry.get(net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.ENCHANTMENT,
                    net.minecraft.resources.Identifier.parse(name))).ifPresent(holder -> stack.enchant(holder, levels.getIntOr(name, 1)));
        }
        return stack;
    }
}

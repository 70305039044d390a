// Stand-in for Minecraft's ItemStack (plain stand-in host, see README): an item, a count and its components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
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

    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }

    /** Wears a damageable stack by amount; at its max damage it breaks (is used up). Creative players don't wear items. */
    public void hurtAndBreak(int amount, net.minecraft.world.entity.LivingEntity owner, net.minecraft.world.entity.EquipmentSlot slot) {
        Integer max = get(net.minecraft.core.component.DataComponents.MAX_DAMAGE);
        if (max == null || isEmpty() || owner instanceof net.minecraft.world.entity.player.Player player && player.isCreative()) return;
        int damage = getOrDefault(net.minecraft.core.component.DataComponents.DAMAGE, 0) + amount;
        set(net.minecraft.core.component.DataComponents.DAMAGE, damage);
        if (damage >= max) {
            host.Host.print("broke " + this + " of " + owner);
            shrink(1);
        }
    }
    public void hurtAndBreak(int amount, net.minecraft.world.entity.LivingEntity owner, net.minecraft.world.InteractionHand hand) {
        hurtAndBreak(amount, owner, hand == net.minecraft.world.InteractionHand.MAIN_HAND
                ? net.minecraft.world.entity.EquipmentSlot.MAINHAND : net.minecraft.world.entity.EquipmentSlot.OFFHAND);
    }
}

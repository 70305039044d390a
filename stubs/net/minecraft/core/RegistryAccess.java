// Stand-in for Minecraft's RegistryAccess (plain stand-in host, see README): the data-driven registries (damage types
// read from the mod's data, the vanilla enchantments).
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

public class RegistryAccess {
    public static final RegistryAccess SERVER = new RegistryAccess();
    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

    private RegistryAccess() {
        Registry<Enchantment> enchantments = registry(Registries.ENCHANTMENT);
        Registry.register(enchantments, Enchantments.FIRE_ASPECT.identifier(),
                new Enchantment(net.minecraft.network.chat.Component.translatable("enchantment.minecraft.fire_aspect"), 2));
        registry(Registries.DAMAGE_TYPE);
    }

    @SuppressWarnings("unchecked")
    private <T> Registry<T> registry(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) registries.computeIfAbsent(key, k -> new Registry<>(key));
    }

    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        @SuppressWarnings("unchecked") Registry<T> registry = (Registry<T>) registries.get(key);
        if (registry == null) throw new IllegalStateException("Missing registry: " + key.identifier());
        return registry;
    }

    public void registerDamageType(Identifier id, DamageType type) { Registry.register(registry(Registries.DAMAGE_TYPE), id, type); }
}

// Stand-in for Minecraft's RegistryAccess (plain stand-in host, see README): the data-driven registries (damage types
// read from the mod's data, the vanilla enchantments), and the built-in ones by their key.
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
        // Only four vanilla enchantments are registered here, each with a fixed max level; the
        // game's enchantment registry holds every vanilla enchantment, loaded from its built-in
        // data.
        Registry<Enchantment> enchantments = registry(Registries.ENCHANTMENT);
        enchantment(enchantments, Enchantments.FIRE_ASPECT, 2);
        enchantment(enchantments, Enchantments.PROTECTION, 4);
        enchantment(enchantments, Enchantments.POWER, 5);
        enchantment(enchantments, Enchantments.UNBREAKING, 3);
        registry(Registries.DAMAGE_TYPE);
    }

    private static void enchantment(Registry<Enchantment> registry, ResourceKey<Enchantment> key, int maxLevel) {
        Registry.register(registry, key.identifier(), new Enchantment(net.minecraft.network.chat.Component.translatable(
                "enchantment." + key.identifier().getNamespace() + "." + key.identifier().getPath()), maxLevel));
    }

    @SuppressWarnings("unchecked")
    private <T> Registry<T> registry(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) registries.computeIfAbsent(key, k -> new Registry<>(key));
    }

    /** A data-driven registry, else the built-in one of that key. */
    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<?> registry = registries.get(key);
        if (registry == null) for (Registry<?> builtIn : net.minecraft.core.registries.BuiltInRegistries.ALL) if (builtIn.key().equals(key)) registry = builtIn;
        if (registry == null) throw new IllegalStateException("Missing registry: " + key.identifier());
        @SuppressWarnings("unchecked") Registry<T> typed = (Registry<T>) registry;
        return typed;
    }

    public void registerDamageType(Identifier id, DamageType type) { Registry.register(registry(Registries.DAMAGE_TYPE), id, type); }
}

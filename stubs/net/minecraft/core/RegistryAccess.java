// Stand-in for Minecraft's RegistryAccess (plain stand-in host, see README): finds a registry by its key, the built-in
// ones and the data-driven enchantments.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

public final class RegistryAccess {
    public static final RegistryAccess HOST = new RegistryAccess();
    private final Registry<Enchantment> enchantments = new Registry<>(Registries.ENCHANTMENT);

    private RegistryAccess() {
        for (ResourceKey<Enchantment> key : Enchantments.ALL) Registry.register(enchantments, key.identifier(), new Enchantment(key.identifier().getPath()));
    }

    @SuppressWarnings("unchecked")
    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        if (key.equals(Registries.ENCHANTMENT)) return (Registry<T>) enchantments;
        for (Registry<?> registry : BuiltInRegistries.ALL) if (registry.key().equals(key)) return (Registry<T>) registry;
        throw new IllegalStateException("Missing registry " + key);
    }
}

// Stand-in for Minecraft's Enchantments (plain stand-in host, see README): the keys of the enchantments the code names.
package net.minecraft.world.item.enchantment;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Enchantments {
    public static final ResourceKey<Enchantment> PROTECTION = key("protection");
    public static final ResourceKey<Enchantment> POWER = key("power");
    public static final ResourceKey<Enchantment> UNBREAKING = key("unbreaking");
    public static final List<ResourceKey<Enchantment>> ALL = List.of(PROTECTION, POWER, UNBREAKING);
    private Enchantments() {}

    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace(name));
    }
}

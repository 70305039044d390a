// Stand-in for Minecraft's Enchantments (plain stand-in host, see README): the enchantment keys the code names.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Enchantments {
    public static final ResourceKey<Enchantment> FIRE_ASPECT = ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace("fire_aspect"));
    public static final ResourceKey<Enchantment> PROTECTION = ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace("protection"));
    public static final ResourceKey<Enchantment> POWER = ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace("power"));
    public static final ResourceKey<Enchantment> UNBREAKING = ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace("unbreaking"));
    private Enchantments() {}
}

// Stand-in for Minecraft's FluidTags (plain stand-in host, see README): the fluid tags the code names, with the host's
// fluids in them.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class FluidTags {
    public static final TagKey<net.minecraft.world.level.material.Fluid> WATER = new TagKey<>(Identifier.withDefaultNamespace("water"),
            Set.of(ResourceKey.create(Registries.FLUID, Identifier.withDefaultNamespace("water"))));
    public static final TagKey<net.minecraft.world.level.material.Fluid> LAVA = new TagKey<>(Identifier.withDefaultNamespace("lava"),
            Set.of(ResourceKey.create(Registries.FLUID, Identifier.withDefaultNamespace("lava"))));
    private FluidTags() {}
}

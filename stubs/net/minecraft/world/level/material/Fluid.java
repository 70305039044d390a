// Stand-in for Minecraft's Fluid (plain stand-in host, see README): a fluid kind, in the tags that hold its key.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class Fluid {
    private final ResourceKey<Fluid> key;
    private final FluidState state;

    public Fluid(String name) {
        this.key = ResourceKey.create(Registries.FLUID, Identifier.withDefaultNamespace(name));
        this.state = new FluidState(this);
    }

    public FluidState defaultFluidState() { return state; }
    public boolean is(TagKey<Fluid> tag) { return tag.contains(key); }

    @Override public String toString() { return key.identifier().toString(); }
}

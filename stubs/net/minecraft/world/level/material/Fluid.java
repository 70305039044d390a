// Stand-in for Minecraft's Fluid (plain stand-in host, see README): a fluid kind with its tag (none for empty).
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public class Fluid {
    private final String name;
    private final TagKey<Fluid> tag;
    private final FluidState state;

    public Fluid(String name, TagKey<Fluid> tag) {
        this.name = name;
        this.tag = tag;
        this.state = new FluidState(this);
    }

    public FluidState defaultFluidState() { return state; }
    public boolean is(TagKey<Fluid> other) { return tag != null && tag.equals(other); }

    @Override public String toString() { return "minecraft:" + name; }
}

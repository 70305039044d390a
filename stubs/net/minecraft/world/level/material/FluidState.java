// Stand-in for Minecraft's FluidState (plain stand-in host, see README): the stand-in's levels hold no fluids.
package net.minecraft.world.level.material;

public record FluidState(boolean isEmpty) {
    public static final FluidState EMPTY = new FluidState(true);
}

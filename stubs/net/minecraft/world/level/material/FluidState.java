// Stand-in for Minecraft's FluidState (plain stand-in host, see README): the fluid in a block; the host has none.
package net.minecraft.world.level.material;

public record FluidState(boolean empty) {
    public static final FluidState EMPTY = new FluidState(true);

    public boolean isEmpty() { return empty; }
}

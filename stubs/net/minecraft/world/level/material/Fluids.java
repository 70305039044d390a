// Stand-in for Minecraft's Fluids (plain stand-in host, see README): empty, water and lava.
package net.minecraft.world.level.material;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid("empty");
    public static final Fluid WATER = new Fluid("water");
    public static final Fluid LAVA = new Fluid("lava");
    private Fluids() {}
}

// Stand-in for Minecraft's EnvironmentAttributes (plain stand-in host, see README): the attributes the code reads.
package net.minecraft.world.attribute;

public final class EnvironmentAttributes {
    public static final EnvironmentAttribute<Boolean> WATER_EVAPORATES = new EnvironmentAttribute<>("minecraft:water_evaporates", false);
    private EnvironmentAttributes() {}
}

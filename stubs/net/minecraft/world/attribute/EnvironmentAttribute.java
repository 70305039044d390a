// Stand-in for Minecraft's EnvironmentAttribute (plain stand-in host, see README): a named per-place value with a default.
package net.minecraft.world.attribute;

public record EnvironmentAttribute<T>(String name, T defaultValue) {}

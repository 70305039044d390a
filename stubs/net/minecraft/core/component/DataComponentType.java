// Stand-in for Minecraft's DataComponentType (plain stand-in host, see README): the key of one item stack component.
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {}

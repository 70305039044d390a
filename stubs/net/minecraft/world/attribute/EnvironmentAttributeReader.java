// Stand-in for Minecraft's environment attribute lookup of a level (plain stand-in host, see README): the stand-in's
// dimensions set none, so each attribute has its default everywhere.
package net.minecraft.world.attribute;

import net.minecraft.core.BlockPos;

public class EnvironmentAttributeReader {
    public <T> T getValue(EnvironmentAttribute<T> attribute, BlockPos pos) { return attribute.defaultValue(); }
}

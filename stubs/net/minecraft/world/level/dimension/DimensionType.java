// Stand-in for Minecraft's DimensionType (plain stand-in host, see README): where a dimension's files live in the world
// folder (the overworld at the root, others under dimensions/NAMESPACE/PATH).
package net.minecraft.world.level.dimension;

import java.nio.file.Path;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class DimensionType {
    private DimensionType() {}

    public static Path getStorageFolder(ResourceKey<Level> dimension, Path world) {
        if (dimension.equals(Level.OVERWORLD)) return world;
        return world.resolve("dimensions").resolve(dimension.identifier().getNamespace()).resolve(dimension.identifier().getPath());
    }
}

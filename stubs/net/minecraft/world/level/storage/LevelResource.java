// Stand-in for Minecraft's LevelResource (plain stand-in host, see README): a path within the world folder.
package net.minecraft.world.level.storage;

public record LevelResource(String id) {
    public static final LevelResource ROOT = new LevelResource(".");
}

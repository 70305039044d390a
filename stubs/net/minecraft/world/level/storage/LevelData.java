// Stand-in for Minecraft's LevelData (plain stand-in host, see README): the level's respawn point.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;

public final class LevelData {
    private LevelData() {}

    public record RespawnData(BlockPos pos, float yaw, float pitch) {}
}

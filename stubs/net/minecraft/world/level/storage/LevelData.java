// Stand-in for Minecraft's LevelData (plain stand-in host, see README): a level's spawn point.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;

public interface LevelData {
    record RespawnData(BlockPos pos, float yaw, float pitch) {}
}

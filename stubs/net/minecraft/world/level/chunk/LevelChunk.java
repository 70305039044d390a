// Stand-in for Minecraft's LevelChunk (plain stand-in host, see README): a loaded chunk of a level.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

public record LevelChunk(ChunkPos pos) {}

// Stand-in for Minecraft's LevelChunk (plain stand-in host, see README): a loaded chunk (the stand-in's are all loaded).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public record LevelChunk(Level level, ChunkPos pos) {}

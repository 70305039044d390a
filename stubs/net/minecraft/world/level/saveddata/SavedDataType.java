// Stand-in for Minecraft's SavedDataType (plain stand-in host, see README): a saved data's id, how a fresh one is made
// for a level, and the codec its file is read and written with.
package net.minecraft.world.level.saveddata;

import java.util.function.Function;

import com.mojang.serialization.Codec;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;

public record SavedDataType<T extends SavedData>(Identifier id, Function<ServerLevel, T> constructor,
                                                  Function<ServerLevel, Codec<T>> codec) {}

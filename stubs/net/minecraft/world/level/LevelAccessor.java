// Stand-in for Minecraft's LevelAccessor (plain stand-in host, see README): a level seen from block events.
package net.minecraft.world.level;

public interface LevelAccessor extends BlockGetter {}

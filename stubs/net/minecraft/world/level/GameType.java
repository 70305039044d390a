// Stand-in for Minecraft's GameType (plain stand-in host, see README).
package net.minecraft.world.level;

public enum GameType { SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR }

// Stand-in for Minecraft's FogType (plain stand-in host, see README): what the camera is inside of.
package net.minecraft.world.level.material;

public enum FogType { WATER, NONE }

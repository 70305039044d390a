// Stand-in for Minecraft's Relative (plain stand-in host, see README): which teleport coordinates are relative.
package net.minecraft.world.entity;

public enum Relative {}

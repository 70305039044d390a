// Stand-in for Minecraft's MoverType (plain stand-in host, see README).
package net.minecraft.world.entity;

public enum MoverType { SELF }

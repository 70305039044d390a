// Stand-in for Minecraft's MobCategory (plain stand-in host, see README).
package net.minecraft.world.entity;

public enum MobCategory { MONSTER, MISC }

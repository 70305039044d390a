// Stand-in for Minecraft's Pose (plain stand-in host, see README).
package net.minecraft.world.entity;

public enum Pose { STANDING, CROUCHING, SLEEPING, DYING }

// Stand-in for Minecraft's Pose (plain stand-in host, see README): an entity's stance.
package net.minecraft.world.entity;

public enum Pose { STANDING }

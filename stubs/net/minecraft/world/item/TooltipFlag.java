// Stand-in for Minecraft's TooltipFlag (plain stand-in host, see README).
package net.minecraft.world.item;

public enum TooltipFlag { NORMAL }

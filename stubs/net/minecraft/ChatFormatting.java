// Stand-in for Minecraft's ChatFormatting (plain stand-in host, see README): the styles the mod names.
package net.minecraft;

public enum ChatFormatting { AQUA, GRAY, YELLOW, ITALIC }

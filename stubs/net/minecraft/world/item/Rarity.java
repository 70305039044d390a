// Stand-in for Minecraft's Rarity (plain stand-in host, see README).
package net.minecraft.world.item;

public enum Rarity { EPIC }

// Stand-in for Minecraft's SoundSource (plain stand-in host, see README).
package net.minecraft.sounds;

public enum SoundSource { MASTER, HOSTILE, PLAYERS, NEUTRAL, AMBIENT, BLOCKS }

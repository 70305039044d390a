// Stand-in for Minecraft's SoundSource (plain stand-in host, see README).
package net.minecraft.sounds;

public enum SoundSource { HOSTILE, PLAYERS, NEUTRAL, AMBIENT, BLOCKS }

// Stand-in for Minecraft's Stat (plain stand-in host, see README): one counted statistic.
package net.minecraft.stats;

public record Stat<T>(StatType<T> type, T value) {}

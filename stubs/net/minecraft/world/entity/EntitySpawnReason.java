// Stand-in for Minecraft's EntitySpawnReason (plain stand-in host, see README).
package net.minecraft.world.entity;

public enum EntitySpawnReason { EVENT, COMMAND, LOAD, MOB_SUMMONED, SPAWN_ITEM_USE }

// Stand-in for Minecraft's DamageType (plain stand-in host, see README): a damage kind's message id and exhaustion.
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {}

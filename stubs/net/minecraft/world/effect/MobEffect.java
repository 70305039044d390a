// Stand-in for Minecraft's MobEffect (plain stand-in host, see README): a named status effect; instant ones act once.
package net.minecraft.world.effect;

public record MobEffect(String name, boolean instant) {}

// Stand-in for Minecraft's SimpleParticleType (plain stand-in host, see README).
package net.minecraft.core.particles;

public record SimpleParticleType(String name) implements ParticleOptions {}

// Stand-in for Minecraft's ParticleType (plain stand-in host, see README): a particle kind whose options carry data.
package net.minecraft.core.particles;

public record ParticleType<T extends ParticleOptions>(String name) {}

// Stand-in for Minecraft's ParticleOptions (plain stand-in host, see README): a particle kind; the host prints it when sent.
package net.minecraft.core.particles;

public interface ParticleOptions {
    String name();
}

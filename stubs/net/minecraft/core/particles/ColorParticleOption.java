// Stand-in for Minecraft's ColorParticleOption (plain stand-in host, see README): a particle with an ARGB colour.
package net.minecraft.core.particles;

public record ColorParticleOption(ParticleType<ColorParticleOption> type, int color) implements ParticleOptions {
    public static ColorParticleOption create(ParticleType<ColorParticleOption> type, int color) { return new ColorParticleOption(type, color); }

    @Override public String name() { return type.name(); }
}

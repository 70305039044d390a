// Stand-in for Minecraft's ParticleTypes (plain stand-in host, see README): the vanilla particles the code names.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType END_ROD = new SimpleParticleType("minecraft:end_rod");
    private ParticleTypes() {}
    public static final ParticleType<BlockParticleOption> BLOCK = new ParticleType<>("minecraft:block");
    public static final SimpleParticleType CLOUD = new SimpleParticleType("minecraft:cloud");
}

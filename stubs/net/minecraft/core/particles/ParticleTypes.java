// Stand-in for Minecraft's ParticleTypes (plain stand-in host, see README): the vanilla particles the code names.
package net.minecraft.core.particles;

/**
 * These are plain named records that nothing registers, unlike Minecraft, where each particle type
 * is registered in the built-in particle type registry.
 */
public final class ParticleTypes {
    public static final SimpleParticleType END_ROD = new SimpleParticleType("minecraft:end_rod");
    private ParticleTypes() {}
    public static final ParticleType<BlockParticleOption> BLOCK = new ParticleType<>("minecraft:block");
    public static final SimpleParticleType CLOUD = new SimpleParticleType("minecraft:cloud");
    public static final SimpleParticleType CHERRY_LEAVES = new SimpleParticleType("minecraft:cherry_leaves");
    public static final SimpleParticleType CRIT = new SimpleParticleType("minecraft:crit");
    public static final SimpleParticleType ELECTRIC_SPARK = new SimpleParticleType("minecraft:electric_spark");
    public static final SimpleParticleType GLOW = new SimpleParticleType("minecraft:glow");
    public static final SimpleParticleType WHITE_ASH = new SimpleParticleType("minecraft:white_ash");
    public static final ParticleType<ColorParticleOption> FLASH = new ParticleType<>("minecraft:flash");
    public static final SimpleParticleType POOF = new SimpleParticleType("minecraft:poof");
    public static final SimpleParticleType GUST_EMITTER_SMALL = new SimpleParticleType("minecraft:gust_emitter_small");
    public static final SimpleParticleType PORTAL = new SimpleParticleType("minecraft:portal");
    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = new SimpleParticleType("minecraft:campfire_cosy_smoke");
}

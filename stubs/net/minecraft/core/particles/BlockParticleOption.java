// Stand-in for Minecraft's BlockParticleOption (plain stand-in host, see README): a particle made of a block's texture.
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

public record BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) implements ParticleOptions {
    @Override public String name() { return type.name() + "[" + state + "]"; }
}

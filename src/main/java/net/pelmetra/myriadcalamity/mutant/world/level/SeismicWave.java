package net.pelmetra.myriadcalamity.mutant.world.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;

/** One step of a seismic line: the ground block it runs over; what stands on the block above is hit. */
public class SeismicWave extends BlockPos {
    /** How far up or down from the given height the ground is looked for. */
    private static final int REACH = 3;

    public SeismicWave(int x, int y, int z) {
        super(x, y, z);
    }

    /**
     * Adds one wave per block column along the line from (x1, z1) to (x2, z2), in order, each on the
     * ground nearest y: the highest solid block within REACH with a free block above. Columns without
     * ground get no wave.
     */
    public static void createWaves(ServerLevel level, List<SeismicWave> waves, int x1, int z1, int x2, int z2, int y) {
        int dx = Math.abs(x2 - x1), dz = Math.abs(z2 - z1);
        int sx = Integer.signum(x2 - x1), sz = Integer.signum(z2 - z1);
        int error = dx - dz, x = x1, z = z1;
        while (true) {
            SeismicWave wave = ground(level, x, z, y);
            if (wave != null) waves.add(wave);
            if (x == x2 && z == z2) return;
            int twice = 2 * error;
            if (twice > -dz) {
                error -= dz;
                x += sx;
            }
            if (twice < dx) {
                error += dx;
                z += sz;
            }
        }
    }

    private static SeismicWave ground(ServerLevel level, int x, int z, int y) {
        for (int dy = REACH; dy >= -REACH; dy--) {
            BlockPos pos = new BlockPos(x, y + dy - 1, z);
            if (level.getBlockState(pos).blocksMotion() && !level.getBlockState(pos.above()).blocksMotion()) {
                return new SeismicWave(x, pos.getY(), z);
            }
        }
        return null;
    }

    /** The ground shakes: dust of the block it runs over rises from its top. */
    public void affectBlocks(ServerLevel level, ServerPlayer player) {
        BlockState state = level.getBlockState(this);
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state), getX() + 0.5D, getY() + 1.1D, getZ() + 0.5D,
                6, 0.3D, 0.1D, 0.3D, 0.1D);
    }
}

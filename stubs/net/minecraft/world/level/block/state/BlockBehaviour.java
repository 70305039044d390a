// Stand-in for Minecraft's BlockBehaviour (plain stand-in host, see README): the block's properties.
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    public static class Properties {
        boolean solid = true;

        public static Properties of() { return new Properties(); }

        public Properties noCollision() {
            solid = false;
            return this;
        }

        /**
         * The strength is ignored in this stub, while Minecraft stores it as the block's destroy
         * time and explosion resistance.
         */
        public Properties strength(float strength) {
            return this;
        }

        // Fluid, sound, danger and replaceability of the blocks the Steve boss names.
        net.minecraft.world.level.material.Fluid fluid = net.minecraft.world.level.material.Fluids.EMPTY;
        net.minecraft.world.level.block.SoundType sound = net.minecraft.world.level.block.SoundType.STONE;
        boolean dangerous, replaceable;

        public Properties liquid(net.minecraft.world.level.material.Fluid fluid) {
            this.fluid = fluid;
            return noCollision().replaceable();
        }

        public Properties sound(net.minecraft.world.level.block.SoundType sound) {
            this.sound = sound;
            return this;
        }

        /** Harms what stands in or on it (lava, magma). */
        public Properties dangerous() {
            dangerous = true;
            return this;
        }

        public Properties replaceable() {
            replaceable = true;
            return this;
        }
    }

    protected net.minecraft.world.phys.shapes.VoxelShape getShape(BlockState state, net.minecraft.world.level.BlockGetter level,
            net.minecraft.core.BlockPos pos, net.minecraft.world.phys.shapes.CollisionContext context) {
        return new net.minecraft.world.phys.shapes.VoxelShape(new net.minecraft.world.phys.AABB(0, 0, 0, 1, 1, 1));
    }

    /** A scheduled tick of the block. */
    protected void tick(BlockState state, net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos pos,
            net.minecraft.util.RandomSource random) {}
}

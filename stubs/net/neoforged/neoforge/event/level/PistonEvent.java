// Stand-in for NeoForge's PistonEvent (plain stand-in host, see README): a piston about to extend (Pre, cancellable),
// fired on the game bus by the host's piston.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.piston.PistonStructureResolver;

public abstract class PistonEvent extends BlockEvent {
    private final Direction direction;

    protected PistonEvent(Level level, BlockPos pos, Direction direction) {
        super(level, pos, level.getBlockState(pos));
        this.direction = direction;
    }

    public BlockPos getFaceOffsetPos() { return getPos().relative(direction); }
    public PistonStructureResolver getStructureHelper() {
        return getLevel() instanceof Level level ? new PistonStructureResolver(level, getPos(), direction) : null;
    }

    public static class Pre extends PistonEvent implements net.neoforged.bus.api.ICancellableEvent {
        public Pre(Level level, BlockPos pos, Direction direction) { super(level, pos, direction); }
    }
}

// Stand-in for Minecraft's ServerLevel (plain stand-in host, see README): ticks its entities, prints particles, spawns
// and removals.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Function<BlockPos, BlockState> generator) {
        super(dimension, generator);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }
    @Override public boolean isClientSide() { return false; }
    @Override public Difficulty getDifficulty() { return server.getDifficulty(); }

    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    @Override public boolean addFreshEntity(Entity entity) {
        super.addFreshEntity(entity);
        if (!(entity instanceof ServerPlayer)) Host.print("spawn " + entity);
        return true;
    }

    /** Adds a loaded entity back without announcing it. */
    public void addLoadedEntity(Entity entity) { super.addFreshEntity(entity); }

    public void removeEntity(Entity entity) { entities.remove(entity.getId()); }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        Host.print("particles " + particle.name() + " x" + count + " at " + new Vec3(x, y, z));
        return count;
    }

    public void tick() {
        gameTime++;
        for (Entity entity : new ArrayList<>(entities.values())) {
            if (!entity.isRemoved()) entity.tick();
            if (entity.isRemoved() && !(entity instanceof ServerPlayer)) {
                entities.remove(entity.getId());
                Host.print("removed " + entity + " (" + entity.getRemovalReason().name().toLowerCase(java.util.Locale.ROOT) + ")");
            }
        }
    }

    public java.util.Collection<Entity> entities() { return entities.values(); }
    public java.util.Map<BlockPos, BlockState> changedBlocks() { return blocks; }
}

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
        entity.onAddedToLevel();
        updateTracking();
        return true;
    }

    /** Adds a loaded entity back without announcing it. */
    public void addLoadedEntity(Entity entity) {
        super.addFreshEntity(entity);
        entity.onAddedToLevel();
    }

    public void removeEntity(Entity entity) { entities.remove(entity.getId()); }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        Host.print("particles " + particle.name() + " x" + count + " at " + new Vec3(x, y, z));
        return count;
    }

    public void tick() {
        gameTime++;
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.LevelTickEvent.Pre(this));
        for (Entity entity : new ArrayList<>(entities.values())) {
            if (!entity.isRemoved()) entity.tick();
            if (entity.isRemoved() && !(entity instanceof ServerPlayer)) {
                entities.remove(entity.getId());
                Host.print("removed " + entity + " (" + entity.getRemovalReason().name().toLowerCase(java.util.Locale.ROOT) + ")");
            }
        }
        updateTracking();
    }

    public java.util.Collection<Entity> entities() { return entities.values(); }
    public java.util.Map<BlockPos, BlockState> changedBlocks() { return blocks; }

    // Saved data, tracking, entity events and the environment, as the Steve boss calls them (issue 3).
    private final net.minecraft.world.level.storage.DimensionDataStorage dataStorage = new net.minecraft.world.level.storage.DimensionDataStorage(this);
    private final java.util.Map<Entity, java.util.Set<ServerPlayer>> seenBy = new java.util.HashMap<>();
    private final net.minecraft.world.ticks.LevelTicks<net.minecraft.world.level.material.Fluid> fluidTicks = new net.minecraft.world.ticks.LevelTicks<>();
    private final net.minecraft.world.attribute.EnvironmentAttributeReader environment = new net.minecraft.world.attribute.EnvironmentAttributeReader();

    public net.minecraft.world.level.storage.DimensionDataStorage getDataStorage() { return dataStorage; }
    public net.minecraft.world.ticks.LevelTicks<net.minecraft.world.level.material.Fluid> getFluidTicks() { return fluidTicks; }
    public net.minecraft.world.attribute.EnvironmentAttributeReader environmentAttributes() { return environment; }

    public void broadcastEntityEvent(Entity entity, byte event) { Host.print("entity event " + event + " of " + entity); }

    /** Players within 64 blocks see an entity: startSeenByPlayer / stopSeenByPlayer as that changes or it goes away. */
    private void updateTracking() {
        for (Entity entity : new ArrayList<>(entities.values())) {
            if (entity instanceof ServerPlayer) continue;
            java.util.Set<ServerPlayer> seen = seenBy.computeIfAbsent(entity, e -> new java.util.HashSet<>());
            for (ServerPlayer player : players()) {
                boolean near = !entity.isRemoved() && !player.isRemoved() && entity.distanceToSqr(player) <= 64 * 64;
                if (near && seen.add(player)) entity.startSeenByPlayer(player);
                else if (!near && seen.remove(player)) entity.stopSeenByPlayer(player);
            }
        }
        for (Entity gone : new ArrayList<>(seenBy.keySet())) {
            if (entities.get(gone.getId()) == gone) continue;
            seenBy.remove(gone).forEach(gone::stopSeenByPlayer);
        }
    }

    /** Block changes are printed (old -> new). */
    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState old = getBlockState(pos);
        super.setBlock(pos, state, flags);
        if (old != state) Host.print("block " + pos + ": " + old + " -> " + state);
        return true;
    }

    public void setGameTime(long time) { gameTime = time; }
}

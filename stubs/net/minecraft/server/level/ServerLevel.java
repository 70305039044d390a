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
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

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
        if (!join(entity)) return false;
        super.addFreshEntity(entity);
        if (!(entity instanceof ServerPlayer)) Host.print("spawn " + entity);
        track(entity);
        return true;
    }

    /** Adds a loaded entity back without announcing it. */
    public void addLoadedEntity(Entity entity) {
        if (!join(entity)) return;
        super.addFreshEntity(entity);
        track(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.getId());
        untrack(entity);
    }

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
                untrack(entity);
                Host.print("removed " + entity + " (" + entity.getRemovalReason().name().toLowerCase(java.util.Locale.ROOT) + ")");
            }
        }
    }

    public java.util.Collection<Entity> entities() { return entities.values(); }
    public java.util.Map<BlockPos, BlockState> changedBlocks() { return blocks; }

    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private DimensionDataStorage dataStorage;
    private final WorldBorder worldBorder = new WorldBorder();

    /** Fires EntityJoinLevelEvent; false (printed) when a listener keeps the entity out. */
    private boolean join(Entity entity) {
        entity.setLevel(this);
        if (!NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return true;
        Host.print("join cancelled " + entity + " in " + dimension().identifier());
        return false;
    }

    /** Players in the same level see each other's entities: a new player sees every entity, every player a new entity. */
    private void track(Entity entity) {
        if (entity instanceof ServerPlayer joined) {
            for (Entity e : new ArrayList<>(entities.values())) if (e != joined) e.startSeenByPlayer(joined);
        } else {
            for (ServerPlayer player : players()) entity.startSeenByPlayer(player);
        }
    }

    private void untrack(Entity entity) {
        if (entity instanceof ServerPlayer gone) {
            for (Entity e : new ArrayList<>(entities.values())) if (e != gone) e.stopSeenByPlayer(gone);
        } else {
            for (ServerPlayer player : players()) entity.stopSeenByPlayer(player);
        }
    }

    public ServerChunkCache getChunkSource() { return chunkSource; }
    public LevelChunk getChunk(int x, int z) { return new LevelChunk(this, new ChunkPos(x, z)); }
    public LevelChunk getChunkAt(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }
    public DimensionDataStorage getDataStorage() {
        if (dataStorage == null) dataStorage = new DimensionDataStorage(this);
        return dataStorage;
    }
    public FluidState getFluidState(BlockPos pos) { return FluidState.EMPTY; }
    public WorldBorder getWorldBorder() { return worldBorder; }
    public boolean isInWorldBounds(BlockPos pos) { return pos.getY() >= -64 && pos.getY() < 320 && worldBorder.isWithinBounds(pos); }
    /** The world spawn (the overworld's, where Dev first stands). */
    public LevelData.RespawnData getRespawnData() { return new LevelData.RespawnData(new BlockPos(0, 64, 0), 0, 0); }
    /** True when no solid block overlaps the box. */
    public boolean noCollision(Entity entity, AABB box) {
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX - 1.0E-7, box.maxY - 1.0E-7, box.maxZ - 1.0E-7))) {
            if (getBlockState(pos).blocksMotion()) return false;
        }
        return true;
    }
}

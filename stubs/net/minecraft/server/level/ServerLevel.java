// Stand-in for Minecraft's ServerLevel (plain stand-in host, see README): ticks its entities, prints particles, spawns
// and removals.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import host.Host;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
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

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Function<BlockPos, BlockState> generator, int minY, int height) {
        super(dimension, generator, minY, height);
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
        entity.onAddedToLevel();
        updateSeenBy();
        return true;
    }

    /** Adds a loaded entity back without announcing it. */
    public void addLoadedEntity(Entity entity) {
        if (!join(entity)) return;
        super.addFreshEntity(entity);
        entity.onAddedToLevel();
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.getId());
        unsee(entity);
    }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        // Returns the requested count; Minecraft's returns how many players the particles were
        // sent to.
        Host.print("particles " + particle.name() + " x" + count + " at " + new Vec3(x, y, z));
        return count;
    }

    public void tick() {
        gameTime++;
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.LevelTickEvent.Pre(this));
        runScheduledTicks();
        for (Entity entity : new ArrayList<>(entities.values())) {
            if (!entity.isRemoved()) entity.tick();
            if (!entity.isRemoved()) NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
            if (entity.isRemoved() && !(entity instanceof ServerPlayer)) {
                entities.remove(entity.getId());
                unsee(entity);
                Host.print("removed " + entity + " (" + entity.getRemovalReason().name().toLowerCase(java.util.Locale.ROOT) + ")");
            }
        }
        updateSeenBy();
    }

    public java.util.Collection<Entity> entities() { return entities.values(); }
    public java.util.Map<BlockPos, BlockState> changedBlocks() { return blocks; }

    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private net.minecraft.world.level.storage.DimensionDataStorage dataStorage;
    private final java.util.Map<BlockPos, java.util.Map.Entry<net.minecraft.world.level.block.Block, Long>> scheduledTicks = new java.util.LinkedHashMap<>();
    private final java.util.Map<Entity, java.util.Set<ServerPlayer>> seenBy = new java.util.HashMap<>();
    private final net.minecraft.world.ticks.LevelTicks<net.minecraft.world.level.material.Fluid> fluidTicks = new net.minecraft.world.ticks.LevelTicks<>();
    private final net.minecraft.world.attribute.EnvironmentAttributeReader environment = new net.minecraft.world.attribute.EnvironmentAttributeReader();

    public ServerChunkCache getChunkSource() { return chunkSource; }
    public net.minecraft.world.ticks.LevelTicks<net.minecraft.world.level.material.Fluid> getFluidTicks() { return fluidTicks; }
    public net.minecraft.world.attribute.EnvironmentAttributeReader environmentAttributes() { return environment; }
    public void setGameTime(long time) { gameTime = time; }

    /** Kept in data/ of the level's folder (the overworld's is the world folder). */
    public net.minecraft.world.level.storage.DimensionDataStorage getDataStorage() {
        if (dataStorage == null) dataStorage = new net.minecraft.world.level.storage.DimensionDataStorage(this, net.minecraft.world.level.dimension.DimensionType
                .getStorageFolder(dimension(), server.getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT)).resolve("data"));
        return dataStorage;
    }

    public net.minecraft.world.level.storage.LevelData.RespawnData getRespawnData() {
        // Always block (0, 64, 0) with yaw and pitch 0; Minecraft reads the spawn saved with the
        // world.
        return new net.minecraft.world.level.storage.LevelData.RespawnData(new BlockPos(0, 64, 0), 0, 0);
    }

    /** The block ticks in that many ticks if it is still there then. */
    public void scheduleTick(BlockPos pos, net.minecraft.world.level.block.Block block, int delay) {
        scheduledTicks.putIfAbsent(pos.immutable(), java.util.Map.entry(block, gameTime + delay));
    }

    private void runScheduledTicks() {
        for (var entry : new ArrayList<>(scheduledTicks.entrySet())) {
            if (entry.getValue().getValue() > gameTime) continue;
            scheduledTicks.remove(entry.getKey());
            BlockState state = getBlockState(entry.getKey());
            if (state.is(entry.getValue().getKey())) state.tick(this, entry.getKey(), random);
        }
    }

    /** Server entity events reach the client twin of the entity, if the client shows this level. */
    @Override public void broadcastEntityEvent(Entity entity, byte event) {
        var client = net.minecraft.client.Minecraft.getInstance().level;
        if (client != null && client.server() == this && client.getEntity(entity.getId()) instanceof Entity twin) twin.handleEntityEvent(event);
    }

    /** Players within 128 blocks start seeing each entity (and stop when they leave or it goes). */
    public void updateSeenBy() {
        for (Entity entity : new ArrayList<>(entities.values())) {
            if (entity instanceof ServerPlayer || entity.isRemoved()) continue;
            var seen = seenBy.computeIfAbsent(entity, e -> new java.util.LinkedHashSet<>());
            for (ServerPlayer player : players()) {
                // One fixed 128-block radius for every entity; Minecraft's tracking range depends
                // on the entity type and the server's view distance.
                boolean near = entity.distanceToSqr(player) <= 128 * 128;
                if (near && seen.add(player)) entity.startSeenByPlayer(player);
                else if (!near && seen.remove(player)) entity.stopSeenByPlayer(player);
            }
            for (ServerPlayer player : new ArrayList<>(seen)) {
                if (player.level() != this) {
                    seen.remove(player);
                    entity.stopSeenByPlayer(player);
                }
            }
        }
    }

    private void unsee(Entity entity) {
        var seen = seenBy.remove(entity);
        if (seen != null) for (ServerPlayer player : seen) entity.stopSeenByPlayer(player);
        if (entity instanceof ServerPlayer player) for (var entry : seenBy.entrySet()) {
            if (entry.getValue().remove(player)) entry.getKey().stopSeenByPlayer(player);
        }
    }

    /** Fires EntityJoinLevelEvent; false (printed) when a listener keeps the entity out. */
    private boolean join(Entity entity) {
        if (!NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return true;
        Host.print("join cancelled " + entity + " in " + dimension().identifier());
        return false;
    }

    public net.minecraft.world.level.chunk.LevelChunk getChunk(int x, int z) {
        // A new chunk object on each call; Minecraft returns the loaded chunk itself, so the same
        // instance each time.
        return new net.minecraft.world.level.chunk.LevelChunk(new net.minecraft.world.level.ChunkPos(x, z));
    }

    private long printedBlocksTick = -1;
    private int printedBlocks;

    /** Block changes are printed (old -> new), the first 16 of a game tick; a build of more (an arena) says it once. */
    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState old = getBlockState(pos);
        super.setBlock(pos, state, flags);
        // Returns true even when the state is unchanged; Minecraft's setBlock returns false when
        // nothing changes.
        if (old == state) return true;
        if (printedBlocksTick != gameTime) {
            printedBlocksTick = gameTime;
            printedBlocks = 0;
        }
        if (++printedBlocks <= 16) Host.print("block " + pos + ": " + old + " -> " + state);
        else if (printedBlocks == 17) Host.print("block changes: the rest of this tick's are not printed");
        return true;
    }
}

// Stand-in for Minecraft's Level (plain stand-in host, see README): block states in a map over a generator (flat stone
// or empty), the entities, ray casts and collision against full-cube blocks, sounds printed as they play.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.entity.player.Player;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));

    private final ResourceKey<Level> dimension;
    protected final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
    private final Function<BlockPos, BlockState> generator;
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    public final RandomSource random = RandomSource.create();
    private final DamageSources damageSources = new DamageSources();
    protected long gameTime;
    private final int minY, height;

    /** minY and height are the dimension type's min_y and height. */
    protected Level(ResourceKey<Level> dimension, Function<BlockPos, BlockState> generator, int minY, int height) {
        this.dimension = dimension;
        this.generator = generator;
        this.minY = minY;
        this.height = height;
    }

    public abstract boolean isClientSide();
    public abstract Difficulty getDifficulty();

    public ResourceKey<Level> dimension() { return dimension; }
    public long getGameTime() { return gameTime; }
    public RandomSource getRandom() { return random; }
    public DamageSources damageSources() { return damageSources; }

    /**
     * Minecraft returns void air above or below the build height before reading any block. Here
     * the map and then the generator answer at any y.
     */
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : generator.apply(pos);
    }

    /**
     * Flags and build height are ignored and no neighbours are updated, so this always stores the
     * state and returns true. Minecraft refuses positions outside the build height.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        blocks.put(pos.immutable(), state);
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }

    public Entity getEntity(int id) { return entities.get(id); }
    public Entity getEntity(UUID id) {
        for (Entity e : entities.values()) if (e.getUUID().equals(id)) return e;
        return null;
    }
    public Iterable<Entity> getAllEntities() { return new ArrayList<>(entities.values()); }

    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        entities.put(entity.getId(), entity);
        return true;
    }

    public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(area) && filter.test(e)) out.add(e);
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : getEntities(null, area, type::isInstance)) if (filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }

    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        if (!isClientSide()) Host.print("sound " + sound.location() + " at " + new Vec3(x, y, z));
    }

    /** Walks the blocks the segment crosses in order and stops at the first that blocks motion. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo(), d = to.subtract(from);
        int x = Mth.floor(from.x), y = Mth.floor(from.y), z = Mth.floor(from.z);
        int sx = (int) Math.signum(d.x), sy = (int) Math.signum(d.y), sz = (int) Math.signum(d.z);
        double tdx = sx == 0 ? Double.MAX_VALUE : sx / d.x, tdy = sy == 0 ? Double.MAX_VALUE : sy / d.y,
                tdz = sz == 0 ? Double.MAX_VALUE : sz / d.z;
        double tx = tdx * (sx > 0 ? 1 - Mth.frac(from.x) : Mth.frac(from.x)), ty = tdy * (sy > 0 ? 1 - Mth.frac(from.y) : Mth.frac(from.y)),
                tz = tdz * (sz > 0 ? 1 - Mth.frac(from.z) : Mth.frac(from.z));
        Direction face = Direction.UP;
        double t = 0;
        while (t <= 1) {
            BlockPos pos = new BlockPos(x, y, z);
            if (getBlockState(pos).blocksMotion()) return new BlockHitResult(from.add(d.scale(t)), face, pos, false);
            if (tx <= ty && tx <= tz) { t = tx; tx += tdx; x += sx; face = sx > 0 ? Direction.WEST : Direction.EAST; }
            else if (ty <= tz) { t = ty; ty += tdy; y += sy; face = sy > 0 ? Direction.DOWN : Direction.UP; }
            else { t = tz; tz += tdz; z += sz; face = sz > 0 ? Direction.NORTH : Direction.SOUTH; }
        }
        // A miss always reports UP here, while Minecraft gives the direction nearest to the
        // reverse of the ray.
        return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to));
    }

    /** How far the box can move along one axis (0 x, 1 y, 2 z) before it meets a solid block. */
    public double collide(AABB box, int axis, double delta) {
        if (delta == 0) return 0;
        AABB swept = box.expandTowards(axis == 0 ? delta : 0, axis == 1 ? delta : 0, axis == 2 ? delta : 0);
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(swept.minX, swept.minY, swept.minZ),
                BlockPos.containing(swept.maxX - 1.0E-7, swept.maxY - 1.0E-7, swept.maxZ - 1.0E-7))) {
            if (!getBlockState(pos).blocksMotion()) continue;
            AABB block = new AABB(pos);
            double[] lo = {box.minX, box.minY, box.minZ}, hi = {box.maxX, box.maxY, box.maxZ};
            double[] blo = {block.minX, block.minY, block.minZ}, bhi = {block.maxX, block.maxY, block.maxZ};
            boolean overlaps = true;
            for (int i = 0; i < 3; i++) if (i != axis && (hi[i] <= blo[i] || lo[i] >= bhi[i])) overlaps = false;
            if (!overlaps) continue;
            if (delta > 0 && hi[axis] <= blo[axis]) delta = Math.min(delta, blo[axis] - hi[axis]);
            else if (delta < 0 && lo[axis] >= bhi[axis]) delta = Math.max(delta, bhi[axis] - lo[axis]);
        }
        return delta;
    }

    private final net.minecraft.world.level.border.WorldBorder worldBorder = new net.minecraft.world.level.border.WorldBorder();

    public net.minecraft.core.RegistryAccess registryAccess() { return net.minecraft.core.RegistryAccess.SERVER; }
    public net.minecraft.world.level.border.WorldBorder getWorldBorder() { return worldBorder; }
    /** Every chunk of the stand-in's levels is loaded. */
    public boolean hasChunkAt(BlockPos pos) { return true; }
    public int getMinY() { return minY; }
    public int getHeight() { return height; }
    /** The highest y blocks can be at. */
    public int getMaxY() { return minY + height - 1; }
    public boolean isOutsideBuildHeight(BlockPos pos) { return pos.getY() < getMinY() || pos.getY() > getMaxY(); }
    /**
     * Minecraft checks a fixed horizontal limit of 30,000,000 blocks here, not the world border.
     */
    public boolean isInWorldBounds(BlockPos pos) { return !isOutsideBuildHeight(pos) && worldBorder.isWithinBounds(pos); }
    /**
     * Each call builds a new chunk object, where Minecraft returns the loaded chunk that holds the
     * blocks.
     */
    public net.minecraft.world.level.chunk.LevelChunk getChunkAt(BlockPos pos) {
        return new net.minecraft.world.level.chunk.LevelChunk(ChunkPos.containing(pos));
    }
    public boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }
    /**
     * Minecraft leaves the block's fluid behind, so water stays in a waterlogged spot, and it
     * passes the moving flag on. Here the block always becomes air.
     */
    public boolean removeBlock(BlockPos pos, boolean moving) {
        return setBlock(pos, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
    }

    public Player getPlayerByUUID(UUID id) {
        return getEntity(id) instanceof Player player ? player : null;
    }

    /** No solid block and no entity that collides with it inside the entity's box. */
    public boolean noCollision(Entity entity) { return noCollision(entity, entity.getBoundingBox()); }
    public boolean noCollision(AABB box) { return noCollision(null, box); }
    public boolean noCollision(Entity entity, AABB box) {
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX - 1.0E-7, box.maxY - 1.0E-7, box.maxZ - 1.0E-7))) {
            if (getBlockState(pos).blocksMotion() && new AABB(pos).intersects(box)) return false;
        }
        for (Entity other : getEntities(entity, box, e -> true)) if (other.canBeCollidedWith(entity)) return false;
        return true;
    }

    public void broadcastEntityEvent(Entity entity, byte event) {}

    public void playSound(Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }
    private float rainLevel, thunderLevel;
    /**
     * Minecraft clamps these values to 0..1 and also sets the previous-tick value. Here any value
     * is kept as given.
     */
    public void setRainLevel(float level) { rainLevel = level; }
    public void setThunderLevel(float level) { thunderLevel = level; }
    /**
     * partialTick is ignored here. Minecraft blends the previous and current tick, and it also
     * scales its thunder level by the rain level.
     */
    public float getRainLevel(float partialTick) { return rainLevel; }
    public float getThunderLevel(float partialTick) { return thunderLevel; }

    /** A client-side particle; the server's level draws none. */
    public void addParticle(net.minecraft.core.particles.ParticleOptions particle, double x, double y, double z,
                            double dx, double dy, double dz) {}

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) { return getEntitiesOfClass(type, area, e -> true); }

    /** The nearest player within the distance (any distance when negative) that passes the filter. */
    public Player getNearestPlayer(double x, double y, double z, double distance, Predicate<Entity> filter) {
        Player nearest = null;
        double best = distance < 0 ? Double.MAX_VALUE : distance * distance;
        for (Entity e : entities.values()) {
            if (!(e instanceof Player p) || p.isRemoved() || !filter.test(p)) continue;
            double d = p.position().distanceToSqr(x, y, z);
            if (d < best) {
                best = d;
                nearest = p;
            }
        }
        return nearest;
    }

    /** Printed: 2001 is a block breaking (data: the block's id). */
    public void levelEvent(int type, BlockPos pos, int data) {
        if (!isClientSide()) Host.print("level event " + type + " at " + pos + " (" + data + ")");
    }
}

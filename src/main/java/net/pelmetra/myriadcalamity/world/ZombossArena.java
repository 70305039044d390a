/*
 * Runs a one-at-a-time boss fight in its own dimension: using the challenge letter builds the room
 * once, spawns and registers a boss, saves the player's return point and teleports them in. A
 * server tick handler then judges the fight through resolveBossState and calls finish, which tears
 * down the encounter and, on victory, starts a timed exit after which returnHome sends the player
 * back. The shared state is ZombossArenaData (current boss, tracked tombstone bases, return
 * points, victory countdown) plus the static TRANSFERRING set, which lets this class's own
 * teleports past the dimension-travel veto. The remaining event handlers keep entities inside the
 * room and stop building, breaking, fluids and explosions there.
 */
package net.pelmetra.myriadcalamity.world;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.arrow.ThrownTrident;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.pelmetra.myriadcalamity.MyriadCalamity;
import net.pelmetra.myriadcalamity.config.MyriadConfig;
import net.pelmetra.myriadcalamity.entity.MutantZombie;
import net.pelmetra.myriadcalamity.entity.Zomboss;
import net.pelmetra.myriadcalamity.entity.ZombossProjectile;

@EventBusSubscriber(modid = "myriad_calamity")
public final class ZombossArena {
    /**
     * Dimension id; inRealm compares a level's dimension key against LEVEL, so every handler's
     * realm check depends on this pair.
     */
    public static final Identifier ID = Identifier.fromNamespaceAndPath("myriad_calamity", "zomboss_realm");
    public static final ResourceKey<Level> LEVEL = ResourceKey.create(Registries.DIMENSION, ID);

    /**
     * Room bounds used as double coordinates: the walkable blocks are x -20..19 and z -16..15,
     * because the barrier wall sits on the x = 20 and z = 16 block columns.
     */
    public static final int MIN_X = -20, MAX_X = 20;
    public static final int MIN_Z = -16, MAX_Z = 16;
    /**
     * The floor blocks occupy FLOOR - 1, so FLOOR is the y an entity stands at, and the barrier
     * ceiling at y 143 leaves 14 blocks of headroom.
     */
    public static final int FLOOR = 129;
    public static final int CEILING = 143;
    /**
     * 400 ticks, 20 seconds at 20 ticks per second.
     */
    public static final int VICTORY_EXIT_TICKS = 20 * 20;
    public static final AABB ROOM = new AABB(MIN_X, FLOOR, MIN_Z, MAX_X, CEILING, MAX_Z);

    /**
     * Centre of block (0, 11), the one spot off the rim that buildOnce marks with a lantern.
     */
    private static final Vec3 ENTRY = new Vec3(0.5D, FLOOR, 11.5D);
    private static final BlockPos TICKET = new BlockPos(0, FLOOR, 0);
    private static final int TICKET_DISTANCE = 5;
    /**
     * 36000 ticks, 30 minutes of the boss's tickCount, after which tick treats the fight as
     * invalid.
     */
    private static final int TIME_LIMIT = 20 * 60 * 30;
    /**
     * UUIDs of players mid-teleport inside teleport(); travel() lets these through while it
     * cancels every other move into or out of the realm.
     */
    private static final Set<UUID> TRANSFERRING = new HashSet<>();

    private ZombossArena() {}

    public static boolean inRealm(final Level level) {
        return LEVEL.equals(level.dimension());
    }

    /**
     * Returns false outside the realm or unless a live, not-dying boss owns the summoner; only
     * then does the boss decide whether to take the zombie.
     */
    public static boolean addResurrectedSummon(final ServerLevel level, final MutantZombie summoner,
            final Zombie zombie) {
        if (!inRealm(level)) return false;
        final Zomboss boss = ZombossArenaData.get(level.getServer()).boss;
        return boss != null && boss.isAlive() && !boss.isDying() && boss.ownsSummon(summoner)
                && boss.addResurrectedSummon(level, zombie);
    }

    /**
     * below and above are the distances from the entity's position down to its box bottom and up
     * to its box top. Example: halfWidth 0.3 at x 20.5 gives x 19.7, so the box ends exactly at
     * the wall.
     */
    public static Vec3 clamp(final Vec3 pos, final double halfWidth,
            final double below, final double above) {
        return new Vec3(Mth.clamp(pos.x, MIN_X + halfWidth, MAX_X - halfWidth), Mth.clamp(pos.y, FLOOR + below, CEILING - above),
                Mth.clamp(pos.z, MIN_Z + halfWidth, MAX_Z - halfWidth));
    }

    public static boolean encloses(final AABB box) {
        // The small tolerance absorbs rounding, so a box resting exactly on the floor or touching
        // a wall still counts as enclosed.
        final double tolerance = 1.0E-5D;
        return box.minX >= MIN_X - tolerance && box.maxX <= MAX_X + tolerance
                && box.minY >= FLOOR - tolerance && box.maxY <= CEILING + tolerance
                && box.minZ >= MIN_Z - tolerance && box.maxZ <= MAX_Z + tolerance;
    }

    public static AABB clipToRoom(final AABB box) {
        // Null when the box lies wholly outside the room.
        return ROOM.intersects(box) ? ROOM.intersect(box) : null;
    }

    /**
     * Upper bounds are exclusive because the block at x = 20 or z = 16 is wall, not floor.
     */
    static boolean tombstoneSite(final BlockPos pos) {
        return pos.getY() == FLOOR && pos.getX() >= MIN_X && pos.getX() < MAX_X
                && pos.getZ() >= MIN_Z && pos.getZ() < MAX_Z;
    }

    static boolean canMineTombstone(final boolean challenger, final boolean tracked,
            final boolean isBase) {
        return challenger && tracked && isBase;
    }

    /**
     * Also needs an active boss, so entries left after a fight report false.
     */
    public static boolean hasTombstoneBase(final ServerLevel level, final BlockPos pos) {
        if (!inRealm(level) || !tombstoneSite(pos)) return false;
        final ZombossArenaData data = ZombossArenaData.get(level.getServer());
        return data.boss != null && data.tombstoneBases.contains(pos);
    }

    /**
     * Only the boss held in the data may place, on an empty floor-level block; the set's add
     * rejects a position already tracked.
     */
    public static boolean placeTombstoneBase(final ServerLevel level, final Zomboss owner,
            final BlockPos pos) {
        if (!inRealm(level) || !tombstoneSite(pos) || !level.isEmptyBlock(pos)) return false;
        final ZombossArenaData data = ZombossArenaData.get(level.getServer());
        if (data.boss != owner || !data.tombstoneBases.add(pos.immutable())) return false;
        data.setDirty();
        final var block = MyriadCalamity.ZOMBOSS_TOMBSTONE_BASE.get();
        // If the block can't be set, the tracked entry is rolled back so the set holds only
        // positions that got a base.
        if (!level.setBlockAndUpdate(pos, block.defaultBlockState())) {
            data.tombstoneBases.remove(pos);
            return false;
        } else {
            // Schedules a block tick 40 ticks (2 seconds) later on the new base.
            level.scheduleTick(pos, block, 40);
        }
        return true;
    }

    public static void removeTombstoneBase(final ServerLevel level, final BlockPos pos) {
        if (!inRealm(level) || !tombstoneSite(pos)) return;
        final ZombossArenaData data = ZombossArenaData.get(level.getServer());
        // The block is removed only if it is still a tombstone base, so anything else now at that
        // spot is left in place, while the tracked entry is dropped either way.
        if (level.getBlockState(pos).is(MyriadCalamity.ZOMBOSS_TOMBSTONE_BASE.get())) {
            level.removeBlock(pos, false);
        }
        if (data.tombstoneBases.remove(pos)) data.setDirty();
    }

    private static void clearTombstoneBases(final ServerLevel level, final ZombossArenaData data) {
        // Iterates a copy because removeTombstoneBase removes from the set being walked, which
        // would otherwise throw ConcurrentModificationException.
        for (final BlockPos pos : new ArrayList<>(data.tombstoneBases)) removeTombstoneBase(level, pos);
    }

    public static void useLetter(final ServerPlayer player) {
        final var letter = MyriadCalamity.CHALLENGE_LETTER.get().getDefaultInstance();
        final var server = player.level().getServer();
        final ZombossArenaData data = ZombossArenaData.get(server);
        // A challenger whose boss is in its death sequence ends the fight as a victory and leaves
        // at once; this and the next branch run before the cooldown check, so leaving is never
        // blocked by it.
        if (inRealm(player.level()) && isChallenger(player, data) && data.boss.isDying()) {
            finish(player.level(), data, "victory");
            player.getCooldowns().addCooldown(letter, 20);
            data.clearVictoryExit();
            returnHome(player, data);
            return;
        } else if (inRealm(player.level()) && data.inVictoryExit(player.getUUID())) {
            player.getCooldowns().addCooldown(letter, 20);
            data.clearVictoryExit();
            returnHome(player, data);
            return;
        } else if (player.getCooldowns().isOnCooldown(letter)) return;
        // Every remaining path sets a 20 tick cooldown, so repeated clicks can't re-run the checks
        // or start a second attempt.
        player.getCooldowns().addCooldown(letter, 20);
        if (inRealm(player.level())) {
            // Inside the realm the challenger must sneak to retreat, otherwise gets "locked";
            // anyone else there is sent home.
            if (isChallenger(player, data)) {
                if (player.isShiftKeyDown()) finish(player.level(), data, "retreated");
                else message(player, "locked");
            } else returnHome(player, data);
            return;
        }
        // One encounter per server: a running fight or a pending victory exit blocks new
        // challenges.
        if (!(data.boss == null && data.victoryPlayer == null)) {
            message(player, "occupied");
            return;
        }
        if (CloudArena.inCloudRealm(player.level()) || DivineArena.inDivineRealm(player.level())
                || !player.onGround() || player.isPassenger() || player.isSleeping() || player.isSpectator()) {
            message(player, "stand_safely");
            return;
        }
        final ServerLevel arena = server.getLevel(LEVEL);
        if (arena == null) {
            message(player, "unavailable");
            return;
        }
        if (arena.getDifficulty() == Difficulty.PEACEFUL) {
            message(player, "peaceful");
            return;
        }
        // Building happens before boss creation and stale bases are cleared first, so each fight
        // starts on a bare floor.
        buildOnce(arena, data);
        clearTombstoneBases(arena, data);
        final Zomboss boss = MyriadCalamity.ZOMBOSS.get().create(arena, EntitySpawnReason.EVENT);
        if (boss == null) {
            message(player, "unavailable");
            return;
        }
        // The chunk ticket is added before the boss spawns so the arena chunks are loaded while
        // the fight is set up.
        refreshTicket(arena);
        // In Minecraft yaw 0 faces +z and 180 faces -z, so the boss at z -4 and the player
        // entering at z 11.5 face each other.
        boss.snapTo(0.5D, FLOOR, -4.0D, 0.0F, 0.0F);
        boss.startEncounter(player.getUUID(), MyriadConfig.ZOMBOSS_SUMMON_LIMIT.get(),
                MyriadConfig.ZOMBOSS_TOMBSTONE_LIMIT.get());
        // The boss is registered before addFreshEntity so cleanOrphans recognises it as the
        // current boss and lets it join.
        data.boss = boss;
        boolean started = arena.addFreshEntity(boss);
        if (started) {
            // The return point is saved before teleporting so returnHome has it even if the player
            // is sent back in the same tick.
            data.returns.put(player.getUUID(), new ZombossArenaData.ReturnPoint(player.level().dimension()
                    .identifier().toString(), player.position(), player.getYRot(), player.getXRot()));
            data.setDirty();
            teleport(player, arena, ENTRY, 180.0F, 0.0F);
            // Success is re-judged by where the player actually ended up, since the teleport can
            // fail to land in the realm.
            started = inRealm(player.level());
        }
        // On failure the return point is dropped and finish discards the boss, releases the ticket
        // and shows "unavailable".
        if (!started) {
            data.returns.remove(player.getUUID());
            data.setDirty();
            finish(arena, data, "unavailable");
        }
    }

    /**
     * Runs once per world, guarded by the persisted built flag. The loops cover one block beyond
     * the room on the low sides (x -21..20, z -17..16), so the outer ring becomes barrier walls
     * from FLOOR - 1 up, a barrier layer sits at the ceiling and at FLOOR - 2, and interior cells
     * get a floor block at FLOOR - 1. UPDATE_CLIENTS sends the change to clients without neighbour
     * updates.
     */
    private static void buildOnce(final ServerLevel level, final ZombossArenaData data) {
        if (data.built) return;
        final BlockState barrier = Blocks.BARRIER.defaultBlockState();
        final BlockState floor = Blocks.POLISHED_BLACKSTONE.defaultBlockState();
        final BlockState tile = Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        final BlockState lamp = Blocks.SEA_LANTERN.defaultBlockState();
        for (int x = MIN_X - 1; x <= MAX_X; x++) {
            for (int z = MIN_Z - 1; z <= MAX_Z; z++) {
                final boolean wall = x < MIN_X || x == MAX_X || z < MIN_Z || z == MAX_Z;
                level.setBlock(new BlockPos(x, CEILING, z), barrier, Block.UPDATE_CLIENTS);
                level.setBlock(new BlockPos(x, FLOOR - 2, z), barrier, Block.UPDATE_CLIENTS);
                if (wall) for (int y = FLOOR - 1; y < CEILING; y++)
                    level.setBlock(new BlockPos(x, y, z), barrier, Block.UPDATE_CLIENTS);
                else {
                    // Rim cells are the ring just inside the walls; on it every column or row
                    // divisible by 6 gets a lantern, e.g. x -18 at z -16 since floorMod(-18, 6) is
                    // 0.
                    final boolean rim = x == MIN_X || x == MAX_X - 1 || z == MIN_Z || z == MAX_Z - 1;
                    final boolean marker = rim && (Math.floorMod(x, 6) == 0 || Math.floorMod(z, 6) == 0)
                            || x == 0 && z == 11;
                    level.setBlock(new BlockPos(x, FLOOR - 1, z),
                            marker ? lamp : rim || (x ^ z) % 2 == 0 ? floor : tile, Block.UPDATE_CLIENTS);
                }
            }
        }
        data.built = true;
        data.setDirty();
    }

    private static void refreshTicket(final ServerLevel level) {
        // tick re-adds this ticket every 100 overworld game ticks during a fight, and finish
        // removes it.
        level.getChunkSource().addTicketWithRadius(TicketType.PORTAL,
                ChunkPos.containing(TICKET), TICKET_DISTANCE);
    }

    private static boolean isChallenger(final ServerPlayer player, final ZombossArenaData data) {
        // False whenever no boss is active, so after finish nobody counts as the challenger.
        return data.boss != null && player.getUUID().equals(data.boss.challenger());
    }

    @SubscribeEvent
    public static void tick(final ServerTickEvent.Post event) {
        final var server = event.getServer();
        final ServerLevel arena = server.getLevel(LEVEL);
        if (arena == null) return;
        final ZombossArenaData data = ZombossArenaData.get(server);
        // The victory countdown runs only while the victor is online, alive and in the realm;
        // otherwise it is cancelled and the sweep below sends them home.
        if (data.victoryPlayer != null) {
            final ServerPlayer victor = server.getPlayerList().getPlayer(data.victoryPlayer);
            if (victor != null && victor.isAlive() && inRealm(victor.level())) {
                confine(victor);
                // When tickVictoryExit returns true the victor is sent home; otherwise the seconds
                // overlay is refreshed whenever the remaining ticks are a multiple of 20.
                if (data.tickVictoryExit()) {
                    data.clearVictoryExit();
                    returnHome(victor, data);
                } else if (data.victoryExitTicks % 20 == 0) {
                    showVictoryCountdown(victor, data.victoryExitTicks);
                }
            } else data.clearVictoryExit();
        }
        Zomboss boss = data.boss;
        // Bases left over with no boss are removed here as well as in finish.
        if (boss == null && !data.tombstoneBases.isEmpty()) clearTombstoneBases(arena, data);
        if (boss != null) {
            final ServerPlayer owner = server.getPlayerList().getPlayer(boss.challenger());
            final boolean ownerPresent = owner != null && inRealm(owner.level()) && owner.isAlive() && !owner.isSpectator();
            // The fight becomes invalid if the challenger is absent, dead or spectating, the arena
            // is on peaceful, or the boss has lived TIME_LIMIT ticks.
            final boolean invalid = !ownerPresent || arena.getDifficulty() == Difficulty.PEACEFUL || boss.tickCount >= TIME_LIMIT;
            final String result = resolveBossState(boss.isDeathSequenceDone(), boss.isDying(),
                    boss.isDeadOrDying(), boss.isRemoved(), invalid);
            if (result != null) finish(arena, data, result);
            else {
                if (ownerPresent) confine(owner);
                if (server.overworld().getGameTime() % 100L == 0L) refreshTicket(arena);
            }
        }
        // Sweeps every living player who is neither the challenger nor in the victory exit but is
        // in the realm or still holds a return point; this sends a former challenger home after a
        // non-victory finish and retries returns that failed to land.
        for (final ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.isAlive() && !isChallenger(player, data) 
                    && (!data.inVictoryExit(player.getUUID()))
                    && (inRealm(player.level()) || data.returns.containsKey(player.getUUID()))) 
            {
                returnHome(player, data);
            }
        }
    }

    // Outcome of the encounter for the current boss state, or null while the fight goes on.
    static String resolveBossState(final boolean deathDone, final boolean dying,
            final boolean deadOrDying, final boolean removed, final boolean invalidState) {
        // Victory once the death sequence is done, or when a dying boss has been removed, or a
        // boss not yet dying is dead. Example: dying true, removed false, deathDone false gives
        // null, so the sequence keeps playing.
        if (deathDone || (dying ? removed : deadOrDying)) return "victory";
        // Only a boss not yet dying can be interrupted; once dying, an absent owner or time limit
        // no longer ends the fight.
        if (!dying && (removed || invalidState)) return "interrupted";
        return null;
    }

    private static void finish(final ServerLevel level, final ZombossArenaData data, final String result) {
        final Zomboss boss = data.boss;
        // The boss is cleared first, so a second call returns here and does nothing.
        if (boss == null) return;
        data.boss = null;
        boss.clearParts();
        clearTombstoneBases(level, data);
        boss.discard();
        final ServerPlayer player = level.getServer().getPlayerList().getPlayer(boss.challenger());
        final var cleanup = new ArrayList<Entity>();
        // Gathers entities the boss owns and every projectile in the level, then discards them
        // after the scan so the level's entity collection isn't changed while it is iterated.
        for (final Entity entity : level.getAllEntities()) {
            if (boss.ownsEncounterEntity(entity) || entity instanceof ZombossProjectile
                    || entity instanceof Projectile) cleanup.add(entity);
        }
        for (final Entity entity : cleanup) {
            // A trident the challenger threw, which could be picked up, is copied back into their
            // inventory before it is discarded.
            if (player != null && entity instanceof ThrownTrident trident
                    && trident.getOwner() == player && trident.pickup == AbstractArrow.Pickup.ALLOWED) 
            {
                player.getInventory().placeItemBackInInventory(trident.getPickupItemStackOrigin().copy());
            }
            entity.discard();
        }
        level.getChunkSource().removeTicketWithRadius(TicketType.PORTAL,
                ChunkPos.containing(TICKET), TICKET_DISTANCE);
        // Any earlier countdown is cleared; a victory starts a fresh one below only if the
        // challenger is alive in the realm.
        data.clearVictoryExit();
        // An offline challenger gets no message, but their return point remains, so the tick sweep
        // sends them home once they are back.
        if (player == null) return;
        if ("victory".equals(result)) {
            if (player.isAlive() && inRealm(player.level()))
                data.startVictoryExit(player.getUUID(), VICTORY_EXIT_TICKS);
            final var letter = MyriadCalamity.CHALLENGE_LETTER.get().getDefaultInstance();
            // Lifting the letter cooldown lets the victor use it at once to leave.
            player.getCooldowns().removeCooldown(player.getCooldowns().getCooldownGroup(letter));
            player.sendSystemMessage(Component.translatable("message.myriad_calamity.zomboss_victory"));
            showVictoryCountdown(player, VICTORY_EXIT_TICKS);
        } else message(player, result);
    }

    private static void returnHome(final ServerPlayer player, final ZombossArenaData data) {
        final ZombossArenaData.ReturnPoint point = data.returns.get(player.getUUID());
        ServerLevel target = player.level().getServer().overworld();
        Vec3 destination = null;
        float yaw = player.getYRot(), pitch = player.getXRot();
        // The saved point is used only if its dimension id parses, the level exists and it isn't
        // the arena; its spot must also pass findSafe.
        if (point != null) {
            final Identifier id = Identifier.tryParse(point.dimension());
            final ServerLevel saved = id == null ? null
                    : player.level().getServer().getLevel(ResourceKey.create(Registries.DIMENSION, id));
            if (saved != null && !inRealm(saved)) {
                target = saved;
                destination = findSafe(saved, player, point.position());
                yaw = point.yaw();
                pitch = point.pitch();
            }
        }
        // Fallback: the overworld respawn position, adjusted for this player.
        if (destination == null) {
            target = player.level().getServer().overworld();
            destination = player.adjustSpawnLocation(target, target.getRespawnData().pos()).getBottomCenter();
        }
        teleport(player, target, destination, yaw, pitch);
        // The return point is kept if the teleport didn't land in the target level, so the tick
        // sweep tries again.
        if (player.level() == target) {
            data.returns.remove(player.getUUID());
            data.setDirty();
        }
    }

    /**
     * Search order: radius 0 to 4, then vertical offsets 0, +1, -1, +2, -2 up to ±12, then the
     * square ring at exactly that Chebyshev radius. So all 25 heights in the origin column are
     * tried before any of the 8 cells at radius 1. Returns null if nothing qualifies.
     */
    private static Vec3 findSafe(final ServerLevel level, final ServerPlayer player, final Vec3 origin) {
        for (int radius = 0; radius <= 4; radius++) for (int y = 0; y <= 12; y++)
        for (final int sign : new int[] { 1, -1 }) {
            if (y == 0 && sign < 0) continue;
            for (int x = -radius; x <= radius; x++) 
            for (int z = -radius; z <= radius; z++) {
                if (radius > 0 && Math.max(Math.abs(x), Math.abs(z)) != radius) continue;
                final Vec3 pos = origin.add(x, y * sign, z);
                final BlockPos block = BlockPos.containing(pos);
                if (!level.isInWorldBounds(block) || !level.getWorldBorder().isWithinBounds(block)) continue;
                // Loads the chunk so the fluid, block and collision checks below read real
                // terrain.
                level.getChunkAt(block);
                if (!level.getFluidState(block).isEmpty() || !level.getFluidState(block.above()).isEmpty()) continue;
                // A candidate needs no fluid at feet or head, a sturdy top face below, and no
                // collision for the player's box moved to it.
                if (!level.getBlockState(block.below()).isFaceSturdy(level, block.below(), Direction.UP)) continue;
                if (level.noCollision(player, player.getBoundingBox().move(pos.subtract(player.position())))) return pos;
            }
        }
        return null;
    }

    private static void teleport(final ServerPlayer player, final ServerLevel level,
            final Vec3 pos, final float yaw, final float pitch)
    {
        // The UUID is registered so travel() doesn't cancel this move, and the finally block
        // removes it even if the teleport throws.
        TRANSFERRING.add(player.getUUID());
        try {
            player.stopRiding();
            player.teleportTo(level, pos.x, pos.y, pos.z, Set.of(), yaw, pitch, true);
            // Velocity and fall distance are reset so no momentum or fall damage carries over to
            // the destination.
            player.setDeltaMovement(Vec3.ZERO);
            player.resetFallDistance();
        } finally {
            TRANSFERRING.remove(player.getUUID());
        }
    }

    static int victoryCountdownSeconds(final int remainingTicks) {
        // Rounds up to whole seconds: 400 gives 20, 381 gives 20, 380 gives 19, 1 gives 1, 0 gives
        // 0.
        return (remainingTicks + 19) / 20;
    }

    private static void showVictoryCountdown(final ServerPlayer player, final int ticks) {
        player.sendOverlayMessage(Component.translatable("message.myriad_calamity.zomboss_victory_countdown",
                victoryCountdownSeconds(ticks)));
    }

    private static void message(final ServerPlayer player, final String key) {
        // The key is a suffix, e.g. "locked" becomes message.myriad_calamity.zomboss_locked.
        player.sendOverlayMessage(Component.translatable("message.myriad_calamity.zomboss_" + key));
    }

    /**
     * Lowest priority, so it runs after listeners of higher priority on the same death event.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDefeat(final LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !inRealm(player.level())) return;
        final ZombossArenaData data = ZombossArenaData.get(player.level().getServer());
        final boolean challenger = isChallenger(player, data);
        final boolean dying = challenger && data.boss.isDying();
        if (data.inVictoryExit(player.getUUID())) data.clearVictoryExit();
        // A player's death is cancelled only if they are the challenger during the boss's death
        // sequence or hold a return point; everyone else dies normally.
        if (!dying && !data.returns.containsKey(player.getUUID())) return;
        event.setCanceled(true);
        // The player is kept at 1 health, their fire is put out and they get 60 ticks of damage
        // immunity.
        player.setHealth(1.0F);
        player.clearFire();
        player.invulnerableTime = 60;
        // A challenger who falls before the boss is dying loses; the kept return point lets the
        // tick sweep send them home.
        if (challenger && !dying) finish(player.level(), data, "defeated");
    }

    @SubscribeEvent
    public static void onLogout(final PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        final ZombossArenaData data = ZombossArenaData.get(player.level().getServer());
        if (data.inVictoryExit(player.getUUID())) data.clearVictoryExit();
        // Leaving before the boss is dying interrupts the fight; a challenger who logs out after
        // that keeps it running, and the boss may still finish its death sequence.
        if (inRealm(player.level()) && isChallenger(player, data) && !data.boss.isDying()) 
            finish(player.level(), data, "interrupted");
    }

    @SubscribeEvent
    public static void travel(final EntityTravelToDimensionEvent event) {
        if (TRANSFERRING.contains(event.getEntity().getUUID())) return;
        // Cancels every dimension change into or out of the realm except this class's own
        // teleports.
        if (inRealm(event.getEntity().level()) || LEVEL.equals(event.getDimension())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void cleanOrphans(final EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !inRealm(level)) return;
        final Entity entity = event.getEntity();
        // Only the boss and entities with an encounter owner are checked, and they may join only
        // if they belong to the current boss; other encounter entities, including any while no
        // boss is active, are refused.
        if (!(entity instanceof Zomboss) && !Zomboss.hasEncounterOwner(entity)) return;
        final Zomboss boss = ZombossArenaData.get(level.getServer()).boss;
        if (boss == null || (entity != boss && !boss.ownsEncounterEntity(entity)))
            event.setCanceled(true);
    }

    @SubscribeEvent
    public static void enforceBounds(final EntityTickEvent.Post event) {
        final Entity entity = event.getEntity();
        // Players and boss parts are skipped; players are confined only from tick, for the
        // challenger and the victor.
        if (!(entity.level() instanceof ServerLevel level) || !inRealm(level) || entity instanceof ServerPlayer
                || entity instanceof Zomboss.Part) return;
        confine(entity);
    }

    private static void confine(final Entity entity) {
        // Rv projectiles are exempt, and removed or fully enclosed entities are left alone.
        if (entity instanceof ZombossProjectile projectile && projectile.isRv()) return;
        final AABB box = entity.getBoundingBox();
        if (entity.isRemoved() || encloses(box)) return;
        // Projectiles leaving the room are discarded rather than pulled back in.
        if (entity instanceof Projectile || entity instanceof ZombossProjectile) {
            entity.discard();
            return;
        }
        final double halfWidth = Math.max(box.getXsize(), box.getZsize()) * 0.5D;
        // The z span of 32 is the room's narrower side, so a box at least that wide, or taller
        // than 14, can't fit: players return to ENTRY and other entities are discarded.
        if (halfWidth * 2.0D >= MAX_Z - MIN_Z || box.getYsize() > CEILING - FLOOR) {
            if (entity instanceof ServerPlayer player)
                teleport(player, player.level(), ENTRY, player.getYRot(), player.getXRot());
            else entity.discard();
            return;
        }
        // Example: a 0.6 wide zombie at x 20.2 has halfWidth 0.3 and moves to x 19.7; below is
        // usually 0 and above its height.
        final Vec3 safe = clamp(entity.position(), halfWidth, entity.getY() - box.minY,
                box.maxY - entity.getY());
        entity.stopRiding();
        entity.teleportTo(safe.x, safe.y, safe.z);
        entity.setDeltaMovement(Vec3.ZERO);
        entity.resetFallDistance();
    }

    @SubscribeEvent
    public static void interact(final PlayerInteractEvent.RightClickBlock event) {
        if (!inRealm(event.getLevel())) return;
        // These two items keep their normal block use in the realm.
        if (event.getItemStack().is(MyriadCalamity.HULK_HAMMER.get())
                || event.getItemStack().is(MyriadCalamity.DEBUG_PROJECTILE_STICK.get())) return;
        // All other block right-clicks are cancelled; the letter still works, but useLetter is
        // called only for a server player.
        event.setCanceled(true);
        if (event.getItemStack().is(MyriadCalamity.CHALLENGE_LETTER.get())) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            if (event.getEntity() instanceof ServerPlayer player) useLetter(player);
        } else event.setCancellationResult(InteractionResult.PASS);
    }

    @SubscribeEvent
    public static void protectBuckets(final PlayerInteractEvent.RightClickItem event) {
        // Any bucket use is cancelled in the realm.
        if (inRealm(event.getLevel()) && event.getItemStack().getItem() instanceof BucketItem) 
            event.setCanceled(true);
    }

    @SubscribeEvent
    public static void protectBreak(final BreakBlockEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !inRealm(level)) return;
        final ZombossArenaData data = ZombossArenaData.get(level.getServer());
        // Breaking is allowed only for the challenger on a tracked position that holds a base
        // block. Example: the challenger hitting a floor tile fails isBase and is cancelled.
        if (!canMineTombstone(event.getPlayer() instanceof ServerPlayer player && isChallenger(player, data), 
                data.tombstoneBases.contains(event.getPos()), 
                event.getState().is(MyriadCalamity.ZOMBOSS_TOMBSTONE_BASE.get())))
                    event.setCanceled(true);
    }

    @SubscribeEvent
    public static void tombstoneDamage(final LivingIncomingDamageEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel level) || !inRealm(level)) return;
        final ZombossArenaData data = ZombossArenaData.get(level.getServer());
        final Zomboss boss = data.boss;
        if (boss == null) return;
        // While the boss is dying the challenger takes no damage at all.
        if (boss.isDying() && event.getEntity() instanceof ServerPlayer player && isChallenger(player, data)) {
            event.setCanceled(true);
            return;
        }
        // Damage that bypasses invulnerability passes unscaled.
        if (event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return;
        float scale = 1.0F;
        final Entity attacker = event.getSource().getEntity(), direct = event.getSource().getDirectEntity();
        if (Zomboss.friendlySummonDamage(attacker, event.getEntity())
                || Zomboss.friendlySummonDamage(direct, event.getEntity())) {
                    event.setCanceled(true);
                    return;
        }
        // The attacker counts as the source when it is one of the boss's summons, otherwise the
        // direct entity, such as a projectile, is tried.
        final Entity summonSource = attacker != null && boss.ownsSummon(attacker) ? attacker : direct;
        if (summonSource != null && boss.ownsEncounterEntity(summonSource))
            scale *= boss.tombstoneEffects(summonSource.position()).outgoing()
                    * MyriadConfig.zombossSummonDamageMultiplier();
        // A summon being hit has its damage scaled again by the incoming effect at its own
        // position.
        if (boss.ownsSummon(event.getEntity())) scale *= boss.tombstoneEffects(event.getEntity().position()).incoming();
        if (scale != 1.0F) event.setAmount(event.getAmount() * scale);
    }

    @SubscribeEvent
    public static void protectPlace(final BlockEvent.EntityPlaceEvent event) {
        // All entity block placement in the realm is cancelled.
        if (event.getLevel() instanceof Level level && inRealm(level)) 
            event.setCanceled(true);
    }

    @SubscribeEvent
    public static void protectFluid(final BlockEvent.FluidPlaceBlockEvent event) {
        // Fluids can't place or change blocks in the realm.
        if (event.getLevel() instanceof Level level && inRealm(level)) 
            event.setCanceled(true);
    }

    @SubscribeEvent
    public static void protectExplosion(final ExplosionEvent.Detonate event) {
        // Clearing the block list leaves the explosion running but breaking no blocks.
        if (inRealm(event.getLevel())) event.getAffectedBlocks().clear();
    }
}

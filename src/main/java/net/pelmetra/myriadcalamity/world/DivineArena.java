/*
 * Runs a one-player boss encounter in a dedicated dimension around a giant cherry tree. useBranch
 * builds the arena the first time, saves where the player came from, spawns a DivineDragon on the
 * tree top and teleports the player in. All handlers share the saved DivineArenaData record
 * (owner, boss id, fighting flag, return points, rewards), and changes to it are marked with
 * setDirty. The server tick ends the encounter through release on timeout, absence or boss loss,
 * queues the reward when the boss finishes dissolving, and sends everyone except the owner home.
 * The other handlers cancel block edits, explosions and dimension travel in the realm, and turn an
 * arena death into a defeat; moves made by this class go through teleport, so travel does not
 * block them.
 */
package net.pelmetra.myriadcalamity.world;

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
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.animal.equine.SkeletonHorse;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FlowerBedBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.pelmetra.myriadcalamity.MyriadCalamity;
import net.pelmetra.myriadcalamity.entity.DivineDragon;

@EventBusSubscriber(modid = "myriad_calamity")
public final class DivineArena {
    public static final ResourceKey<Level> LEVEL = ResourceKey.create(Registries.DIMENSION, MyriadCalamity.id("divine_realm"));
    /**
     * Every piece of arena geometry is an offset from this point: the platform surface is at y
     * 128, and players stand at y 129.
     */
    public static final BlockPos CENTER = new BlockPos(0, 128, 0);
    /**
     * Radius of the sea lantern ring. rescueDroppedItems keeps items only outside it, and the
     * petals stop 3 blocks inside it.
     */
    public static final double EXCLUSION_RADIUS = 38.0;
    /**
     * Walkable edge of the platform. The tick pulls the owner back once they are farther than this
     * from the centre, and items beyond it are moved back.
     */
    public static final double OUTER_RADIUS = 86.0;
    /**
     * The trunk rises 22 blocks above CENTER (y 128 to 150), so the boss spawns on the top of the
     * trunk.
     */
    public static final double TREE_TOP_Y = 150.0;
    /**
     * Raising this makes saved worlds with a lower treeVersion clear and rebuild the arena through
     * upgradeTreeIfNeeded.
     */
    private static final int CURRENT_TREE_VERSION = 3;
    public static final BlockPos EXIT = CENTER.offset(0, 1, 80);
    /**
     * Ticks from createdAt to startsAt; the same count is also handed to the boss in
     * prepareForArena.
     */
    private static final int PREPARATION = 183;
    private static final int TICKET_DISTANCE = 8;
    /**
     * 36000 ticks, which is 30 minutes at 20 ticks per second, measured on the overworld clock
     * from createdAt.
     */
    private static final long MAX_ENCOUNTER_TICKS = 20L * 60L * 30L;
    // Players currently being moved by this class; their dimension change is never blocked.
    private static final Set<UUID> TRANSFERRING = new HashSet<>();

    /**
     * Holds only static members, so it is never instantiated.
     */
    private DivineArena() {
    }

    public static boolean inDivineRealm(final Level level) { return LEVEL.equals(level.dimension()); }

    /**
     * Other levels are ignored, so callers can pass any level without changing the weather outside
     * the realm.
     */
    public static void applyWeather(final Level level, final CloudWeather weather) {
        if (!inDivineRealm(level)) return;
        level.setRainLevel(weather.rain());
        level.setThunderLevel(weather.thunder());
    }

    /**
     * The 20-tick cooldown is set before any check, so a refused use also starts it. In the realm
     * the branch locks the fighting owner and sends anyone else home. Outside the realm a run of
     * guards must all pass before the arena is claimed.
     */
    public static void useBranch(final ServerPlayer player) {
        if (player.getCooldowns()
                .isOnCooldown(MyriadCalamity.EVERBLOSSOM_BRANCH.get().getDefaultInstance())) return;
        player.getCooldowns()
                .addCooldown(MyriadCalamity.EVERBLOSSOM_BRANCH.get().getDefaultInstance(), 20);
        var server = player.level().getServer();
        var data = DivineArenaData.get(server);
        if (inDivineRealm(player.level())) {
            if (data.fighting && player.getUUID().equals(data.owner)) {
                message(player, "divine_battle_locked");
                return;
            }
            returnHome(player, data);
            return;
        }
        // Outside the realm, any return point left over is stale, so it is dropped before a new
        // one can be recorded.
        if (data.returns.remove(player.getUUID()) != null) data.setDirty();
        if (CloudArena.inCloudRealm(player.level()) || ZombossArena.inRealm(player.level())) {
            message(player, "divine_stand_safely");
            return;
        }
        if (data.owner != null) {
            message(player, "divine_occupied");
            return;
        }
        if (player.level().getDifficulty() == Difficulty.PEACEFUL) {
            message(player, "divine_peaceful");
            return;
        }
        if (!player.onGround() || player.isPassenger() || player.isSleeping()) {
            message(player, "divine_stand_safely");
            return;
        }
        var arena = server.getLevel(LEVEL);
        if (arena == null) {
            message(player, "divine_unavailable");
            return;
        }
        // The ticket, the build and the chunk preload come before spawning, so the boss and the
        // player arrive in loaded chunks that already have the structure.
        refreshTicket(arena);
        buildOnce(arena, data);
        preloadArenaChunks(arena);
        // The dimension is stored as an id string together with the position and rotation;
        // returnHome parses it back later.
        data.returns.put(player.getUUID(), new DivineArenaData.ReturnPoint(player.level().dimension().identifier().toString(),
                player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot()));
        // The owner and the fighting flag are set before the boss is added, and data.boss is set
        // before addFreshEntity. Otherwise cleanOrphans would cancel the new dragon when it joins
        // the level.
        data.owner = player.getUUID();
        data.boss = null;
        data.fighting = true;
        data.createdAt = server.overworld().getGameTime();
        data.startsAt = data.createdAt + PREPARATION;
        data.setDirty();
        var boss = MyriadCalamity.DIVINE_DRAGON.get().create(arena, EntitySpawnReason.EVENT);
        if (boss != null) {
            boss.snapTo(0.5, TREE_TOP_Y, 0.5, 0.0F, 0.0F);
            boss.setArena(CENTER, player.getUUID());
            boss.prepareForArena(PREPARATION);
            data.boss = boss.getUUID();
            // A direct reference is kept so the tick can still find the boss when looking it up by
            // UUID returns nothing.
            if (arena.addFreshEntity(boss)) data.activeBoss = boss;
            else boss = null;
        }
        // Rollback: release frees the claim and the ticket. The return point goes too because the
        // player never left.
        if (boss == null) {
            release(arena, data);
            data.returns.remove(player.getUUID());
            data.setDirty();
            message(player, "divine_unavailable");
            return;
        }
        // Arrival point (0.5, 129, 68.5). Yaw 180 faces north toward the tree at the centre, and
        // pitch -20 tilts the view upward.
        teleport(player, arena, new Vec3(0.5, CENTER.getY() + 1.0, 68.5), 180.0F, -20.0F);
        // If the teleport did not leave the player in the realm, the encounter is undone the same
        // way as a failed spawn.
        if (!inDivineRealm(player.level())) {
            release(arena, data);
            data.returns.remove(player.getUUID());
            data.setDirty();
            message(player, "divine_unavailable");
            return;
        }
        applyWeather(arena, CloudWeather.phase(3));
        message(player, "divine_entered");
    }

    /**
     * The first call builds everything and records the current tree version. Later calls only
     * rebuild when the stored version is older.
     */
    private static void buildOnce(final ServerLevel level, final DivineArenaData data) {
        if (!data.built) {
            buildCloudPlatform(level);
            buildGiantSakuraTree(level);
            // The exit blocks are placed after the platform, which would otherwise leave smooth
            // quartz at (0, 128, 80) on the cross path.
            level.setBlock(EXIT.below(), Blocks.SEA_LANTERN.defaultBlockState(), Block.UPDATE_CLIENTS);
            level.setBlock(EXIT, Blocks.LODESTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
            data.built = true;
            data.treeVersion = CURRENT_TREE_VERSION;
            data.setDirty();
        } else {
            upgradeTreeIfNeeded(level, data);
        }
    }

    /**
     * Clearing comes first so older shapes do not stay mixed with the new ones. This is reached
     * from buildOnce and from tick, and only while an encounter is owned.
     */
    private static void upgradeTreeIfNeeded(final ServerLevel level, final DivineArenaData data) {
        if (!data.built || data.treeVersion >= CURRENT_TREE_VERSION) return;
        clearLegacyArenaStructures(level);
        buildCloudPlatform(level);
        buildGiantSakuraTree(level);
        level.setBlock(EXIT.below(), Blocks.SEA_LANTERN.defaultBlockState(), Block.UPDATE_CLIENTS);
        level.setBlock(EXIT, Blocks.LODESTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
        data.treeVersion = CURRENT_TREE_VERSION;
        data.setDirty();
    }

    /**
     * Clears a disc of radius 62 above the surface. Within radius 36 it clears 32 blocks up (y 129
     * to 160), which covers the trunk top at 150 and the leaf caps up to 145. Farther out it
     * clears only 6 blocks. The surface layer is left for buildCloudPlatform to overwrite.
     */
    private static void clearLegacyArenaStructures(final ServerLevel level) {
        var clearR = 62;
        var air = Blocks.AIR.defaultBlockState();
        for (var x = -clearR; x <= clearR; ++x) {
            for (var z = -clearR; z <= clearR; ++z) {
                var r = Math.hypot(x, z);
                if (r > clearR) continue;
                var maxDy = r <= 36.0 ? 32 : 6;
                for (var dy = 1; dy <= maxDy; ++dy) {
                    var pos = CENTER.offset(x, dy, z);
                    if (!level.getBlockState(pos).isAir()) level.setBlock(pos, air, Block.UPDATE_CLIENTS);
                }
            }
        }
    }

    /**
     * Four layers from y 125 to 128 across a disc of radius 88. Columns outside the walkable edge
     * also get a railing, with lantern pillars along it.
     */
    private static void buildCloudPlatform(final ServerLevel level) {
        var outer = 88;
        for (var x = -outer; x <= outer; ++x)
            for (var z = -outer; z <= outer; ++z) {
                var r = Math.hypot(x, z);
                if (r > outer) continue;
                // Lower layers shrink inward so the platform tapers like a cloud.
                for (var dy = -3; dy <= 0; ++dy) {
                    // A layer is kept where r <= 88 + 1.4*dy: at dy -1 that means r up to 86.6, at
                    // -2 up to 85.2 and at -3 up to 83.8.
                    if (r > outer + dy * 1.4) continue;
                    BlockState state;
                    // The first matching case picks the block. Below the surface, calcite goes at
                    // dy -1 and concrete under it. On the surface: moss and rooted dirt within r
                    // 31.5, the lantern ring at 38±0.85, dark prismarine between 85.2 and 86.4,
                    // diorite beyond that, a quartz cross and a quartz ring at 62, and snow with
                    // calcite everywhere else.
                    if (dy < 0) state = dy == -1 ? Blocks.CALCITE.defaultBlockState() : Blocks.WHITE_CONCRETE.defaultBlockState();
                    else if (r < EXCLUSION_RADIUS - 6.5) state = ((x * 7 + z * 13) & 3) == 0 ? Blocks.MOSS_BLOCK.defaultBlockState() : Blocks.ROOTED_DIRT.defaultBlockState();
                    else if (Math.abs(r - EXCLUSION_RADIUS) < 0.85) state = ((x + z) & 3) == 0 ? Blocks.SEA_LANTERN.defaultBlockState() : Blocks.PRISMARINE_BRICKS.defaultBlockState();
                    else if (r > OUTER_RADIUS - 0.8 && r <= OUTER_RADIUS + 0.4) state = Blocks.DARK_PRISMARINE.defaultBlockState();
                    else if (r > OUTER_RADIUS + 0.4) state = Blocks.POLISHED_DIORITE.defaultBlockState();
                    else if (Math.abs(x) <= 1 || Math.abs(z) <= 1 || Math.abs(r - (EXCLUSION_RADIUS + 24.0)) < 0.75) state = Blocks.SMOOTH_QUARTZ.defaultBlockState();
                    else state = ((x * 11 + z * 17) & 7) == 0 ? Blocks.CALCITE.defaultBlockState() : Blocks.SNOW_BLOCK.defaultBlockState();
                    level.setBlock(CENTER.offset(x, dy, z), state, Block.UPDATE_CLIENTS);
                }
                // Columns inside r 86.5 are finished. The rim band out to 88 gets a glass railing
                // at y 129.
                if (r <= OUTER_RADIUS + 0.5) continue;
                level.setBlock(CENTER.offset(x, 1, z), Blocks.WHITE_STAINED_GLASS.defaultBlockState(), Block.UPDATE_CLIENTS);
                var angle = Math.atan2(z, x);
                var deg = Math.toDegrees(angle);
                // atan2 gives degrees in -180..180, and this folds them into 0..20. For example,
                // -30 % 20 is -10, +20 gives 10, and % 20 leaves 10.
                var mod = ((deg % 20.0) + 20.0) % 20.0;
                // A pillar with a lantern every 20 degrees along the rim.
                if (!(r > OUTER_RADIUS + 0.8) || !(r < OUTER_RADIUS + 1.9) || !(mod < 0.9 || mod > 19.1)) continue;
                // The pillar replaces the glass at y 129, rises to y 131 and ends in a lantern at
                // y 132. This happens only in the band from 86.8 to 87.9 and within 0.9 degrees of
                // a multiple of 20.
                level.setBlock(CENTER.offset(x, 1, z), Blocks.QUARTZ_PILLAR.defaultBlockState(), Block.UPDATE_CLIENTS);
                level.setBlock(CENTER.offset(x, 2, z), Blocks.QUARTZ_PILLAR.defaultBlockState(), Block.UPDATE_CLIENTS);
                level.setBlock(CENTER.offset(x, 3, z), Blocks.QUARTZ_PILLAR.defaultBlockState(), Block.UPDATE_CLIENTS);
                level.setBlock(CENTER.offset(x, 4, z), Blocks.SEA_LANTERN.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
    }

    /**
     * The wood goes down first: trunk, then roots, then boughs. The leaf clusters only fill air,
     * so they never replace wood, and the petals come last because they need the final surface
     * below them.
     */
    private static void buildGiantSakuraTree(final ServerLevel level) {
        var cherryWood = Blocks.CHERRY_WOOD.defaultBlockState();
        var strippedCherry = Blocks.STRIPPED_CHERRY_WOOD.defaultBlockState();
        var darkWood = Blocks.DARK_OAK_WOOD.defaultBlockState();
        var leaves = Blocks.CHERRY_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true);
        var moss = Blocks.MOSS_BLOCK.defaultBlockState();

        // 23 trunk layers. The layer centre twists by up to 1.2 blocks, most at mid-height because
        // sin(t*pi) peaks at t 0.5, and returns to zero at both ends. The radius narrows from 12.8
        // at the base to 7.0 at the top; at t 0.5 it is about 9.1.
        for (var dy = 0; dy <= 22; ++dy) {
            var t = dy / 22.0;
            var twistAngle = t * Math.PI * 0.85;
            var cx = Math.cos(twistAngle) * (1.2 * Math.sin(t * Math.PI));
            var cz = Math.sin(twistAngle) * (1.2 * Math.sin(t * Math.PI));
            var radius = 7.0 + 5.8 * Math.pow(1.0 - t, 1.45);
            // The 2-block margin covers the flute, which can push the edge out by up to 1.1 beyond
            // radius.
            var bound = (int) Math.ceil(radius + 2.0);
            for (var x = -bound; x <= bound; ++x)
                for (var z = -bound; z <= bound; ++z) {
                    var dx = x - cx;
                    var dz = z - cz;
                    var ang = Math.atan2(dz, dx);
                    // Seven lobes run around the trunk and twist with height. Their depth shrinks
                    // from 1.1 at the base to 0.385 at the top.
                    var flute = Math.sin(ang * 7.0 + dy * 0.22) * (1.1 * (1.0 - t * 0.65));
                    var dist = Math.hypot(dx, dz);
                    if (dist > radius + flute) continue;
                    // A position hash mixes the wood: about one in four blocks is dark oak, and of
                    // the rest about one in eight is stripped cherry.
                    var st = ((x * 5 + dy * 3 + z * 7) & 3) == 0 ? darkWood : ((x + dy + z) & 7) == 0 ? strippedCherry : cherryWood;
                    level.setBlock(CENTER.offset(x, dy, z), st, Block.UPDATE_CLIENTS);
                }
        }

        // Twelve roots, 30 degrees apart, with the odd ones shifted by 0.1 rad. Lengths cycle
        // through 23, 25.4 and 27.8. Each root starts 10 blocks up at r 6.2 and arches down to the
        // surface, thinning from 3.6 to about 1.6 along its 37 samples.
        for (var i = 0; i < 12; ++i) {
            var baseAngle = i * (Math.PI * 2.0 / 12.0) + (i % 2) * 0.1;
            var rootLen = 23.0 + (i % 3) * 2.4;
            for (var s = 0; s <= 36; ++s) {
                var u = s / 36.0;
                var a = baseAngle + Math.sin(u * Math.PI * 1.5) * 0.2;
                var r = 6.2 + u * rootLen;
                var y = 10.0 * Math.pow(1.0 - u, 1.55) + Math.sin(u * Math.PI) * 3.6 * (1.0 - 0.35 * u);
                var thick = 3.6 * (1.0 - 0.56 * u);
                var x = Math.cos(a) * r;
                var z = Math.sin(a) * r;
                placeWoodBlob(level, x, y, z, thick, cherryWood, strippedCherry, darkWood);
                // Along the outer part of a root, every third sample that is still above y 1.2
                // gets a column of wood from the surface up to just below the root.
                if (u > 0.22 && y > 1.2 && s % 3 == 0) {
                    var gx = (int) Math.round(x);
                    var gz = (int) Math.round(z);
                    for (var fy = 1; fy < (int) y; ++fy) {
                        var pillar = ((gx + fy + gz) & 1) == 0 ? darkWood : cherryWood;
                        level.setBlock(CENTER.offset(gx, fy, gz), pillar, Block.UPDATE_CLIENTS);
                    }
                }
            }
        }

        // Nine boughs, 40 degrees apart. Each starts 14 blocks up at r 5.8 and slopes down 6.5
        // blocks over a length of 11 or 13.6.
        for (var b = 0; b < 9; ++b) {
            var angle = b * (Math.PI * 2.0 / 9.0) + 0.36;
            var boughLen = 11.0 + (b % 2) * 2.6;
            for (var s = 0; s <= 18; ++s) {
                var u = s / 18.0;
                var a = angle + Math.sin(u * Math.PI) * 0.16;
                var r = 5.8 + u * boughLen;
                var y = 14.0 - u * 6.5 + Math.sin(u * Math.PI) * 1.4;
                var thick = 2.35 * (1.0 - 0.45 * u);
                placeWoodBlob(level, Math.cos(a) * r, y, Math.sin(a) * r, thick, cherryWood, strippedCherry, darkWood);
            }
        }

        // Outer tier of blossom clusters: 20 around r 22.5 to 26.7, low down, with leaves capped
        // at y 137. The two tiers after it sit closer in and higher, capped at 141 and 145.
        for (var i = 0; i < 20; ++i) {
            var ang = i * (Math.PI * 2.0 / 20.0) + (i % 2) * 0.06;
            var r = 22.5 + (i % 3) * 2.1;
            var cy = 4.6 + (i % 2) * 1.4;
            placeWeepingBlossomCluster(level, Math.cos(ang) * r, cy, Math.sin(ang) * r, 5.4 + (i % 2) * 0.8, 3.1, 6, 137, leaves);
        }
        for (var i = 0; i < 16; ++i) {
            var ang = i * (Math.PI * 2.0 / 16.0) + 0.19;
            var r = 15.2 + (i % 3) * 1.6;
            var cy = 8.8 + (i % 2) * 1.3;
            placeWeepingBlossomCluster(level, Math.cos(ang) * r, cy, Math.sin(ang) * r, 4.5 + (i % 2) * 0.6, 2.7, 5, 141, leaves);
        }
        for (var i = 0; i < 10; ++i) {
            var ang = i * (Math.PI * 2.0 / 10.0) + 0.31;
            var r = 9.8 + (i % 2) * 1.8;
            var cy = 12.4 + (i % 2);
            placeWeepingBlossomCluster(level, Math.cos(ang) * r, cy, Math.sin(ang) * r, 3.4, 2.2, 4, 145, leaves);
        }

        // Scatter pink petals on the ground ring around the trunk.
        for (var x = -35; x <= 35; ++x)
            for (var z = -35; z <= 35; ++z) {
                var r = Math.hypot(x, z);
                // Petals go only on the ring from r 14 to 35, and only on an air block at y 129
                // whose block below is one of the listed surfaces.
                if (r < 14.0 || r > EXCLUSION_RADIUS - 3.0) continue;
                var ground = CENTER.offset(x, 1, z);
                var below = level.getBlockState(ground.below());
                if (!level.getBlockState(ground).isAir()
                        || !(below.is(Blocks.MOSS_BLOCK) || below.is(Blocks.CHERRY_WOOD) || below.is(Blocks.DARK_OAK_WOOD)
                        || below.is(Blocks.ROOTED_DIRT) || below.is(Blocks.SNOW_BLOCK) || below.is(Blocks.CALCITE))) continue;
                var h = Math.abs(x * 31 + z * 17);
                var nearEdge = r >= EXCLUSION_RADIUS - 18.0 && r <= EXCLUSION_RADIUS - 4.5;
                // A spot is kept when h is a multiple of 6, or when it lies between r 20 and 33.5
                // and h is a multiple of 3. So the outer band gets about twice as many petals.
                if (!nearEdge || h % 3 != 0) if (h % 6 != 0) continue;
                // Wood under a petal spot becomes moss. The check below still reads the old state,
                // so those spots keep their petals, while snow and calcite spots get none.
                if (below.is(Blocks.CHERRY_WOOD) || below.is(Blocks.DARK_OAK_WOOD))
                    level.setBlock(ground.below(), moss, Block.UPDATE_CLIENTS);
                if (!below.is(Blocks.MOSS_BLOCK) && !below.is(Blocks.ROOTED_DIRT)
                        && !below.is(Blocks.CHERRY_WOOD) && !below.is(Blocks.DARK_OAK_WOOD)) continue;
                // Gives 1 to 4 petals per block, taken from the same hash.
                var petals = 1 + (h % 4);
                level.setBlock(ground, Blocks.PINK_PETALS.defaultBlockState().setValue(FlowerBedBlock.AMOUNT, petals), Block.UPDATE_CLIENTS);
            }
    }

    /**
     * Fills a sphere in coordinates relative to CENTER, rounding the centre to whole blocks.
     * Offsets below the platform surface are skipped.
     */
    private static void placeWoodBlob(final ServerLevel level, final double cx, final double cy, final double cz,
                                      final double radius, final BlockState primary, final BlockState stripped, final BlockState dark) {
        var r = (int) Math.ceil(radius);
        var bx = (int) Math.round(cx);
        var by = (int) Math.round(cy);
        var bz = (int) Math.round(cz);
        for (var dx = -r; dx <= r; ++dx)
            for (var dy = -r; dy <= r; ++dy)
                for (var dz = -r; dz <= r; ++dz) {
                    // The test uses the exact radius, and the rounded-up r only bounds the loops.
                    // For radius 2.35 the loops run from -3 to 3, but only offsets with a squared
                    // distance up to 5.52 are kept.
                    if (dx * dx + dy * dy + dz * dz > radius * radius) continue;
                    var wy = by + dy;
                    if (wy < 0) continue;
                    var st = ((bx + dx + wy + bz + dz) & 3) == 0 ? dark : ((bx + dx + bz + dz) & 7) == 0 ? stripped : primary;
                    level.setBlock(CENTER.offset(bx + dx, wy, bz + dz), st, Block.UPDATE_CLIENTS);
                }
    }

    /**
     * Fills an ellipsoid with horizontal radius rxRadius and vertical radius ryRadius. It fills
     * only air, only from world y 129 up to maxWorldY, and then hangs strands of leaves under the
     * outer columns.
     */
    private static void placeWeepingBlossomCluster(final ServerLevel level, final double cx, final double cy, final double cz,
                                                   final double rxRadius, final double ryRadius, final int maxHang,
                                                   final int maxWorldY, final BlockState leaves) {
        var rx = (int) Math.ceil(rxRadius);
        var ry = (int) Math.ceil(ryRadius);
        var bx = (int) Math.round(cx);
        var by = (int) Math.round(cy);
        var bz = (int) Math.round(cz);
        for (var dx = -rx; dx <= rx; ++dx)
            for (var dz = -rx; dz <= rx; ++dz) {
                var hNorm = (dx * dx + dz * dz) / (rxRadius * rxRadius);
                if (hNorm > 1.0) continue;
                // Records the lowest in-range cell of the column, even when that cell was already
                // occupied; Integer.MAX_VALUE means no cell of the column was in range.
                var lowestDy = Integer.MAX_VALUE;
                for (var dy = -ry; dy <= ry; ++dy) {
                    var vNorm = (dy * dy) / (ryRadius * ryRadius);
                    if (hNorm + vNorm > 1.0) continue;
                    var relY = by + dy;
                    var worldY = CENTER.getY() + relY;
                    if (worldY < CENTER.getY() + 1 || worldY > maxWorldY) continue;
                    var pos = CENTER.offset(bx + dx, relY, bz + dz);
                    if (level.getBlockState(pos).isAir()) level.setBlock(pos, leaves, Block.UPDATE_CLIENTS);
                    if (relY < lowestDy) lowestDy = relY;
                }
                if (lowestDy == Integer.MAX_VALUE || hNorm < 0.28) continue;

                // Hanging strands below the outer part of the cluster, length picked from a position hash.
                var hash = Math.abs((bx + dx) * 37 + (bz + dz) * 19);
                // A hash divisible by 3 gives a strand of 1 to maxHang blocks, one divisible by 5
                // gives a single block, and anything else gives none. For example, hash 15 with
                // maxHang 6 gives 1 + 5 % 6 = 6.
                var hang = hash % 3 == 0 ? 1 + (hash / 3) % maxHang : (hash % 5 == 0 ? 1 : 0);
                for (var h = 1; h <= hang; ++h) {
                    var relY = lowestDy - h;
                    var worldY = CENTER.getY() + relY;
                    if (worldY < CENTER.getY() + 1 || worldY > maxWorldY) break;
                    var pos = CENTER.offset(bx + dx, relY, bz + dz);
                    // A strand stops at the first block that is not air, so it never passes
                    // through wood.
                    if (!level.getBlockState(pos).isAir()) break;
                    level.setBlock(pos, leaves, Block.UPDATE_CLIENTS);
                }
            }
    }

    /**
     * Runs after every server tick in this order: tree upgrade, item rescue every 20 ticks,
     * encounter state, weather, ticket refresh every 100 ticks, then the per-player pass.
     */
    @SubscribeEvent
    public static void tick(final ServerTickEvent.Post event) {
        var server = event.getServer();
        var arena = server.getLevel(LEVEL);
        if (arena == null) return;
        var data = DivineArenaData.get(server);
        // An upgrade happens only while an encounter is owned, because the arena chunks are kept
        // loaded then.
        if (data.built && data.treeVersion < CURRENT_TREE_VERSION && data.owner != null) {
            upgradeTreeIfNeeded(arena, data);
        }
        var now = server.overworld().getGameTime();
        // Phase 2 is the default weather; only a live boss replaces it with its own.
        var weather = CloudWeather.phase(2);
        if (now % 20L == 0L) rescueDroppedItems(arena);
        var owner = data.owner == null ? null : server.getPlayerList().getPlayer(data.owner);
        // The encounter ends when the owner is offline, has left the realm, or has run past the
        // 30-minute limit. This check applies after victory as well.
        if (data.owner != null && (owner == null || !inDivineRealm(owner.level()) || now - data.createdAt > MAX_ENCOUNTER_TICKS)) {
            if (owner != null) message(owner, "divine_interrupted");
            release(arena, data);
        } else if (data.fighting && owner != null) {
            if (arena.getDifficulty() == Difficulty.PEACEFUL) {
                message(owner, "divine_peaceful");
                release(arena, data);
            } else {
                // The boss found by its saved UUID is preferred. The cached reference is used only
                // when its UUID matches that saved UUID.
                Entity entity = data.boss == null ? null : arena.getEntity(data.boss);
                DivineDragon registeredBoss = entity instanceof DivineDragon found ? found : null;
                DivineDragon activeBoss = data.activeBoss;
                if (activeBoss != null && !activeBoss.getUUID().equals(data.boss)) activeBoss = null;
                DivineDragon boss = registeredBoss != null ? registeredBoss : activeBoss;
                // On victory, fighting is cleared but the owner is kept, so the owner stays and is
                // reminded that the way back is open. The reward is queued, not handed over here.
                if (boss != null && boss.isDissolveComplete()) {
                    data.fighting = false;
                    data.pendingRewards.add(owner.getUUID());
                    data.setDirty();
                    boss.discard();
                    message(owner, "divine_complete");
                } else if (DivineArenaData.isMissingBossInterrupted(registeredBoss != null,
                        activeBoss != null && !activeBoss.isRemoved() && (activeBoss.isAlive() || activeBoss.isDissolving()),
                        now - data.createdAt) || boss != null && (boss.isRemoved() || !boss.isAlive() && !boss.isDissolving())) {
                    message(owner, "divine_interrupted");
                    release(arena, data);
                } else if (boss == null) {
                    refreshTicket(arena);
                } else {
                    weather = boss.weather();
                }
            }
        }
        applyWeather(arena, weather);
        if (data.owner != null && now % 100L == 0L) refreshTicket(arena);
        for (var player : server.getPlayerList().getPlayers()) {
            // Every online player is checked, wherever they are, so a reward waiting for free
            // inventory space is retried every 20 ticks.
            if (now % 20L == 0L) deliverReward(player, data);
            var isOwner = player.getUUID().equals(data.owner);
            // A non-owner with a return point is sent home, or has the point dropped once already
            // outside. This also covers a former owner after release, who is no longer the owner
            // but keeps a point.
            if (data.returns.containsKey(player.getUUID()) && !isOwner && player.isAlive()) {
                if (inDivineRealm(player.level())) returnHome(player, data);
                else {
                    data.returns.remove(player.getUUID());
                    data.setDirty();
                }
                continue;
            }
            if (!inDivineRealm(player.level()) || player.isSpectator()) continue;
            // Any other player in the realm without a return point is sent to the overworld spawn
            // by returnHome.
            if (!isOwner) { returnHome(player, data); continue; }
            var dx = player.getX() - CENTER.getX() - 0.5;
            var dz = player.getZ() - CENTER.getZ() - 0.5;
            var distance = Math.hypot(dx, dz);
            // Pull the owner back onto the platform when leaving its bounds.
            if (player.getY() < CENTER.getY() - 2.0 || player.getY() > CENTER.getY() + 107.0
                    || distance > OUTER_RADIUS) {
                // The horizontal offset is scaled to r 84.5. At a distance of 100 the scale is
                // 0.845, which puts the player at 84.5 in the same direction. If only the height
                // was out of range, the scale is 1 and only y is reset to 129. Math.max avoids
                // dividing by zero at the centre.
                var scale = Math.min(1.0, (OUTER_RADIUS - 1.5) / Math.max(1.0, distance));
                var safe = new Vec3(CENTER.getX() + 0.5 + dx * scale, CENTER.getY() + 1.0,
                        CENTER.getZ() + 0.5 + dz * scale);
                teleport(player, arena, safe, player.getYRot(), player.getXRot());
                message(player, "divine_boundary");
            }
            // After victory the owner is reminded every 60 ticks that they can leave.
            if (!data.fighting && now % 60L == 0L) message(player, "divine_return_ready");
        }
    }

    /**
     * Loads the 3 by 7 chunks covering x -16 to 47 and z -16 to 95, which includes the arrival
     * point at z 68 and the exit at z 80.
     */
    private static void preloadArenaChunks(final ServerLevel arena) {
        for (var cx = -1; cx <= 1; ++cx)
            for (var cz = -1; cz <= 5; ++cz) arena.getChunk(cx, cz);
    }

    private static void refreshTicket(final ServerLevel arena) {
        // A radius-8 ticket around the centre chunk. tick adds it again every 100 ticks while an
        // encounter is owned, and release removes it.
        arena.getChunkSource().addTicketWithRadius(TicketType.PORTAL, ChunkPos.containing(CENTER), TICKET_DISTANCE);
    }

    // Items that fell off the platform or landed near the tree are moved back to the arrival point.
    private static void rescueDroppedItems(final ServerLevel arena) {
        // Covers 140 blocks on each side of the origin horizontally, from y 0 to 260.
        var area = new AABB(-140.0, 0.0, -140.0, 140.0, 260.0, 140.0);
        for (var item : arena.getEntitiesOfClass(ItemEntity.class, area)) {
            var dx = item.getX() - CENTER.getX() - 0.5;
            var dz = item.getZ() - CENTER.getZ() - 0.5;
            var d = Math.hypot(dx, dz);
            // Items are left alone only on the walkable band between r 38 and 86 and no lower than
            // y 126. All others go to the arrival point with their motion and fall distance reset.
            if (item.getY() >= CENTER.getY() - 2.0 && d <= OUTER_RADIUS && d >= EXCLUSION_RADIUS) continue;
            item.teleportTo(CENTER.getX() + 0.5, CENTER.getY() + 1.25, 68.5);
            item.setDeltaMovement(Vec3.ZERO);
            item.fallDistance = 0.0;
        }
    }

    /**
     * Delivery succeeds only when the inventory accepts the stack, which moves the player from
     * pending to rewarded. Because this runs on multiples of 20 ticks, the check for multiples of
     * 100 makes every fifth failed try show the pending message.
     */
    private static void deliverReward(final ServerPlayer player, final DivineArenaData data) {
        var id = player.getUUID();
        if (!data.pendingRewards.contains(id)) return;
        var reward = MyriadCalamity.DIVINE_DRAGON_TEARS.get().getDefaultInstance();
        if (player.getInventory().add(reward)) {
            data.pendingRewards.remove(id);
            data.rewarded.add(id);
            data.setDirty();
            message(player, "divine_reward");
        } else if (player.level().getServer().overworld().getGameTime() % 100L == 0L)
            message(player, "divine_reward_pending");
    }

    /**
     * Discards the boss found by its UUID, or the cached one if its UUID matches. It then frees
     * the owner, boss and fighting fields and drops the chunk ticket. With no owner or boss, it
     * only clears the fields and the ticket.
     */
    private static void release(final ServerLevel arena, final DivineArenaData data) {
        if (data.boss != null) {
            var boss = arena.getEntity(data.boss);
            if (boss instanceof DivineDragon) boss.discard();
            else if (data.activeBoss != null && data.boss.equals(data.activeBoss.getUUID())) data.activeBoss.discard();
        }
        if (data.owner != null) {
            var owner = arena.getServer().getPlayerList().getPlayer(data.owner);
            // The owner keeps a return point only while online and still in the realm, so the next
            // tick can send them home.
            if (owner == null || !inDivineRealm(owner.level())) data.returns.remove(data.owner);
        }
        data.owner = null;
        data.boss = null;
        data.activeBoss = null;
        data.fighting = false;
        data.setDirty();
        arena.getChunkSource().removeTicketWithRadius(TicketType.PORTAL, ChunkPos.containing(CENTER), TICKET_DISTANCE);
    }

    /**
     * Goes back to the saved dimension and position when the id parses, names a level other than
     * the arena, and findSafe finds a spot there. Otherwise it uses the overworld respawn point.
     * The return point is removed only after the player has really left the realm, so a failed
     * teleport is tried again from tick.
     */
    private static void returnHome(final ServerPlayer player, final DivineArenaData data) {
        var ticket = data.returns.get(player.getUUID());
        var target = player.level().getServer().overworld();
        var destination = (Vec3) null;
        var yaw = player.getYRot();
        var pitch = player.getXRot();
        if (ticket != null) {
            var id = Identifier.tryParse(ticket.dimension());
            var saved = id == null ? null : player.level().getServer().getLevel(ResourceKey.create(Registries.DIMENSION, id));
            if (saved != null && !inDivineRealm(saved)) {
                target = saved;
                destination = findSafe(target, player, new Vec3(ticket.x(), ticket.y(), ticket.z()));
                yaw = ticket.yaw();
                pitch = ticket.pitch();
            }
        }
        if (destination == null) {
            target = player.level().getServer().overworld();
            // adjustSpawnLocation picks a position near the respawn point, and the player is
            // placed at the bottom centre of that block.
            destination = player.adjustSpawnLocation(target, target.getRespawnData().pos()).getBottomCenter();
        }
        // The owner's encounter is released before they leave, so cleanup sees the owner still in
        // the realm.
        if (player.getUUID().equals(data.owner)) {
            var arena = player.level().getServer().getLevel(LEVEL);
            if (arena != null) release(arena, data);
        }
        teleport(player, target, destination, yaw, pitch);
        if (!inDivineRealm(player.level())) {
            data.returns.remove(player.getUUID());
            data.setDirty();
            message(player, "divine_returned");
        }
    }

    // Searches growing square rings around the origin, alternating up and down, for a spot the player fits in.
    private static Vec3 findSafe(final ServerLevel level, final ServerPlayer player, final Vec3 origin) {
        for (var radius = 0; radius <= 4; ++radius)
            for (var y = 0; y <= 12; ++y)
                for (var sign : new int[]{1, -1}) {
                    if (y == 0 && sign == -1) continue;
                    for (var x = -radius; x <= radius; ++x)
                        for (var z = -radius; z <= radius; ++z) {
                            if (radius > 0 && Math.max(Math.abs(x), Math.abs(z)) != radius) continue;
                            var pos = origin.add(x, y * sign, z);
                            var block = BlockPos.containing(pos);
                            if (!level.isInWorldBounds(block) || !level.getWorldBorder().isWithinBounds(block)) continue;
                            // Loads the chunk so the fluid, block and collision checks read the
                            // real terrain.
                            level.getChunkAt(block);
                            // A spot needs no fluid at the feet or the head, and a block below
                            // with a sturdy top face.
                            if (!level.getFluidState(block).isEmpty() || !level.getFluidState(block.above()).isEmpty()
                                    || !level.getBlockState(block.below()).isFaceSturdy(level, block.below(), Direction.UP)) continue;
                            if (level.noCollision(player, player.getBoundingBox().move(pos.subtract(player.position())))) return pos;
                        }
                }
        return null;
    }

    /**
     * Marking the player in TRANSFERRING lets travel skip its lock. The finally block clears the
     * mark even when the teleport throws. An empty relative set means all coordinates are
     * absolute, and the cleared velocity and fall distance stop damage from a carried-over fall.
     */
    private static void teleport(final ServerPlayer player, final ServerLevel level, final Vec3 pos, final float yaw, final float pitch) {
        TRANSFERRING.add(player.getUUID());
        try {
            player.stopRiding();
            player.setNoGravity(false);
            player.teleportTo(level, pos.x, pos.y, pos.z, Set.of(), yaw, pitch, true);
            player.setDeltaMovement(Vec3.ZERO);
            player.resetFallDistance();
        } finally {
            TRANSFERRING.remove(player.getUUID());
        }
    }

    private static void message(final ServerPlayer player, final String key) {
        // Shows a translated text in the action bar; every key shares the message.myriad_calamity
        // prefix.
        player.sendOverlayMessage(Component.translatable("message.myriad_calamity." + key));
    }

    @SubscribeEvent
    public static void exitInteraction(final PlayerInteractEvent.RightClickBlock event) {
        if (!inDivineRealm(event.getLevel()) || event.getItemStack().is(MyriadCalamity.DEBUG_PROJECTILE_STICK.get())) return;
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (event.getEntity() instanceof ServerPlayer player && event.getPos().equals(EXIT)) {
            var data = DivineArenaData.get(player.level().getServer());
            if (data.fighting && player.getUUID().equals(data.owner)) message(player, "divine_battle_locked");
            else returnHome(player, data);
        } else if (event.getEntity() instanceof ServerPlayer player
                && event.getItemStack().is(MyriadCalamity.EVERBLOSSOM_BRANCH.get())) {
            useBranch(player);
        }
    }

    @SubscribeEvent
    public static void protectBreak(final BreakBlockEvent event) {
        if (event.getLevel() instanceof Level level && inDivineRealm(level)) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void protectPlace(final BlockEvent.EntityPlaceEvent event) {
        if (event.getLevel() instanceof Level level && inDivineRealm(level)) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void protectFluid(final BlockEvent.FluidPlaceBlockEvent event) {
        if (event.getLevel() instanceof Level level && inDivineRealm(level)) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void protectExplosion(final ExplosionEvent.Detonate event) {
        if (inDivineRealm(event.getLevel())) event.getAffectedBlocks().clear();
    }

    @SubscribeEvent
    public static void travel(final EntityTravelToDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || TRANSFERRING.contains(player.getUUID())) return;
        var data = DivineArenaData.get(player.level().getServer());
        if (inDivineRealm(player.level()) && data.fighting && player.getUUID().equals(data.owner)) {
            event.setCanceled(true);
            message(player, "divine_battle_locked");
        }
    }

    @SubscribeEvent
    public static void defeat(final LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !inDivineRealm(player.level())) return;
        var data = DivineArenaData.get(player.level().getServer());
        if (!data.returns.containsKey(player.getUUID())) return;
        // Arena deaths are not fatal: the player survives and the encounter ends.
        event.setCanceled(true);
        player.setHealth(1.0F);
        player.clearFire();
        player.invulnerableTime = 60;
        if (player.getUUID().equals(data.owner)) release(player.level(), data);
        message(player, "divine_defeated");
    }

    @SubscribeEvent
    public static void logout(final PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        var data = DivineArenaData.get(player.level().getServer());
        var arena = player.level().getServer().getLevel(LEVEL);
        if (arena != null && player.getUUID().equals(data.owner)) release(arena, data);
    }

    @SubscribeEvent
    public static void login(final PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        var data = DivineArenaData.get(player.level().getServer());
        var arena = player.level().getServer().getLevel(LEVEL);
        if (arena != null && player.getUUID().equals(data.owner)) release(arena, data);
    }

    @SubscribeEvent
    public static void respawn(final PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        var data = DivineArenaData.get(player.level().getServer());
        var arena = player.level().getServer().getLevel(LEVEL);
        if (arena != null && player.getUUID().equals(data.owner)) release(arena, data);
    }

    @SubscribeEvent
    public static void cleanOrphans(final EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !inDivineRealm(level)) return;
        if (event.getEntity() instanceof LightningBolt bolt) bolt.setVisualOnly(true);
        if (event.getEntity() instanceof SkeletonHorse horse && horse.isTrap()) {
            event.setCanceled(true);
            return;
        }
        // Only the boss of the running encounter may exist in the arena.
        if (!(event.getEntity() instanceof DivineDragon boss) || !boss.isArenaBoss()) return;
        var data = DivineArenaData.get(level.getServer());
        if (!data.fighting || !boss.getUUID().equals(data.boss)) event.setCanceled(true);
    }
}

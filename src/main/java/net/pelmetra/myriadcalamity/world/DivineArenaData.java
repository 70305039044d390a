/*
 * Keeps one server-wide record of the divine arena in the overworld's data storage, fetched
 * through get. load and save map it to and from a compound tag, key for key, and the type's codec
 * routes through that pair. The type's factory builds the record with LegacySavedData.load,
 * passing a separate key name, this class's loader and its empty constructor. The fields are
 * package-visible and have no accessors, and activeBoss lives only in memory.
 * isMissingBossInterrupted is a pure check on two lookup results and the elapsed ticks.
 */
package net.pelmetra.myriadcalamity.world;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.pelmetra.myriadcalamity.entity.DivineDragon;

/** Persists the divine arena's encounter, player return points and rewards. */
final class DivineArenaData extends SavedData {
	private static final SavedDataType<DivineArenaData> TYPE = new SavedDataType<>(
		Identifier.fromNamespaceAndPath("myriad_calamity", "divine_arena"),
		level -> LegacySavedData.load(level, "myriad_calamity_divine_arena",
			DivineArenaData::load, DivineArenaData::new),
		level -> CompoundTag.CODEC.xmap(DivineArenaData::load, DivineArenaData::save)
	);
	/**
	 * Ticks after the encounter starts during which a boss that is neither registered nor cached
	 * is still waited for (its chunk may be loading), 10 seconds.
	 */
	private static final long MISSING_BOSS_GRACE_TICKS = 200L;

	/** Recorded return destination. */
	record ReturnPoint(String dimension, double x, double y, double z, float yaw, float pitch) {}

	boolean built;
	int treeVersion;
	UUID owner;
	UUID boss;
	boolean fighting;
	long createdAt;
	long startsAt;
	final Map<UUID, ReturnPoint> returns = new HashMap<>();
	final Set<UUID> pendingRewards = new HashSet<>();
	final Set<UUID> rewarded = new HashSet<>();
	/** Not written by save(): the boss entity of the running encounter, found again by UUID after a reload. */
	transient DivineDragon activeBoss;

	/** True only when the boss is neither registered nor usable from the cache and the grace time has passed. */
	static boolean isMissingBossInterrupted(boolean registeredFound, boolean cachedUsable, long elapsedTicks) {
		// The comparison is strict, so with neither lookup succeeding, 200 elapsed ticks still
		// waits and 201 interrupts. A success from either lookup alone always gives false.
		return !registeredFound && !cachedUsable && elapsedTicks > MISSING_BOSS_GRACE_TICKS;
	}

	/** Returns server-wide arena state. */
	static DivineArenaData get(MinecraftServer server) {
		// The overworld's storage is used whatever dimension the caller is in, so every caller
		// shares one instance; computeIfAbsent builds it through TYPE's factory when none is
		// loaded yet.
		return server.overworld().getDataStorage().computeIfAbsent(TYPE);
	}

	/** Reads the arena persistence document. */
	static DivineArenaData load(CompoundTag root) {
		var data = new DivineArenaData();
		data.built = root.getBooleanOr("Built", false);
		data.treeVersion = root.getIntOr("TreeVersion", 0);
		// An absent or unreadable UUID becomes null, and save omits null UUIDs, so an unset owner
		// or boss round-trips as null.
		data.owner = root.read("Owner", UUIDUtil.CODEC).orElse(null);
		data.boss = root.read("Boss", UUIDUtil.CODEC).orElse(null);
		data.fighting = root.getBooleanOr("Fighting", false);
		data.createdAt = root.getLongOr("CreatedAt", 0L);
		data.startsAt = root.getLongOr("StartsAt", 0L);
		// An entry is dropped entirely when it is not a compound, lacks a player id, or has a
		// non-finite coordinate. A non-finite yaw or pitch is only reset to 0. A missing dimension
		// becomes an empty string, and a repeated player id keeps the later entry.
		for (var value : root.getListOrEmpty("Returns")) {
			if (!(value instanceof CompoundTag entry)) {continue;}
			var id = entry.read("Player", UUIDUtil.CODEC).orElse(null);
			if (id == null) {continue;}
			double x = entry.getDoubleOr("X", 0.0D), y = entry.getDoubleOr("Y", 0.0D), z = entry.getDoubleOr("Z", 0.0D);
			if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) {continue;}
			float yaw = entry.getFloatOr("Yaw", 0.0F);
			float pitch = entry.getFloatOr("Pitch", 0.0F);
			data.returns.put(id, new ReturnPoint(entry.getStringOr("Dimension", ""), x, y, z,
				Float.isFinite(yaw) ? yaw : 0.0F, Float.isFinite(pitch) ? pitch : 0.0F));
		}
		// Both sets read the one-key compounds that writePlayers produces; repeated ids collapse
		// in the set, and entries without a readable id are skipped.
		readPlayers(root.getListOrEmpty("PendingRewards"), data.pendingRewards);
		readPlayers(root.getListOrEmpty("Rewarded"), data.rewarded);
		return data;
	}

	/** Writes the arena persistence document. */
	CompoundTag save() {
		var root = new CompoundTag();
		root.putBoolean("Built", built);
		root.putInt("TreeVersion", treeVersion);
		if (owner != null) {root.store("Owner", UUIDUtil.CODEC, owner);}
		if (boss != null) {root.store("Boss", UUIDUtil.CODEC, boss);}
		root.putBoolean("Fighting", fighting);
		root.putLong("CreatedAt", createdAt);
		root.putLong("StartsAt", startsAt);
		var list = new ListTag();
		// HashMap iteration order decides the list order, which load does not rely on since it
		// rebuilds a map keyed by player.
		returns.forEach((id, point) -> {
			var entry = new CompoundTag();
			entry.store("Player", UUIDUtil.CODEC, id);
			entry.putString("Dimension", point.dimension());
			entry.putDouble("X", point.x());
			entry.putDouble("Y", point.y());
			entry.putDouble("Z", point.z());
			entry.putFloat("Yaw", point.yaw());
			entry.putFloat("Pitch", point.pitch());
			list.add(entry);
		});
		root.put("Returns", list);
		root.put("PendingRewards", writePlayers(pendingRewards));
		root.put("Rewarded", writePlayers(rewarded));
		return root;
	}

	private static void readPlayers(ListTag list, Set<UUID> into) {
		for (var value : list) {
			if (value instanceof CompoundTag entry) {entry.read("Player", UUIDUtil.CODEC).ifPresent(into::add);}
		}
	}

	private static ListTag writePlayers(Set<UUID> players) {
		var list = new ListTag();
		for (var id : players) {
			var entry = new CompoundTag();
			entry.store("Player", UUIDUtil.CODEC, id);
			list.add(entry);
		}
		return list;
	}
}

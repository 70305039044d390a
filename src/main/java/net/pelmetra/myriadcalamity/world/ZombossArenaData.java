/*
 * Persists the Zomboss arena state as saved data in the overworld's storage, so get returns one
 * shared instance for the whole server. It stores a built flag, tombstone base positions and each
 * player's return point, which save writes and load reads back. The boss reference and the
 * victory-exit countdown are not written by save, so they start empty after a reload. Callers
 * start the countdown with startVictoryExit, call tickVictoryExit once per tick, and ask
 * inVictoryExit whether a player is in the exit.
 */
package net.pelmetra.myriadcalamity.world;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.phys.Vec3;
import net.pelmetra.myriadcalamity.entity.Zomboss;

/** Persists arena state and player return points. */
final class ZombossArenaData extends SavedData {
	private static final SavedDataType<ZombossArenaData> TYPE = new SavedDataType<>(
		Identifier.fromNamespaceAndPath("myriad_calamity", "zomboss_arena"),
		level -> LegacySavedData.load(level, "myriad_calamity_zomboss_arena",
			ZombossArenaData::load, ZombossArenaData::new),
		level -> CompoundTag.CODEC.xmap(ZombossArenaData::load, ZombossArenaData::save)
	);
	/** Recorded return destination. */
	record ReturnPoint(String dimension, Vec3 position, float yaw, float pitch) {}

	boolean built;
	Zomboss boss;
	final Map<UUID, ReturnPoint> returns = new HashMap<>();
	final Set<BlockPos> tombstoneBases = new HashSet<>();
	transient UUID victoryPlayer;
	transient int victoryExitTicks;

	/**
	 * True only while the countdown is running and the player is the one it was started for; a
	 * null player is never in the exit.
	 */
	boolean inVictoryExit(UUID player) {
		return victoryExitTicks > 0 && player != null && player.equals(victoryPlayer);
	}

	void startVictoryExit(UUID player, int ticks) {
		victoryPlayer = player;
		// A negative tick count is clamped to 0, so the exit never counts as active.
		victoryExitTicks = Math.max(0, ticks);
	}

	void clearVictoryExit() {
		victoryPlayer = null;
		victoryExitTicks = 0;
	}

	/**
	 * Returns true only on the call where the counter reaches zero; started at 3 it gives false,
	 * false, true, then false on every later call.
	 */
	boolean tickVictoryExit() {
		if (victoryExitTicks <= 0) {return false;}
		victoryExitTicks--;
		return victoryExitTicks == 0;
	}

	/** Returns server-wide arena state. */
	static ZombossArenaData get(MinecraftServer server) {
		return server.overworld().getDataStorage().computeIfAbsent(TYPE);
	}

	/** Reads the arena persistence document. */
	static ZombossArenaData load(CompoundTag root) {
		var data = new ZombossArenaData();
		data.built = root.getBooleanOr("Built", false);
		// Only positions that ZombossArena.tombstoneSite accepts are kept, so other stored
		// positions are dropped on load.
		for (var packed : root.getLongArray("TombstoneBases").orElse(new long[0])) {
			var tombstoneBase = BlockPos.of(packed);
			if (ZombossArena.tombstoneSite(tombstoneBase)) {data.tombstoneBases.add(tombstoneBase);}
		}
		for (var value : root.getListOrEmpty("Returns")) {
			if (!(value instanceof CompoundTag entry)) {continue;}
			var id = entry.read("Player", UUIDUtil.CODEC).orElse(null);
			if (id == null) {continue;}
			var point = new Vec3(entry.getDoubleOr("X", 0.0D),
				entry.getDoubleOr("Y", 0.0D), entry.getDoubleOr("Z", 0.0D));
			// An entry with a non-finite coordinate is skipped entirely, but a non-finite yaw or
			// pitch is replaced with 0 below.
			if (!Double.isFinite(point.x) || !Double.isFinite(point.y) || !Double.isFinite(point.z)) {continue;}
			float yaw = entry.getFloatOr("Yaw", 0.0F);
			float pitch = entry.getFloatOr("Pitch", 0.0F);
			data.returns.put(id, new ReturnPoint(entry.getStringOr("Dimension", ""), point,
				Float.isFinite(yaw) ? yaw : 0.0F, Float.isFinite(pitch) ? pitch : 0.0F));
		}
		return data;
	}

	/** Writes the arena persistence document. */
	CompoundTag save() {
		var root = new CompoundTag();
		root.putBoolean("Built", built);
		root.putLongArray("TombstoneBases",
			tombstoneBases.stream().mapToLong(BlockPos::asLong).toArray());
		var list = new ListTag();
		// Each player gets one compound with the id, dimension, coordinates and rotation under the
		// same keys that load reads.
		returns.forEach((id, point) -> {
			var entry = new CompoundTag();
			entry.store("Player", UUIDUtil.CODEC, id);
			entry.putString("Dimension", point.dimension());
			entry.putDouble("X", point.position().x);
			entry.putDouble("Y", point.position().y);
			entry.putDouble("Z", point.position().z);
			entry.putFloat("Yaw", point.yaw());
			entry.putFloat("Pitch", point.pitch());
			list.add(entry);
		});
		root.put("Returns", list);
		return root;
	}
}

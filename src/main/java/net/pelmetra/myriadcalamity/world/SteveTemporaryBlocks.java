/*
 * Keeps a per-level journal of temporary cobblestone, cobweb and water blocks placed for an owner
 * and puts back each block's earlier state once its expiry tick passes. The place method checks
 * the target, sets the block and records both states with an expiry time. Each level tick, and
 * each release call, runs restoreExpired to revert due entries. Break, piston, explosion and
 * entity-place event handlers keep tracked blocks from being broken, moved or blown up while they
 * are tracked, and stop tracking positions an entity builds over. The journal is saved with the
 * level and read back by load.
 */
package net.pelmetra.myriadcalamity.world;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.PistonEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.pelmetra.myriadcalamity.config.MyriadConfig;

/** Owns Steve's temporary-block journal and restoration rules. */
@EventBusSubscriber(modid = "myriad_calamity")
public final class SteveTemporaryBlocks extends SavedData {
	private static final String LEGACY_FILE = "myriad_calamity_steve_blocks";
	/**
	 * The same update flags are passed to setBlock both when placing and when restoring.
	 */
	private static final int FLAGS = 50;
	private static final SavedDataType<SteveTemporaryBlocks> TYPE = new SavedDataType<>(
		Identifier.fromNamespaceAndPath("myriad_calamity", "steve_blocks"),
		level -> LegacySavedData.load(level, LEGACY_FILE, SteveTemporaryBlocks::load, SteveTemporaryBlocks::new),
		level -> CompoundTag.CODEC.xmap(SteveTemporaryBlocks::load, SteveTemporaryBlocks::save)
	);
	/**
	 * Each position maps to exactly one placement, so the state saved first is the one that gets
	 * restored.
	 */
	private final Map<BlockPos, Placement> entries = new HashMap<>();

	/** Tracks a block Steve placed and can automatically restore later. */
	record Placement(UUID owner, CompoundTag previous, CompoundTag placed, long expiresAt) {
	}

	/** Places a volatile block with a finite lifetime. */
	public static boolean place(ServerLevel level, UUID owner,
		BlockPos pos, BlockState state, int lifetime) {
		// Placement is refused when the config option is off, when the position is outside the
		// build height or the world border, or when its chunk is not loaded.
		if (!MyriadConfig.steveBlockPlacement() || !level.isInWorldBounds(pos)
			|| !level.getWorldBorder().isWithinBounds(pos) || !level.hasChunkAt(pos)) {
			return false;
		}
		var previous = level.getBlockState(pos);
		// BlockStates are shared instances, so comparing with == catches a block that already
		// holds the same state.
		if (!canReplace(previous) || previous == state || !isTemporaryType(state)) {return false;}
		if (state.is(Blocks.WATER) && !canClutchWithWater(level, pos, previous)) {return false;}
		var journal = level.getDataStorage().computeIfAbsent(TYPE);
		// A position that is already tracked is refused before setBlock, so its first saved state
		// is not replaced by the temporary one.
		if (journal.entries.containsKey(pos)) {return false;}
		// Water always lasts 3 ticks; other blocks last the given lifetime but at least 1 tick, so
		// cobblestone placed with lifetime 0 at game time 100 expires at 101.
		var duration = state.is(Blocks.WATER) ? 3 : Math.max(1, lifetime);
		// The journal entry is written only after setBlock succeeds, so a failed set leaves
		// nothing tracked.
		if (!level.setBlock(pos, state, FLAGS)) {return false;}
		journal.track(pos, new Placement(owner, NbtUtils.writeBlockState(previous),
			NbtUtils.writeBlockState(state), level.getGameTime() + duration));
		return true;
	}

	/** Returns true when this block state may be overwritten. */
	private static boolean canReplace(BlockState state) {
		return state.isAir()
				|| state.is(Blocks.SHORT_GRASS)
				|| state.is(Blocks.WATER)
				|| (state.is(Blocks.SNOW) && state.getValue(SnowLayerBlock.LAYERS) == 1);
	}

	/**
	 * Restore only acts on positions that still hold one of these kinds, so a block changed to
	 * anything else stays as it is.
	 */
	private static boolean isTemporaryType(BlockState state) {
		return state.is(Blocks.COBBLESTONE)
				|| state.is(Blocks.COBWEB)
				|| state.is(Blocks.WATER);
	}

	/** Water may only be placed into air with no fluid and no unloaded chunks nearby. */
	private static boolean canClutchWithWater(ServerLevel level, BlockPos pos, BlockState previous) {
		// Water needs air that is not already waiting on a water tick, in a place where the
		// environment does not evaporate water.
		if (!previous.isAir()
				|| level.environmentAttributes().getValue(EnvironmentAttributes.WATER_EVAPORATES, pos)
				|| level.getFluidTicks().hasScheduledTick(pos, Fluids.WATER)) {return false;}
		// The box runs from two blocks out to two blocks out on x and z and one block down to one
		// up on y, 75 positions in all; each must be loaded and free of fluid.
		for (var check : BlockPos.betweenClosed(pos.offset(-2, -1, -2), pos.offset(2, 1, 2))) {
			if (!level.hasChunkAt(check) || !level.getFluidState(check).isEmpty()) {return false;}
		}
		return true;
	}

	/** Marks the owner's blocks as released and immediately restores expired blocks. */
	public static void release(ServerLevel level, UUID owner) {
		var journal = existing(level);
		if (journal == null) {return;}
		// Marking comes first so the restoreExpired call just after it already sees the owner's
		// entries as due.
		journal.markReleased(owner);
		journal.restoreExpired(level);
	}

	/**
	 * Uses get instead of computeIfAbsent so event handlers on levels with no journal do not
	 * create an empty one.
	 */
	private static SteveTemporaryBlocks existing(ServerLevel level) {
		return level.getDataStorage().get(TYPE);
	}

	/** Returns due temporary blocks to their original state. */
	@SubscribeEvent
	public static void onLevelTick(LevelTickEvent.Pre event) {
		if (!(event.getLevel() instanceof ServerLevel level)) {return;}
		var journal = existing(level);
		if (journal != null) {journal.restoreExpired(level);}
	}

	/** Restores a tracked block instead of letting it be broken. */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onBreak(BreakBlockEvent event) {
		if (!(event.getLevel() instanceof ServerLevel level)) {return;}
		var journal = existing(level);
		if (journal == null) {return;}
		// Only a block that still matches the recorded placed state is restored; anything else
		// breaks normally.
		var entry = journal.entries.get(event.getPos());
		if (entry != null && NbtUtils.writeBlockState(event.getState()).equals(entry.placed())
				&& restore(level, event.getPos(), entry)) {
			// The entry is dropped and the break cancelled only when restore succeeds, so a failed
			// restore lets the break go ahead and keeps tracking.
			journal.forget(event.getPos());
			event.setCanceled(true);
		}
	}

	/** Stops tracking positions that an entity places blocks over. */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onPlace(BlockEvent.EntityPlaceEvent event) {
		if (!(event.getLevel() instanceof ServerLevel level)) {return;}
		var journal = existing(level);
		if (journal == null || journal.entries.isEmpty()) {return;}
		// A multi-place can cover several tracked positions, so each replaced snapshot is
		// forgotten; this keeps a later restore from reverting the entity's new block.
		if (event instanceof BlockEvent.EntityMultiPlaceEvent multi) {
			for (var snapshot : multi.getReplacedBlockSnapshots()) {journal.forget(snapshot.getPos());}
		} else {
			journal.forget(event.getPos());
		}
	}

	/** Protects tracked blocks involved in a piston operation. */
	@SubscribeEvent
	public static void onPiston(PistonEvent.Pre event) {
		if (!(event.getLevel() instanceof ServerLevel level)) {return;}
		var journal = existing(level);
		if (journal == null || journal.entries.isEmpty()) {return;}
		// The block in front of the piston face is checked before resolving the structure.
		if (journal.entries.containsKey(event.getFaceOffsetPos())) {
			event.setCanceled(true);
			return;
		}
		// The resolver is run here to learn which blocks would move; if it fails, the event is
		// left alone.
		if (!(event.getStructureHelper() instanceof PistonStructureResolver movement) || !movement.resolve()) {return;}
		var direction = movement.getPushDirection();
		// The event is cancelled if a pushed block is tracked, if a pushed block would land on a
		// tracked position, or if a tracked block would be destroyed.
		if (movement.getToPush().stream().anyMatch(pos -> journal.entries.containsKey(pos)
			|| journal.entries.containsKey(pos.relative(direction)))
			|| movement.getToDestroy().stream().anyMatch(journal.entries::containsKey)) {
			event.setCanceled(true);
		}
	}

	/** Prevents explosions from destroying tracked blocks. */
	@SubscribeEvent
	public static void onExplosion(ExplosionEvent.Detonate event) {
		if (!(event.getLevel() instanceof ServerLevel level)) {return;}
		var journal = existing(level);
		// Tracked positions are removed from the affected list, so the explosion leaves them
		// standing and they are still restored later.
		if (journal != null) {event.getAffectedBlocks().removeIf(journal.entries::containsKey);}
	}

	/** Starts tracking a temporary placement. */
	boolean track(BlockPos pos, Placement placement) {
		// putIfAbsent keeps an existing entry; the key is made immutable because callers may pass
		// a mutable position.
		if (entries.putIfAbsent(pos.immutable(), placement) != null) {return false;}
		setDirty();
		return true;
	}

	/** Makes all of the owner's placements expire immediately. */
	void markReleased(UUID owner) {
		entries.replaceAll((pos, entry) -> {
			// Long.MIN_VALUE is at or before any game time, so a released entry is due on the next
			// expire; entries already marked are left unchanged and do not mark the data dirty
			// again.
			if (!entry.owner().equals(owner) || entry.expiresAt() == Long.MIN_VALUE) {return entry;}
			setDirty();
			return new Placement(owner, entry.previous(), entry.placed(), Long.MIN_VALUE);
		});
	}

	/** Stops tracking a position. */
	void forget(BlockPos pos) {
		if (entries.remove(pos) != null) {setDirty();}
	}

	/** Restores entries at or before the supplied tick. */
	void expire(long time,
		Predicate<BlockPos> loaded, BiPredicate<BlockPos, Placement> restoreBlock) {
		// The conditions run in order, so restore is called only for due entries in loaded chunks;
		// an entry stays in the journal when its chunk is unloaded or restore returns false.
		if (entries.entrySet().removeIf(entry -> entry.getValue().expiresAt() <= time
			&& loaded.test(entry.getKey()) && restoreBlock.test(entry.getKey(), entry.getValue()))) {
			setDirty();}
	}

	/** Returns due temporary blocks to their original state. */
	private void restoreExpired(ServerLevel level) {
		expire(level.getGameTime(), level::hasChunkAt, (pos, entry) -> restore(level, pos, entry));
	}

	/** Returns the state to restore, or the current state when it no longer matches the placement. */
	static CompoundTag replacement(CompoundTag current, Placement entry) {
		// The stored previous tag is returned only when the current block equals the placed one;
		// otherwise the same current object comes back, which restore detects by reference.
		return current.equals(entry.placed()) ? entry.previous() : current;
	}

	/** Restores one block; returns false when it could not be set so it is retried later. */
	private static boolean restore(ServerLevel level, BlockPos pos, Placement entry) {
		var current = level.getBlockState(pos);
		// If the position no longer holds a temporary type, the entry counts as done and is
		// dropped without changing the block.
		if (!isTemporaryType(current)) {return true;}
		var currentNbt = NbtUtils.writeBlockState(current);
		var desiredNbt = replacement(currentNbt, entry);
		// Reference comparison works because replacement returns its own argument when there is no
		// match, for example cobblestone placed where the block is now water.
		if (desiredNbt == currentNbt) {return true;}
		var previous = NbtUtils.readBlockState(
			level.registryAccess().lookupOrThrow(Registries.BLOCK),
			desiredNbt);
		if (!canReplace(previous)) {return true;}
		// If the saved state cannot survive at this position, for example grass whose support is
		// gone, air is used instead.
		if (!previous.canSurvive(level, pos)) {previous = Blocks.AIR.defaultBlockState();}
		// Returning false keeps the entry so the next tick tries again.
		if (!level.setBlock(pos, previous, FLAGS)) {return false;}
		if (!current.is(Blocks.WATER)) {level.levelEvent(2001, pos, Block.getId(current));}
		return true;
	}

	/** Reads persisted temporary placements. */
	static SteveTemporaryBlocks load(CompoundTag root) {
		var journal = new SteveTemporaryBlocks();
		for (var value : root.getListOrEmpty("Placements")) {
			if (!(value instanceof CompoundTag tag)) {continue;}
			var owner = tag.read("Owner", UUIDUtil.CODEC).orElse(null);
			var pos = tag.getLong("Pos");
			var previous = tag.getCompound("Previous");
			var placed = tag.getCompound("Placed");
			// Entries missing an owner, position or either state are skipped rather than failing
			// the whole load.
			if (owner == null || pos.isEmpty() || previous.isEmpty() || placed.isEmpty()) {continue;}
			journal.entries.put(BlockPos.of(pos.get()),
				new Placement(owner, previous.get(), placed.get(), tag.getLongOr("Expires", 0L)));
		}
		return journal;
	}

	/** Persists tracked blocks. */
	CompoundTag save() {
		var root = new CompoundTag();
		var placements = new ListTag();
		// Each entry is written as one compound holding the position packed as a long, the owner,
		// both states and the expiry tick, which load reads back.
		entries.forEach((pos, entry) -> {
			var tag = new CompoundTag();
			tag.putLong("Pos", pos.asLong());
			tag.store("Owner", UUIDUtil.CODEC, entry.owner());
			tag.put("Previous", entry.previous());
			tag.put("Placed", entry.placed());
			tag.putLong("Expires", entry.expiresAt());
			placements.add(tag);
		});
		root.put("Placements", placements);
		return root;
	}
}

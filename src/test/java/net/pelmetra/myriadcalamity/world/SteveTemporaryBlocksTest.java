/*
 * These tests check the temporary-block journal, which maps each position to a Placement holding
 * the owner, the state to restore, the placed state and an expiry. expire walks due entries,
 * skipping positions the first predicate rejects and keeping entries whose restore callback
 * returns false for a later retry. markReleased makes an owner's entries due at once, save and
 * load round-trip the journal through NBT, and place writes into a live level. The hosted tests
 * cover a journal file in the older layout, grass that lost its support, and the realm's height
 * limits.
 */
package net.pelmetra.myriadcalamity.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import host.Host;
import net.pelmetra.myriadcalamity.HostRun;

class SteveTemporaryBlocksTest {
    /**
     * Random ids keep the two owners distinct in every run.
     */
    private static final UUID STEVE = UUID.randomUUID(), OTHER = UUID.randomUUID();
    private static final CompoundTag AIR = NbtUtils.writeBlockState(Blocks.AIR.defaultBlockState());
    private static final CompoundTag WEB = NbtUtils.writeBlockState(Blocks.COBWEB.defaultBlockState());

    /**
     * Steve's entries at x 0 and x 1 fall due at 100 and 200; the other owner's entry at x 2 falls
     * due at 200.
     */
    private static SteveTemporaryBlocks journal() {
        SteveTemporaryBlocks journal = new SteveTemporaryBlocks();
        journal.track(new BlockPos(0, 64, 0), new SteveTemporaryBlocks.Placement(STEVE, AIR, WEB, 100));
        journal.track(new BlockPos(1, 64, 0), new SteveTemporaryBlocks.Placement(STEVE, AIR, WEB, 200));
        journal.track(new BlockPos(2, 64, 0), new SteveTemporaryBlocks.Placement(OTHER, AIR, WEB, 200));
        return journal;
    }

    @Test
    void expiresDueLoadedEntriesAndKeepsFailedOnesForRetry() {
        SteveTemporaryBlocks journal = journal();
        // Tracking an already tracked position returns false. The first entry stays, since x 0 is
        // still restored at 100 below.
        assertFalse(journal.track(new BlockPos(0, 64, 0), new SteveTemporaryBlocks.Placement(OTHER, WEB, AIR, 5)));
        List<BlockPos> restored = new ArrayList<>();
        // At 99 nothing is due yet, and at 100 a position that fails the first predicate is left
        // alone.
        journal.expire(99, pos -> true, (pos, entry) -> restored.add(pos));
        assertTrue(restored.isEmpty());
        journal.expire(100, pos -> false, (pos, entry) -> restored.add(pos));
        assertTrue(restored.isEmpty());
        // A callback returning false keeps the entry, so the next expire at the same time restores
        // it.
        journal.expire(100, pos -> true, (pos, entry) -> false);
        journal.expire(100, pos -> true, (pos, entry) -> restored.add(pos));
        assertEquals(List.of(new BlockPos(0, 64, 0)), restored);
        // Releasing the owner makes the rest of its blocks due at once; the other owner's stay.
        journal.markReleased(STEVE);
        // At 101 only x 1 is added: x 0 was removed earlier, and the other owner's x 2 is not due
        // until 200.
        journal.expire(101, pos -> true, (pos, entry) -> restored.add(pos));
        assertEquals(List.of(new BlockPos(0, 64, 0), new BlockPos(1, 64, 0)), restored);
    }

    @Test
    void restoresThePreviousStateOnlyWhileThePlacedBlockStands() {
        var entry = new SteveTemporaryBlocks.Placement(STEVE, AIR, WEB, 0);
        // The current state is a copy of the placed web, so the match is by value, and the very
        // tag of the previous state is handed back.
        assertSame(AIR, SteveTemporaryBlocks.replacement(WEB.copy(), entry));
        CompoundTag stone = NbtUtils.writeBlockState(Blocks.COBBLESTONE.defaultBlockState());
        // When another block stands there, the current tag itself comes back and the block is left
        // as it is.
        assertSame(stone, SteveTemporaryBlocks.replacement(stone, entry));
    }

    @Test
    void savesAndLoadsTheJournalSkippingMalformedEntries() {
        CompoundTag saved = journal().save();
        ListTag placements = saved.getListOrEmpty("Placements");
        // An empty compound and an entry without Expires are appended. The 4 entries due by 200
        // are the 3 originals plus the one without Expires, so the empty compound adds none.
        placements.add(new CompoundTag());
        // The copy keeps the first entry's other fields but moves to (5, 64, 5), so it does not
        // replace that entry; without Expires it is due already at 0.
        CompoundTag noExpiry = ((CompoundTag) placements.getFirst()).copy();
        noExpiry.remove("Expires");
        noExpiry.putLong("Pos", new BlockPos(5, 64, 5).asLong());
        placements.add(noExpiry);
        SteveTemporaryBlocks loaded = SteveTemporaryBlocks.load(saved);
        List<BlockPos> due = new ArrayList<>();
        loaded.expire(0, pos -> true, (pos, entry) -> due.add(pos));
        assertEquals(List.of(new BlockPos(5, 64, 5)), due);
        loaded.expire(200, pos -> true, (pos, entry) -> due.add(pos));
        assertEquals(4, due.size());
    }

    @Test
    void aJournalOfTheOlderLayoutIsReadWhenStevePlacesHisFirstBlock() throws IOException {
        HostRun host = new HostRun();
        // Dev places a real cobweb at (3, 64, 3) on top of y 63, and the journal file for it is
        // then written under data/minecraft in the older layout.
        host.run("/give Dev minecraft:cobweb", "use 3 63 3 up", "/give Dev myriad_calamity:lan_broadcast");
        SteveTemporaryBlocks legacy = new SteveTemporaryBlocks();
        // Expiry 0 makes this entry due as soon as the journal is read.
        legacy.track(new BlockPos(3, 64, 3), new SteveTemporaryBlocks.Placement(OTHER, AIR, WEB, 0));
        CompoundTag root = new CompoundTag();
        root.put("data", legacy.save());
        NbtIo.writeCompressed(root, host.folder.resolve("data/minecraft/myriad_calamity_steve_blocks.dat"));
        // No journal exists until Steve places a block, so the old web stays until then.
        assertFalse(host.run("tick 5").contains("[3, 64, 3]"));
        // Using the item has Steve place a block, which reads the older file; within 5 ticks the
        // web turns back to air.
        String out = host.run("use", "tick 5");
        assertTrue(out.contains("block [3, 64, 3]: minecraft:cobweb -> minecraft:air"), out);
    }

    @Test
    void grassWhoseSupportIsGoneComesBackAsAir() {
        HostRun host = new HostRun();
        ServerLevel level = Host.world().server.overworld();
        BlockPos held = new BlockPos(3, 64, 3), lost = new BlockPos(5, 64, 3);
        // Moss holds up the grass at both spots. Removing the moss under the second spot before
        // expiry means its grass cannot return, so that spot comes back as air while the first
        // returns as grass.
        level.setBlockAndUpdate(held.below(), Blocks.MOSS_BLOCK.defaultBlockState());
        level.setBlockAndUpdate(lost.below(), Blocks.MOSS_BLOCK.defaultBlockState());
        for (BlockPos pos : List.of(held, lost)) {
            level.setBlockAndUpdate(pos, Blocks.SHORT_GRASS.defaultBlockState());
            // Both placements succeed with 5 given as the last argument, and 6 ticks later both
            // have been restored.
            assertTrue(SteveTemporaryBlocks.place(level, STEVE, pos, Blocks.COBBLESTONE.defaultBlockState(), 5));
        }
        level.setBlockAndUpdate(lost.below(), Blocks.AIR.defaultBlockState());
        String out = host.run("tick 6");
        assertTrue(out.contains("block [3, 64, 3]: minecraft:cobblestone -> minecraft:short_grass"), out);
        assertTrue(out.contains("block [5, 64, 3]: minecraft:cobblestone -> minecraft:air"), out);
    }

    @Test
    void placementStaysWithinTheRealmsOwnHeight() {
        new HostRun();
        ServerLevel realm = Host.world().server.getLevel(ZombossArena.LEVEL);
        BlockState web = Blocks.COBWEB.defaultBlockState();
        // The Zomboss realm's type builds from y 0 over 256; the overworld from -64 over 384.
        assertFalse(SteveTemporaryBlocks.place(realm, STEVE, new BlockPos(0, 256, 0), web, 5));
        assertFalse(SteveTemporaryBlocks.place(realm, STEVE, new BlockPos(0, -1, 0), web, 5));
        assertTrue(SteveTemporaryBlocks.place(realm, STEVE, new BlockPos(0, 255, 0), web, 5));
        assertTrue(SteveTemporaryBlocks.place(Host.world().server.overworld(), STEVE, new BlockPos(0, 256, 0), web, 5));
    }
}

/*
 * Searches the current and legacy dimension folder layouts for a named saved-data file and decodes
 * the first one that reads cleanly, falling back to a fresh empty value.
 */
package net.pelmetra.myriadcalamity.world;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.LevelResource;

import org.jspecify.annotations.Nullable;

final class LegacySavedData {
    private LegacySavedData() {
    }

    static <T extends SavedData> T load(@Nullable ServerLevel level, String name,
                                          Function<CompoundTag, T> decode, Supplier<T> empty) {
        if (level == null) return empty.get();
        Path world = level.getServer().getWorldPath(LevelResource.ROOT);
        Path current = DimensionType.getStorageFolder(level.dimension(), world);
        // The legacy layout keeps the overworld in the world root and the Nether and End in DIM-1
        // and DIM1; any other dimension reuses the current folder.
        Path old = level.dimension() == Level.OVERWORLD ? world
                : level.dimension() == Level.NETHER ? world.resolve("DIM-1")
                : level.dimension() == Level.END ? world.resolve("DIM1")
                : current;
        // The set drops old when it equals current, so no folder is scanned twice, and keeps
        // current first.
        for (Path folder : new LinkedHashSet<>(List.of(current, old))) {
            Path data = folder.resolve("data");
            // Each folder is tried with the bare file name first, then under a minecraft
            // subfolder.
            for (Path file : List.of(data.resolve(name + ".dat"), data.resolve("minecraft").resolve(name + ".dat"))) {
                if (!Files.isRegularFile(file)) continue;
                try {
                    CompoundTag root = NbtIo.readCompressed(file, NbtAccounter.defaultQuota());
                    // A missing data tag yields an empty compound, so decode always receives a
                    // tag.
                    return decode.apply(root.getCompoundOrEmpty("data"));
                } catch (IOException | RuntimeException e) {
                    // An unreadable or undecodable file is logged and the search moves on to the
                    // next candidate.
                    LogUtils.getLogger().warn("Could not read legacy encounter data at {}", file, e);
                }
            }
        }
        return empty.get();
    }
}

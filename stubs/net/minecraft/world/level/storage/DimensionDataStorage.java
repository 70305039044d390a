// Stand-in for Minecraft's DimensionDataStorage (plain stand-in host, see README): a level's saved data, read from
// data/<namespace>/<path>.dat of its folder ({data: ...}, gzip NBT) on first use and written back there on save when dirty.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
    private final ServerLevel level;
    private final Path folder;
    private final Map<SavedDataType<?>, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(ServerLevel level, Path folder) {
        this.level = level;
        this.folder = folder;
    }

    private Path file(SavedDataType<?> type) {
        return folder.resolve(type.id().getNamespace()).resolve(type.id().getPath() + ".dat");
    }

    /** The data of the type, from the cache or its file; null when neither has it. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedDataType<T> type) {
        T cached = (T) cache.get(type);
        if (cached != null) return cached;
        Path file = file(type);
        if (!Files.isRegularFile(file)) return null;
        try {
            T loaded = type.codec().apply(level).decode(NbtIo.readCompressed(file, NbtAccounter.defaultQuota()).getCompoundOrEmpty("data"));
            if (loaded != null) cache.put(type, loaded);
            return loaded;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T existing = get(type);
        if (existing != null) return existing;
        T created = type.constructor().apply(level);
        cache.put(type, created);
        return created;
    }

    @SuppressWarnings("unchecked")
    public void save() {
        // A failed write throws UncheckedIOException out of save in this stub and stops the loop,
        // where Minecraft logs the failure.
        cache.forEach((type, data) -> {
            if (!data.isDirty()) return;
            CompoundTag root = new CompoundTag();
            root.put("data", (CompoundTag) ((SavedDataType<SavedData>) type).codec().apply(level).encode(data));
            try {
                Files.createDirectories(file(type).getParent());
                NbtIo.writeCompressed(root, file(type));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            data.setDirty(false);
        });
    }
}

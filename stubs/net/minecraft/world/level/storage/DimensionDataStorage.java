// Stand-in for Minecraft's DimensionDataStorage (plain stand-in host, see README): one level's saved data, read on first
// use from <dimension folder>/data/NAMESPACE/PATH.dat ({data: ...}, gzip NBT) and written back there when dirty.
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
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
    private final ServerLevel level;
    private final Map<SavedDataType<?>, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(ServerLevel level) { this.level = level; }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedDataType<T> type) {
        T cached = (T) cache.get(type);
        if (cached != null) return cached;
        Path file = file(type);
        if (!Files.isRegularFile(file)) return null;
        try {
            Tag data = NbtIo.readCompressed(file, NbtAccounter.defaultQuota()).getCompoundOrEmpty("data");
            T loaded = type.codec().apply(level).decode(data).orElse(null);
            if (loaded != null) cache.put(type, loaded);
            return loaded;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T existing = get(type);
        if (existing != null) return existing;
        T created = type.constructor().apply(level);
        cache.put(type, created);
        return created;
    }

    /** Writes every dirty entry to its file. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void saveAll() {
        cache.forEach((type, data) -> {
            if (!data.isDirty()) return;
            CompoundTag root = new CompoundTag();
            com.mojang.serialization.Codec codec = (com.mojang.serialization.Codec) ((SavedDataType) type).codec().apply(level);
            root.put("data", (Tag) codec.encode(data));
            try {
                NbtIo.writeCompressed(root, file(type));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            data.setDirty(false);
        });
    }

    private Path file(SavedDataType<?> type) {
        Path folder = DimensionType.getStorageFolder(level.dimension(), level.getServer().getWorldPath(LevelResource.ROOT));
        return folder.resolve("data").resolve(type.id().getNamespace()).resolve(type.id().getPath() + ".dat");
    }
}

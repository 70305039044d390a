// Stand-in for Minecraft's DimensionDataStorage (plain stand-in host, see README): a level's saved data, read from
// data/<namespace>/<path>.dat in its storage folder (the root compound's "data") and written back there on save.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
    private final ServerLevel level;
    private final Map<SavedDataType<?>, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(ServerLevel level) { this.level = level; }

    private Path file(SavedDataType<?> type) {
        return DimensionType.getStorageFolder(level.dimension(), level.getServer().worldFolder()).resolve("data")
                .resolve(type.id().getNamespace()).resolve(type.id().getPath() + ".dat");
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T data = (T) cache.get(type);
        if (data != null) return data;
        Path file = file(type);
        if (Files.isRegularFile(file)) {
            try {
                data = type.codec().apply(level).fromNbt(NbtIo.readCompressed(file, NbtAccounter.defaultQuota()).getCompoundOrEmpty("data"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        } else {
            data = type.constructor().apply(level);
        }
        cache.put(type, data);
        return data;
    }

    /** Writes every dirty saved data to its file. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void saveAndJoin() {
        cache.forEach((type, data) -> {
            if (!data.isDirty()) return;
            CompoundTag root = new CompoundTag();
            Codec codec = (Codec) type.codec().apply(level);
            root.put("data", (CompoundTag) codec.toNbt(data));
            try {
                NbtIo.writeCompressed(root, file(type));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            data.setDirty(false);
        });
    }
}

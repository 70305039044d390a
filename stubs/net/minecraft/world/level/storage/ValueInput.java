// Stand-in for Minecraft's ValueInput (plain stand-in host, see README): reads an entity's fields from its save tag.
package net.minecraft.world.level.storage;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import com.mojang.serialization.Codec;

/**
 * Reads directly from one wrapped CompoundTag and hands it out through tag(); Minecraft's
 * ValueInput is an interface with no such accessor.
 */
public class ValueInput {
    private final CompoundTag tag;

    public ValueInput(CompoundTag tag) { this.tag = tag; }

    public Optional<Integer> getInt(String key) { return tag.getInt(key); }
    public boolean getBooleanOr(String key, boolean fallback) { return tag.getBooleanOr(key, fallback); }
    public int getIntOr(String key, int fallback) { return tag.getIntOr(key, fallback); }
    public long getLongOr(String key, long fallback) { return tag.getLongOr(key, fallback); }
    public float getFloatOr(String key, float fallback) { return tag.getFloatOr(key, fallback); }
    public double getDoubleOr(String key, double fallback) { return tag.getDoubleOr(key, fallback); }
    public String getStringOr(String key, String fallback) { return tag.getStringOr(key, fallback); }

    public Optional<Long> getLong(String key) { return tag.getLong(key); }
    public <T> Optional<T> read(String key, Codec<T> codec) { return tag.read(key, codec); }
    public CompoundTag tag() { return tag; }
}

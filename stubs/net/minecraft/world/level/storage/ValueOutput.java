// Stand-in for Minecraft's ValueOutput (plain stand-in host, see README): writes an entity's fields into its save tag.
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;
import com.mojang.serialization.Codec;

/**
 * Writes directly into one wrapped CompoundTag, which tag() hands out; Minecraft's ValueOutput is
 * an interface with no such accessor.
 */
public class ValueOutput {
    private final CompoundTag tag;

    public ValueOutput(CompoundTag tag) { this.tag = tag; }

    public CompoundTag tag() { return tag; }
    public void putBoolean(String key, boolean v) { tag.putBoolean(key, v); }
    public void putInt(String key, int v) { tag.putInt(key, v); }
    public void putLong(String key, long v) { tag.putLong(key, v); }
    public void putFloat(String key, float v) { tag.putFloat(key, v); }
    public void putDouble(String key, double v) { tag.putDouble(key, v); }
    public void putString(String key, String v) { tag.putString(key, v); }

    public <T> void store(String key, Codec<T> codec, T value) { tag.store(key, codec, value); }
}

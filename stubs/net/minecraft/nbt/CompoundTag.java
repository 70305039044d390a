// Stand-in for Minecraft's CompoundTag (plain stand-in host, see README): named NBT values. Numbers, strings and arrays
// are kept as boxed Java values; compounds and lists as tags. NbtIo writes them in the game's binary layout.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class CompoundTag implements Tag {
    /**
     * Entries keep the order they were put in, and NbtIo writes them in that order; the game's
     * CompoundTag keeps its entries in a HashMap, which sets no order.
     */
    final Map<String, Object> values = new LinkedHashMap<>();

    public Set<String> keySet() { return values.keySet(); }
    public boolean isEmpty() { return values.isEmpty(); }
    public boolean contains(String key) { return values.containsKey(key); }
    public void remove(String key) { values.remove(key); }

    public void put(String key, Tag tag) { values.put(key, tag); }
    public void putBoolean(String key, boolean v) { values.put(key, (byte) (v ? 1 : 0)); }
    public void putInt(String key, int v) { values.put(key, v); }
    public void putLong(String key, long v) { values.put(key, v); }
    public void putFloat(String key, float v) { values.put(key, v); }
    public void putDouble(String key, double v) { values.put(key, v); }
    public void putString(String key, String v) { values.put(key, v); }
    public void putLongArray(String key, long[] v) { values.put(key, v); }

    private Optional<Number> number(String key) {
        return values.get(key) instanceof Number n ? Optional.of(n) : Optional.empty();
    }
    public Optional<Integer> getInt(String key) { return number(key).map(Number::intValue); }
    public Optional<Long> getLong(String key) { return number(key).map(Number::longValue); }
    public Optional<Float> getFloat(String key) { return number(key).map(Number::floatValue); }
    public Optional<Double> getDouble(String key) { return number(key).map(Number::doubleValue); }
    public Optional<Boolean> getBoolean(String key) { return number(key).map(n -> n.byteValue() != 0); }
    public Optional<String> getString(String key) { return values.get(key) instanceof String s ? Optional.of(s) : Optional.empty(); }
    public Optional<CompoundTag> getCompound(String key) {
        return values.get(key) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }
    public Optional<ListTag> getList(String key) { return values.get(key) instanceof ListTag l ? Optional.of(l) : Optional.empty(); }
    public Optional<long[]> getLongArray(String key) { return values.get(key) instanceof long[] a ? Optional.of(a) : Optional.empty(); }

    public int getIntOr(String key, int fallback) { return getInt(key).orElse(fallback); }
    public long getLongOr(String key, long fallback) { return getLong(key).orElse(fallback); }
    public float getFloatOr(String key, float fallback) { return getFloat(key).orElse(fallback); }
    public double getDoubleOr(String key, double fallback) { return getDouble(key).orElse(fallback); }
    public boolean getBooleanOr(String key, boolean fallback) { return getBoolean(key).orElse(fallback); }
    public String getStringOr(String key, String fallback) { return getString(key).orElse(fallback); }
    public CompoundTag getCompoundOrEmpty(String key) { return getCompound(key).orElseGet(CompoundTag::new); }
    public ListTag getListOrEmpty(String key) { return getList(key).orElseGet(ListTag::new); }

    @Override public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((k, v) -> copy.values.put(k, v instanceof Tag t ? t.copy() : v instanceof int[] a ? a.clone()
                : v instanceof long[] a ? a.clone() : v instanceof byte[] a ? a.clone() : v));
        return copy;
    }

    @Override public boolean equals(Object o) {
        if (!(o instanceof CompoundTag other) || !other.values.keySet().equals(values.keySet())) return false;
        for (var e : values.entrySet()) if (!Arrays.deepEquals(new Object[] {e.getValue()}, new Object[] {other.values.get(e.getKey())})) return false;
        return true;
    }
    /**
     * The hash covers only the key names, so compounds with the same keys but other values hash
     * alike, unlike the game's, whose hash covers the values as well.
     */
    @Override public int hashCode() { return values.keySet().hashCode(); }
    @Override public String toString() { return values.toString(); }

    /** A compound as itself: the codec of saved data written as one tag. */
    public static final com.mojang.serialization.Codec<CompoundTag> CODEC = com.mojang.serialization.Codec.of(tag -> tag,
            o -> o instanceof CompoundTag tag ? tag : new CompoundTag());

    public <T> void store(String key, com.mojang.serialization.Codec<T> codec, T value) { values.put(key, codec.encode(value)); }
    public <T> Optional<T> read(String key, com.mojang.serialization.Codec<T> codec) {
        return values.containsKey(key) ? Optional.ofNullable(codec.decode(values.get(key))) : Optional.empty();
    }
}

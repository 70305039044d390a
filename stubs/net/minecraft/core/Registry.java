// Stand-in for Minecraft's Registry (plain stand-in host, see README): a two-way map of names and entries.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public static <T> T register(Registry<T> registry, Identifier id, T value) {
        registry.byId.put(id, value);
        registry.byValue.put(value, id);
        return value;
    }

    public Optional<T> getOptional(Identifier id) { return Optional.ofNullable(byId.get(id)); }
    public Optional<T> getOptional(ResourceKey<T> key) { return getOptional(key.identifier()); }
    public T getValue(Identifier id) { return byId.get(id); }
    public Identifier getKey(T value) { return byValue.get(value); }
    public Set<Identifier> keySet() { return byId.keySet(); }

    /** The entry of a key as a holder that knows its key; throws when absent. */
    public Holder.Reference<T> getOrThrow(ResourceKey<T> key) {
        T value = byId.get(key.identifier());
        if (value == null) throw new IllegalStateException("Missing key in " + this.key.identifier() + ": " + key.identifier());
        return new Holder.Reference<>(key, value);
    }

    /** The entry under the key, as a holder that knows its key. */
    public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
        return getOptional(key).map(value -> new Holder.Reference<>(key, value));
    }
}

// Stand-in for NeoForge's DeferredHolder (plain stand-in host, see README): a registry entry bound when its registry event fires.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<R> key;
    private T value;

    protected DeferredHolder(ResourceKey<R> key) { this.key = key; }

    void bind(T value) { this.value = value; }

    @Override public T get() {
        if (value == null) throw new IllegalStateException("Registry entry not present: " + key.identifier());
        return value;
    }
    public Identifier getId() { return key.identifier(); }
}

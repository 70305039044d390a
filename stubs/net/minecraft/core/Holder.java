// Stand-in for Minecraft's Holder (plain stand-in host, see README): a registry value with its key.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T value();

    static <T> Holder<T> direct(T value) { return () -> value; }

    /** A holder whose key names it, such as a vanilla attribute. */
    record Reference<T>(ResourceKey<T> key, T value) implements Holder<T> {}
}

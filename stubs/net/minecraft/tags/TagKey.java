// Stand-in for Minecraft's TagKey (plain stand-in host, see README): a named set of registry entries.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public record TagKey<T>(Identifier location, Set<ResourceKey<T>> entries) {
    public boolean contains(ResourceKey<T> key) { return entries.contains(key); }
}

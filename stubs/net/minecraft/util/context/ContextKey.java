// Stand-in for Minecraft's ContextKey (plain stand-in host, see README): a typed key of a render state's extra data.
package net.minecraft.util.context;

import net.minecraft.resources.Identifier;

public class ContextKey<T> {
    private final Identifier name;

    public ContextKey(Identifier name) { this.name = name; }

    @Override public String toString() { return "<" + name + ">"; }
}

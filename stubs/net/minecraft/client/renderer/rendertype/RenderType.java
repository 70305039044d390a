// Stand-in for Minecraft's RenderType (plain stand-in host, see README): a named draw state, optionally with a texture.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderType {
    private final String name;
    private final Identifier texture;

    RenderType(String name, Identifier texture) {
        this.name = name;
        this.texture = texture;
    }

    @Override public boolean equals(Object o) {
        return o instanceof RenderType t && t.name.equals(name) && java.util.Objects.equals(t.texture, texture);
    }
    @Override public int hashCode() { return name.hashCode() * 31 + java.util.Objects.hashCode(texture); }
    @Override public String toString() { return texture == null ? name : name + "(" + texture + ")"; }
}

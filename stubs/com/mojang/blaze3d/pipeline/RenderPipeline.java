// Stand-in for Mojang's RenderPipeline (plain stand-in host, see README): a named way of drawing; only its name is kept.
package com.mojang.blaze3d.pipeline;

import net.minecraft.resources.Identifier;

public final class RenderPipeline {
    private final Identifier location;

    public RenderPipeline(Identifier location) { this.location = location; }

    @Override public String toString() { return location.getPath(); }
}

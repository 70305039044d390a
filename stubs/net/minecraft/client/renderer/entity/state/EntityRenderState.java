// Stand-in for Minecraft's EntityRenderState (plain stand-in host, see README): what a renderer extracted from an entity.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.EntityType;

public class EntityRenderState {
    public EntityType<?> entityType;
    public double x, y, z;
    public float ageInTicks;
    public float shadowRadius;
    public int lightCoords = 0xF000F0;
    public boolean isInvisible;
    public int outlineColor;

    public boolean appearsGlowing() { return outlineColor != 0; }
}

// Stand-in for Minecraft's LivingEntityRenderState (plain stand-in host, see README): a living entity's extracted state.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot, yRot, xRot;
    public float scale = 1;
    public float deathTime;
    public boolean hasRedOverlay;
    public boolean isInvisibleToPlayer;
}

// Stand-in for Minecraft's GameRenderState (plain stand-in host, see README): what a frame is drawn with, here the window's.
package net.minecraft.client.renderer.state;

public class GameRenderState {
    public final WindowRenderState windowRenderState = new WindowRenderState();
}

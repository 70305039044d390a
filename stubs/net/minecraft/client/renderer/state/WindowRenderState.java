// Stand-in for Minecraft's WindowRenderState (plain stand-in host, see README): the window as a frame sees it.
package net.minecraft.client.renderer.state;

public class WindowRenderState {
    /** Line width in pixels for the window's size; the console's client has no window, so one pixel. */
    public float appropriateLineWidth = 1.0F;
}

// Stand-in for Minecraft's GameRenderer (plain stand-in host, see README): holds the state of the frame being drawn.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.state.GameRenderState;

public class GameRenderer {
    private final GameRenderState state = new GameRenderState();

    public GameRenderState getGameRenderState() { return state; }
}

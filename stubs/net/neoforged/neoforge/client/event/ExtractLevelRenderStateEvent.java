// Stand-in for NeoForge's ExtractLevelRenderStateEvent (plain stand-in host, see README): game-bus event fired each frame
// after the level's render state is extracted, so mods can add their own data to it.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.neoforged.bus.api.Event;

public class ExtractLevelRenderStateEvent extends Event {
    private final ClientLevel level;
    private final Camera camera;
    private final DeltaTracker deltaTracker;
    private final LevelRenderState renderState;

    public ExtractLevelRenderStateEvent(ClientLevel level, Camera camera, DeltaTracker deltaTracker, LevelRenderState renderState) {
        this.level = level;
        this.camera = camera;
        this.deltaTracker = deltaTracker;
        this.renderState = renderState;
    }

    public ClientLevel getLevel() { return level; }
    public Camera getCamera() { return camera; }
    public DeltaTracker getDeltaTracker() { return deltaTracker; }
    public LevelRenderState getRenderState() { return renderState; }
}

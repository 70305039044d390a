// Stand-in for Minecraft's LevelRenderState (plain stand-in host, see README): one frame's extracted level state; here
// only the extra data mods hand from the extract phase to the submit phase.
package net.minecraft.client.renderer.state.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.context.ContextKey;

public class LevelRenderState {
    private final Map<ContextKey<?>, Object> data = new HashMap<>();

    public <T> void setRenderData(ContextKey<T> key, T value) { data.put(key, value); }

    @SuppressWarnings("unchecked")
    public <T> T getRenderData(ContextKey<T> key) { return (T) data.get(key); }
}

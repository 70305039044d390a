// Stand-in for NeoForge's CustomizeGuiOverlayEvent (plain stand-in host, see README): game-bus events letting mods
// change parts of the GUI overlay; BossEventProgress is fired per boss bar and cancelling it stops the vanilla bar.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.BossEvent;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class CustomizeGuiOverlayEvent extends Event {
    private final GuiGraphicsExtractor graphics;

    protected CustomizeGuiOverlayEvent(GuiGraphicsExtractor graphics) { this.graphics = graphics; }

    public GuiGraphicsExtractor getGuiGraphics() { return graphics; }

    public static class BossEventProgress extends CustomizeGuiOverlayEvent implements ICancellableEvent {
        private final BossEvent bossEvent;
        private final int x, y;

        public BossEventProgress(GuiGraphicsExtractor graphics, BossEvent bossEvent, int x, int y) {
            super(graphics);
            this.bossEvent = bossEvent;
            this.x = x;
            this.y = y;
        }

        public BossEvent getBossEvent() { return bossEvent; }
        /** The bar's left edge. */
        public int getX() { return x; }
        /** The bar's top edge. */
        public int getY() { return y; }
    }
}

// Stand-in for Minecraft's BossHealthOverlay (plain stand-in host, see README): the client's boss bars, one
// LerpingBossEvent per bar the server shows the player. Each frame, per bar from the top (x centred, y 12, then 19
// lower each), it fires CustomizeGuiOverlayEvent.BossEventProgress; a bar whose event is not cancelled is drawn plainly
// (background sprite, progress sprite cropped to the progress, the title centred 9 pixels above).
package net.minecraft.client.gui.components;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;
import net.neoforged.neoforge.common.NeoForge;

public class BossHealthOverlay {
    private static final int WIDTH = 182, HEIGHT = 5;
    private final Map<UUID, LerpingBossEvent> events = new LinkedHashMap<>();

    /**
     * Takes the server's visible bars shown to the player, as the game's boss-event packets would tell the client: new ones
     * are added, gone ones dropped, the rest brought up to date.
     */
    public void update(ServerPlayer player) {
        List<ServerBossEvent> shown = ServerBossEvent.shown().stream().filter(bar -> bar.isVisible() && bar.getPlayers().contains(player)).toList();
        events.keySet().retainAll(shown.stream().map(BossEvent::getId).toList());
        for (ServerBossEvent bar : shown) {
            LerpingBossEvent mirror = events.computeIfAbsent(bar.getId(), id ->
                    new LerpingBossEvent(id, bar.getName(), bar.getProgress(), bar.getColor(), bar.getOverlay()));
            mirror.setName(bar.getName());
            mirror.setColor(bar.getColor());
            mirror.setProgress(bar.getProgress());
        }
    }

    public Map<UUID, LerpingBossEvent> events() { return events; }

    /** Draws the bars; after each, tells the host its title, colour, progress and whether the vanilla bar was drawn or cancelled. */
    public void render(GuiGraphicsExtractor graphics, java.util.function.Consumer<String> drawn) {
        var font = Minecraft.getInstance().font;
        int x = graphics.guiWidth() / 2 - WIDTH / 2, y = 12;
        for (LerpingBossEvent bar : events.values()) {
            if (y >= graphics.guiHeight() / 3) break;
            var event = NeoForge.EVENT_BUS.post(new CustomizeGuiOverlayEvent.BossEventProgress(graphics, bar, x, y));
            String shown = bar.getName().getString() + " (" + bar.getColor().name().toLowerCase(Locale.ROOT) + ", "
                    + String.format(Locale.ROOT, "%.2f", bar.getProgress()) + "): vanilla bar " + (event.isCanceled() ? "cancelled" : "drawn");
            if (!event.isCanceled()) {
                String colour = "boss_bar/" + bar.getColor().name().toLowerCase(Locale.ROOT);
                graphics.blitSprite(RenderPipelines.GUI_TEXTURED, Identifier.withDefaultNamespace(colour + "_background"), WIDTH, HEIGHT, 0, 0, x, y, WIDTH, HEIGHT);
                int filled = Mth.lerpDiscrete(bar.getProgress(), 0, WIDTH);
                if (filled > 0) {
                    graphics.blitSprite(RenderPipelines.GUI_TEXTURED, Identifier.withDefaultNamespace(colour + "_progress"), WIDTH, HEIGHT, 0, 0, x, y, filled, HEIGHT);
                }
                String name = bar.getName().getString();
                graphics.text(font, name, graphics.guiWidth() / 2 - font.width(name) / 2, y - 9, 0xFFFFFFFF, true);
            }
            drawn.accept(shown);
            y += 10 + font.lineHeight;
        }
    }
}

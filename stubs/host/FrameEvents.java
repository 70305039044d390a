// The stand-in host's view and GUI events of a frame (see README): before the entities, the view (ViewportEvent's camera
// angles, fog colour and fog distances); after the level, the GUI (the boss bars, each through
// CustomizeGuiOverlayEvent.BossEventProgress, then RenderGuiEvent.Post). Each frame prints the angles, the fog and what
// the GUI drew.
package host;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

final class FrameEvents {
    /** The GUI's size in scaled pixels (a 1280 x 720 window at GUI scale 3). */
    static final int GUI_WIDTH = 427, GUI_HEIGHT = 240;
    /** The plain open-air fog: a pale sky colour, fading in over the last chunk of the render distance. */
    private static final float[] SKY_FOG = {0.7F, 0.8F, 1.0F};
    private static final float FOG_START = (float) Frame.RENDER_DISTANCE - 16, FOG_END = (float) Frame.RENDER_DISTANCE;

    private FrameEvents() {}

    /** Fires the camera angles (turning the camera state by them), then the fog colour and distances; returns the camera. */
    static Camera viewport(LocalPlayer player, CameraRenderState state, float partialTick) {
        Camera camera = new Camera(state.pos, player.getYRot(), player.getXRot());
        var angles = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(camera, partialTick, player.getYRot(), player.getXRot(), 0));
        state.orientation.rotationYXZ((float) Math.toRadians(-angles.getYaw()), (float) Math.toRadians(angles.getPitch()),
                (float) Math.toRadians(angles.getRoll()));
        camera = new Camera(state.pos, angles.getYaw(), angles.getPitch());
        Host.print(String.format(Locale.ROOT, "frame camera: yaw %.2f, pitch %.2f, roll %.2f", angles.getYaw(), angles.getPitch(), angles.getRoll()));
        var colour = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(camera, partialTick, SKY_FOG[0], SKY_FOG[1], SKY_FOG[2]));
        var fog = NeoForge.EVENT_BUS.post(new ViewportEvent.RenderFog(camera, partialTick, camera.getFluidInCamera(), FOG_START, FOG_END));
        Host.print(String.format(Locale.ROOT, "frame fog: colour %.3f %.3f %.3f, %.1f to %.1f blocks", colour.getRed(), colour.getGreen(),
                colour.getBlue(), fog.getNearPlaneDistance(), fog.getFarPlaneDistance()));
        return camera;
    }

    /** Draws the GUI: the boss bars, then RenderGuiEvent.Post; prints what was drawn. */
    static void gui(Minecraft minecraft, float partialTick) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(GUI_WIDTH, GUI_HEIGHT);
        int[] printed = {0};
        minecraft.bossOverlay.render(graphics, bar -> {
            Host.print("frame gui bossbar " + bar);
            printed[0] = print(graphics.drawn(), printed[0]);
        });
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, ignored -> partialTick));
        print(graphics.drawn(), printed[0]);
        if (graphics.drawn().isEmpty() && minecraft.bossOverlay.events().isEmpty()) Host.print("frame gui: nothing");
    }

    /** One line per sprite or fill; a run of text draws (a title drawn letter by letter) goes on one line. */
    private static int print(List<GuiGraphicsExtractor.Drawn> drawn, int from) {
        List<String> text = new ArrayList<>();
        for (GuiGraphicsExtractor.Drawn d : drawn.subList(from, drawn.size())) {
            if (d.kind().equals("text")) {
                text.add(String.format(Locale.ROOT, "%s %.2f,%.2f #%08x", d.what(), d.x(), d.y(), d.color()));
                continue;
            }
            flush(text);
            Host.print("frame gui " + d);
        }
        flush(text);
        return drawn.size();
    }

    private static void flush(List<String> text) {
        if (text.isEmpty()) return;
        Host.print("frame gui text: " + String.join(" | ", text));
        text.clear();
    }
}

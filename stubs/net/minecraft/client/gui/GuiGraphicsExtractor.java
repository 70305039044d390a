// Stand-in for Minecraft's GuiGraphicsExtractor (plain stand-in host, see README): collects what the GUI draws this
// frame (sprites, text, fills), each placed through the current 2D pose, so the host can print it. Nothing is drawn.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    /** One thing drawn: its kind (sprite, text, fill), what (sprite id, the text), where after the pose, its size and colour. */
    public record Drawn(String kind, String what, float x, float y, int width, int height, int color) {
        @Override public String toString() {
            return String.format(Locale.ROOT, "%s%s %dx%d at %.2f,%.2f%s", kind, what.isEmpty() ? "" : " " + what, width, height, x, y,
                    kind.equals("sprite") ? "" : String.format(" #%08x", color));
        }
    }

    private final int width, height;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<Drawn> drawn = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public Matrix3x2fStack pose() { return pose; }
    public int guiWidth() { return width; }
    public int guiHeight() { return height; }

    /** The part of the sprite from (u, v), width by height pixels, at (x, y); the sprite's own size is textureWidth by textureHeight. */
    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int textureWidth, int textureHeight, int u, int v,
            int x, int y, int width, int height) {
        add("sprite", sprite.toString(), x, y, width, height, -1);
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        add("text", text, x, y, font.width(text), font.lineHeight, color);
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        add("fill", "", Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0), color);
    }

    /** Everything drawn so far, in order. */
    public List<Drawn> drawn() { return drawn; }

    private void add(String kind, String what, int x, int y, int width, int height, int color) {
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        drawn.add(new Drawn(kind, what, at.x, at.y, width, height, color));
    }
}

// Stand-in for Minecraft's Font (plain stand-in host, see README): a fixed-width font, 6 pixels a character, 9 a line.
package net.minecraft.client.gui;

public class Font {
    public final int lineHeight = 9;

    /** Pixels the text takes: 6 per code point. */
    public int width(String text) { return 6 * text.codePointCount(0, text.length()); }
}

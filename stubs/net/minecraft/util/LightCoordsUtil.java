// Stand-in for Minecraft's LightCoordsUtil (plain stand-in host, see README): packs block and sky light into light coordinates.
package net.minecraft.util;

public final class LightCoordsUtil {
    private LightCoordsUtil() {}

    /** Block light (0-15) in bits 4-7, sky light (0-15) in bits 20-23: pack(15, 15) is 0xF000F0. */
    public static int pack(int block, int sky) { return block << 4 | sky << 20; }
}

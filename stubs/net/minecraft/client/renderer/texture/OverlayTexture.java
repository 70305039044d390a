// Stand-in for Minecraft's OverlayTexture (plain stand-in host, see README): the packed overlay coordinates (u: the white
// flash, v: 10 for none, 3 for the red hurt tint), packed as u | v << 16.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    public static final int NO_OVERLAY = 10 << 16;

    private OverlayTexture() {}

    public static int u(float whiteFlash) { return (int) (whiteFlash * 15.0F); }
    public static int v(boolean hurt) { return hurt ? 3 : 10; }
    public static int pack(int u, int v) { return u | v << 16; }
    public static int pack(float whiteFlash, boolean hurt) { return pack(u(whiteFlash), v(hurt)); }
}

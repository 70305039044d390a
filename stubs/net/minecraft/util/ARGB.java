// Stand-in for Minecraft's ARGB (plain stand-in host, see README): packed colour helpers.
package net.minecraft.util;

public final class ARGB {
    private ARGB() {}

    /** Mixes two packed colours channel by channel in linear light (sRGB decoded, mixed, encoded again). */
    public static int srgbLerp(float t, int from, int to) {
        int out = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            double a = linear((from >>> shift & 0xFF) / 255.0), b = linear((to >>> shift & 0xFF) / 255.0);
            double mixed = shift == 24 ? Mth.lerp(t, (from >>> 24) / 255.0, (to >>> 24) / 255.0) : encode(Mth.lerp(t, a, b));
            out |= (int) Math.round(Mth.clamp(mixed, 0, 1) * 255) << shift;
        }
        return out;
    }

    private static double linear(double c) { return c <= 0.04045 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4); }

    private static double encode(double c) { return c <= 0.0031308 ? c * 12.92 : 1.055 * Math.pow(c, 1 / 2.4) - 0.055; }
}

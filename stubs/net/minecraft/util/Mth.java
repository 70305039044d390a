// Stand-in for Minecraft's Mth (plain stand-in host, see README): the math helpers the mod calls.
package net.minecraft.util;

/**
 * Helpers computed with java.lang.Math.
 */
public final class Mth {
    public static final float PI = (float) Math.PI;
    public static final float DEG_TO_RAD = PI / 180;
    private Mth() {}

    /**
     * Exact Math.sin here; Minecraft reads sine from a 65536-entry table, so results can differ
     * slightly.
     */
    public static float sin(double v) { return (float) Math.sin(v); }
    public static double frac(double v) { return v - Math.floor(v); }
    public static float sqrt(float v) { return (float) Math.sqrt(v); }
    public static int floor(double v) { return (int) Math.floor(v); }
    public static int ceil(double v) { return (int) Math.ceil(v); }
    public static double atan2(double y, double x) { return Math.atan2(y, x); }
    public static int clamp(int v, int lo, int hi) { return Math.min(Math.max(v, lo), hi); }
    public static float clamp(float v, float lo, float hi) { return v < lo ? lo : Math.min(v, hi); }
    public static double clamp(double v, double lo, double hi) { return v < lo ? lo : Math.min(v, hi); }
    public static float lerp(float t, float a, float b) { return a + t * (b - a); }
    public static double lerp(double t, double a, double b) { return a + t * (b - a); }
    public static int lerpDiscrete(float t, int a, int b) { return a + floor(t * (b - a)); }
    public static double clampedMap(double v, double a, double b, double c, double d) {
        return lerp(clamp((v - a) / (b - a), 0, 1), c, d);
    }
    public static float wrapDegrees(float d) { d %= 360; if (d >= 180) d -= 360; if (d < -180) d += 360; return d; }
    public static float degreesDifferenceAbs(float a, float b) { return Math.abs(wrapDegrees(b - a)); }
    public static float rotLerp(float t, float a, float b) { return a + t * wrapDegrees(b - a); }
    public static float approach(float from, float to, float step) {
        return from < to ? Math.min(from + step, to) : Math.max(from - step, to);
    }
    public static float approachDegrees(float from, float to, float step) {
        return from + clamp(wrapDegrees(to - from), -step, step);
    }
    public static double smoothstep(double t) { return t * t * (3 - 2 * t); }
    public static int hsvToRgb(float h, float s, float v) { return java.awt.Color.HSBtoRGB(h, s, v) & 0xFFFFFF; }
}

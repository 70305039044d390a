/*
 * Maps a numbered weather phase to rain, thunder, cloud coverage and red-tint levels, easing
 * between them on the way into light rain and into a thunderstorm.
 */
package net.pelmetra.myriadcalamity.world;

public record CloudWeather(float rain, float thunder, float coverage, float red) {
    public static final int LIGHT_RAIN_TICKS = 100;
    public static final CloudWeather CLEAR = new CloudWeather(0, 0, 0, 0);

    private static final int CLOUD_BUILDUP_TICKS = 80;
    private static final CloudWeather LIGHT_RAIN = new CloudWeather(0.43f, 0, 1, 0);
    private static final CloudWeather THUNDERSTORM = new CloudWeather(1, 1, 1, 1);

    public static CloudWeather phase(int phase) {
        return switch (phase) {
            case 2 -> LIGHT_RAIN;
            case 3 -> THUNDERSTORM;
            default -> CLEAR;
        };
    }

    public static CloudWeather enteringLightRain(float elapsed) {
        if (elapsed <= 0) return CLEAR;
        if (elapsed >= LIGHT_RAIN_TICKS) return LIGHT_RAIN;
        // Rain and coverage ease on separate clocks: at 40 ticks rain is 0.43 × ease(0.4) ≈ 0.151
        // while coverage is ease(0.5) = 0.5, and coverage is full at 80.
        return new CloudWeather(LIGHT_RAIN.rain * ease(elapsed / LIGHT_RAIN_TICKS), 0,
                ease(elapsed / CLOUD_BUILDUP_TICKS), 0);
    }

    public static CloudWeather enteringThunderstorm(float progress) {
        if (progress <= 0) return LIGHT_RAIN;
        if (progress >= 1) return THUNDERSTORM;
        float v = ease(progress);
        // At progress 0.5, v = 0.5, so rain is 0.43 + 0.57 × 0.5 = 0.715 and thunder and red are
        // 0.5.
        return new CloudWeather(LIGHT_RAIN.rain + (1 - LIGHT_RAIN.rain) * v, v, 1, v);
    }

    private static float ease(float t) {
        float x = Math.min(1, Math.max(0, t));
        // Smoothstep with a flat slope at both ends: 0.4 gives 0.16 × 2.2 = 0.352.
        return x * x * (3 - 2 * x);
    }
}

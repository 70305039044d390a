package net.pelmetra.myriadcalamity.world;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.pelmetra.myriadcalamity.MyriadCalamity;

/** The cloud realm, where Yang Jian fights on the cloud platform around CENTER (the dimension's floor). */
public final class CloudArena {
    public static final ResourceKey<Level> LEVEL = ResourceKey.create(Registries.DIMENSION, MyriadCalamity.id("cloud_realm"));
    /** The platform's centre block; its top face is where the boss and the player stand. */
    public static final BlockPos CENTER = new BlockPos(0, 128, 0);

    private CloudArena() {
    }

    public static boolean inCloudRealm(final Level level) { return LEVEL.equals(level.dimension()); }

    public static void applyWeather(final Level level, final CloudWeather weather) {
        if (!inCloudRealm(level)) return;
        level.setRainLevel(weather.rain());
        level.setThunderLevel(weather.thunder());
    }
}

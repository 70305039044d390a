package net.pelmetra.myriadcalamity.world;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.pelmetra.myriadcalamity.MyriadCalamity;

/** The cloud realm (the Yang Jian encounter). Only the realm check the other arenas call so far. */
public final class CloudArena {
    public static final ResourceKey<Level> LEVEL = ResourceKey.create(Registries.DIMENSION, MyriadCalamity.id("cloud_realm"));

    private CloudArena() {
    }

    public static boolean inCloudRealm(final Level level) { return LEVEL.equals(level.dimension()); }
}

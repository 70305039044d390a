// Stand-in for FML's ModConfig (plain stand-in host, see README): a mod's config spec of one type. The host loads each
// SERVER config from <world>/serverconfig/<modid>-server.toml when a world opens, writing the defaults if it is missing.
package net.neoforged.fml.config;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.neoforged.neoforge.common.ModConfigSpec;

public record ModConfig(Type type, ModConfigSpec spec, String modId) {
    private static final List<ModConfig> REGISTERED = new ArrayList<>();

    public String getFileName() { return modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml"; }

    public static void register(ModConfig config) { REGISTERED.add(config); }

    /** Loads the server configs of the world folder. */
    public static void loadServerConfigs(Path world) {
        for (ModConfig config : REGISTERED) {
            if (config.type == Type.SERVER) config.spec.load(world.resolve("serverconfig").resolve(config.getFileName()));
        }
    }

    public enum Type { COMMON, CLIENT, SERVER, STARTUP }
}

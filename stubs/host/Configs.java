// The stand-in host's configs (see README): the specs the mod registered through ModContainer.registerConfig, each kept
// in its file in the world folder (config/MODID-common.toml and -client.toml, serverconfig/MODID-server.toml), loaded
// (and written with the defaults when missing) as the world opens, and the console's `config NAME VALUE` line that
// sets one of their values and writes it to the file (as editing the file would).
package host;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class Configs {
    private static final Map<ModConfigSpec, String> SPECS = new LinkedHashMap<>();
    private static Path world;

    private Configs() {}

    public static void register(String modId, ModConfig.Type type, ModConfigSpec spec) {
        SPECS.putIfAbsent(spec, (type == ModConfig.Type.SERVER ? "serverconfig/" : "config/") + modId + "-"
                + type.name().toLowerCase(Locale.ROOT) + ".toml");
    }

    /** Loads every registered config from its file in the world folder. */
    static void load(Path folder) {
        world = folder;
        SPECS.forEach((spec, file) -> spec.load(world.resolve(file)));
    }

    /** Sets the named value of any registered spec from its text. */
    static void set(String name, String text) {
        for (var entry : SPECS.entrySet()) {
            for (ModConfigSpec.ConfigValue<?> value : entry.getKey().values()) {
                if (!value.name().equals(name)) continue;
                value.parse(text);
                entry.getKey().save(world.resolve(entry.getValue()));
                Host.print("config " + name + " = " + value.get());
                return;
            }
        }
        throw new IllegalArgumentException("Unknown config value " + name);
    }
}

// The stand-in host's configs (see README): the specs the mod registered through ModContainer.registerConfig, and the
// console's `config NAME VALUE` line that sets one of their values (as editing the config file would).
package host;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class Configs {
    private static final List<ModConfigSpec> SPECS = new ArrayList<>();

    private Configs() {}

    public static void register(ModConfig.Type type, ModConfigSpec spec) {
        if (!SPECS.contains(spec)) SPECS.add(spec);
    }

    /** Sets the named value of any registered spec from its text. */
    static void set(String name, String text) {
        for (ModConfigSpec spec : SPECS) {
            for (ModConfigSpec.ConfigValue<?> value : spec.values()) {
                if (!value.name().equals(name)) continue;
                value.parse(text);
                Host.print("config " + name + " = " + value.get());
                return;
            }
        }
        throw new IllegalArgumentException("Unknown config value " + name);
    }
}

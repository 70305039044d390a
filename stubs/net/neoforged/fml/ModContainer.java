// Stand-in for FML's ModContainer (plain stand-in host, see README): the loaded mod's id.
package net.neoforged.fml;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;

    public ModContainer(String modId) { this.modId = modId; }

    public String getModId() { return modId; }

    /** Registers a config; the stand-in keeps it with the container (its values read their defaults until set). */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) { configs.put(type, spec); }
    public ModConfigSpec getConfig(ModConfig.Type type) { return configs.get(type); }
    private final java.util.Map<ModConfig.Type, ModConfigSpec> configs = new java.util.EnumMap<>(ModConfig.Type.class);
}

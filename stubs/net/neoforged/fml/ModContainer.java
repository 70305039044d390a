// Stand-in for FML's ModContainer (plain stand-in host, see README): the loaded mod's id.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

public class ModContainer {
    private final String modId;

    public ModContainer(String modId) { this.modId = modId; }

    public String getModId() { return modId; }

    private final List<IConfigSpec> configs = new ArrayList<>();

    public void registerConfig(ModConfig.Type type, IConfigSpec spec) { configs.add(spec); }
    public List<IConfigSpec> configs() { return configs; }
}

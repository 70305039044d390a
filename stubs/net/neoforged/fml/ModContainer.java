// Stand-in for FML's ModContainer (plain stand-in host, see README): the loaded mod's id; its configs go to the host.
package net.neoforged.fml;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;

    public ModContainer(String modId) { this.modId = modId; }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) { host.Configs.register(modId, type, spec); }
}

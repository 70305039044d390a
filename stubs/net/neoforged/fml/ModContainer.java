// Stand-in for FML's ModContainer (plain stand-in host, see README): the loaded mod's id.
package net.neoforged.fml;

public class ModContainer {
    private final String modId;

    public ModContainer(String modId) { this.modId = modId; }

    public String getModId() { return modId; }

    /** Registers a config of the mod; the host loads SERVER configs from the world folder. */
    public void registerConfig(net.neoforged.fml.config.ModConfig.Type type, net.neoforged.neoforge.common.ModConfigSpec spec) {
        net.neoforged.fml.config.ModConfig.register(new net.neoforged.fml.config.ModConfig(type, spec, modId));
    }
}

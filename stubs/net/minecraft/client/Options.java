// Stand-in for Minecraft's Options (plain stand-in host, see README): the client options the mod reads, at their defaults.
package net.minecraft.client;

public class Options {
    private final OptionInstance<Boolean> hideLightningFlash = new OptionInstance<>(false);

    public OptionInstance<Boolean> hideLightningFlash() { return hideLightningFlash; }
}

// Stand-in for Minecraft's TooltipDisplay (plain stand-in host, see README).
package net.minecraft.world.item.component;

public final class TooltipDisplay {
    public static final TooltipDisplay DEFAULT = new TooltipDisplay();
    private TooltipDisplay() {}
}

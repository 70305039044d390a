// Stand-in for Minecraft's DeltaTracker (plain stand-in host, see README): the frame's partial tick.
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean ignoreFrozen);
}

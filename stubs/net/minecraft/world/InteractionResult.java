// Stand-in for Minecraft's InteractionResult (plain stand-in host, see README).
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, CONSUME, PASS, FAIL;
}

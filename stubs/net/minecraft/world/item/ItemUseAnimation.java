// Stand-in for Minecraft's ItemUseAnimation (plain stand-in host, see README): how a held item is used (the pose it gives).
package net.minecraft.world.item;

public enum ItemUseAnimation {
    NONE, EAT, BLOCK, BOW
}

// Stand-in for Minecraft's Tag (plain stand-in host, see README): a compound or a list of NBT.
package net.minecraft.nbt;

public interface Tag {
    Tag copy();
}

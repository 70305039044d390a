// Stand-in for Minecraft's NbtAccounter (plain stand-in host, see README): the read quota; the stand-in sets no limit.
package net.minecraft.nbt;

public final class NbtAccounter {
    private NbtAccounter() {}

    public static NbtAccounter defaultQuota() { return new NbtAccounter(); }
}

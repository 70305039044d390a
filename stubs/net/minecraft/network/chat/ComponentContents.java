// Stand-in for Minecraft's ComponentContents (plain stand-in host, see README): what a component holds, a literal text or a translation key.
package net.minecraft.network.chat;

public interface ComponentContents {}

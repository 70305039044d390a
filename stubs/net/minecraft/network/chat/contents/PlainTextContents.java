// Stand-in for Minecraft's PlainTextContents (plain stand-in host, see README): a literal text.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public record PlainTextContents(String text) implements ComponentContents {}

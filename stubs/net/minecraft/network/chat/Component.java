// Stand-in for Minecraft's Component (plain stand-in host, see README): chat text, translated through the loaded lang files.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

public interface Component extends Message {
    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(key, args, false); }
    static MutableComponent literal(String text) { return new MutableComponent(text, new Object[0], true); }

    /** The text as the player reads it. */
    String getString();

    @Override default String getMessage() { return getString(); }

    /** What it holds: a TranslatableContents for a translation, a PlainTextContents for a literal. */
    ComponentContents getContents();
}

// Stand-in for Minecraft's TranslatableContents (plain stand-in host, see README): a translation key and its arguments.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public final class TranslatableContents implements ComponentContents {
    private final String key;

    public TranslatableContents(String key, Object[] args) {
        this.key = key;
    }

    public String getKey() { return key; }
}

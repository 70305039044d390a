// Stand-in for Minecraft's MutableComponent (plain stand-in host, see README): a literal or a translation key with its arguments.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final Object[] args;
    private final boolean literal;
    private final List<ChatFormatting> styles = new ArrayList<>();

    MutableComponent(String text, Object[] args, boolean literal) {
        this.text = text;
        this.args = args;
        this.literal = literal;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        styles.addAll(Arrays.asList(formats));
        return this;
    }

    @Override public String getString() {
        if (literal) return text;
        Object[] shown = Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : String.valueOf(a)).toArray();
        String pattern = Language.getInstance().getOrDefault(text);
        try {
            // Java's String.format accepts any conversion here, while Minecraft's translation
            // formatting accepts only %s, positional %n$s and %%.
            return String.format(pattern, shown);
        } catch (java.util.IllegalFormatException e) {
            return pattern;
        }
    }

    @Override public String toString() { return getString(); }

    @Override public ComponentContents getContents() {
        return literal ? new net.minecraft.network.chat.contents.PlainTextContents(text)
                : new net.minecraft.network.chat.contents.TranslatableContents(text, args);
    }
}

// Stand-in for Minecraft's EnumProperty (plain stand-in host, see README): a property taking an enum's constants.
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;
import java.util.Optional;

public final class EnumProperty<T extends Enum<T>> extends Property<T> {
    private final Class<T> type;

    private EnumProperty(String name, Class<T> type, T defaultValue) {
        super(name, defaultValue);
        this.type = type;
    }

    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> type, T defaultValue) {
        return new EnumProperty<>(name, type, defaultValue);
    }

    /**
     * Any letter case parses here, since the text is upper-cased to a constant name; Minecraft
     * matches serialized names.
     */
    @Override public Optional<T> getValue(String text) {
        try {
            return Optional.of(Enum.valueOf(type, text.toUpperCase(Locale.ROOT)));
        } catch (IllegalArgumentException e) {
            return Optional.empty();
        }
    }
}

// Stand-in for Minecraft's Property (plain stand-in host, see README): a named block state property with its default.
package net.minecraft.world.level.block.state.properties;

import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final T defaultValue;

    protected Property(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public String getName() { return name; }
    public T defaultValue() { return defaultValue; }
    public abstract Optional<T> getValue(String text);
}

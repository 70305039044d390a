// Stand-in for Minecraft's IntegerProperty (plain stand-in host, see README): a whole-number property in a range.
package net.minecraft.world.level.block.state.properties;

import java.util.Optional;

public final class IntegerProperty extends Property<Integer> {
    private final int min, max;

    private IntegerProperty(String name, int min, int max) {
        // The minimum serves as default here; Minecraft's properties hold no default of their own.
        super(name, min);
        this.min = min;
        this.max = max;
    }

    public static IntegerProperty create(String name, int min, int max) { return new IntegerProperty(name, min, max); }

    @Override public Optional<Integer> getValue(String text) {
        try {
            int value = Integer.parseInt(text);
            return value >= min && value <= max ? Optional.of(value) : Optional.empty();
        } catch (NumberFormatException e) {
            return Optional.empty();
        }
    }
}

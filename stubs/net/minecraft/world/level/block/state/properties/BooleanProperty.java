// Stand-in for Minecraft's BooleanProperty (plain stand-in host, see README): a true/false property (default false).
package net.minecraft.world.level.block.state.properties;

import java.util.Optional;

public final class BooleanProperty extends Property<Boolean> {
    private BooleanProperty(String name) { super(name, false); }

    public static BooleanProperty create(String name) { return new BooleanProperty(name); }

    @Override public Optional<Boolean> getValue(String text) {
        return text.equals("true") ? Optional.of(true) : text.equals("false") ? Optional.of(false) : Optional.empty();
    }
}

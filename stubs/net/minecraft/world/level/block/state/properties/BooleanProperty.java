// Stand-in for Minecraft's BooleanProperty (plain stand-in host, see README).
package net.minecraft.world.level.block.state.properties;

public class BooleanProperty extends Property<Boolean> {
    public BooleanProperty(String name) { super(name); }
}

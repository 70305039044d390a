// Stand-in for Minecraft's IntegerProperty (plain stand-in host, see README): an int property within its bounds.
package net.minecraft.world.level.block.state.properties;

public class IntegerProperty extends Property<Integer> {
    private final int min, max;

    public IntegerProperty(String name, int min, int max) {
        super(name);
        this.min = min;
        this.max = max;
    }

    public int min() { return min; }
    public int max() { return max; }
}

// Stand-in for Minecraft's BlockState (plain stand-in host, see README): a block in the world.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState {
    private final Block block;

    public BlockState(Block block) { this(block, java.util.Map.of()); }

    public Block getBlock() { return block; }
    public boolean is(Block other) { return block == other; }
    public boolean isAir() { return block == Blocks.AIR; }
    public boolean blocksMotion() { return block.properties.solid && !isAir(); }

    @Override public String toString() { return block.toString(); }
    public boolean isFaceSturdy(net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos, net.minecraft.core.Direction face) {
        return blocksMotion();
    }
    public void tick(net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos pos, net.minecraft.util.RandomSource random) {
        block.tick(this, level, pos, random);
    }

    // Properties, fluids, sturdiness and sounds, as the Steve boss's files read them.
    private java.util.Map<Property<?>, Comparable<?>> values = java.util.Map.of();

    public BlockState(Block block, java.util.Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public java.util.Map<Property<?>, Comparable<?>> getValues() { return values; }

    /** The property's value, or its default when this state does not set it. */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        return value != null ? (T) value : property.defaultValue();
    }

    public <T extends Comparable<T>> BlockState setValue(Property<T> property, T value) {
        java.util.Map<Property<?>, Comparable<?>> changed = new java.util.LinkedHashMap<>(values);
        changed.put(property, value);
        return block.stateWith(changed);
    }

    /** The state with the named property set from text (unknown names and bad values leave it unchanged). */
    public BlockState withParsed(String name, String text) {
        for (Property<?> property : block.declaredProperties()) {
            if (property.getName().equals(name)) return parsed(property, text);
        }
        return this;
    }

    private <T extends Comparable<T>> BlockState parsed(Property<T> property, String text) {
        return property.getValue(text).map(value -> setValue(property, value)).orElse(this);
    }

    public net.minecraft.world.level.material.FluidState getFluidState() { return block.properties.fluid.defaultFluidState(); }
    /** Short grass and pink petals need a dirt kind below (rooted dirt, moss), a snow layer a sturdy top face below; the
     *  other blocks survive anywhere. */
    public boolean canSurvive(net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) {
        BlockState below = level.getBlockState(pos.below());
        if (is(Blocks.SHORT_GRASS) || is(Blocks.PINK_PETALS)) return below.is(Blocks.ROOTED_DIRT) || below.is(Blocks.MOSS_BLOCK);
        return !is(Blocks.SNOW) || below.isFaceSturdy(level, pos.below(), net.minecraft.core.Direction.UP);
    }
    public boolean canBeReplaced() { return isAir() || block.properties.replaceable; }
    public boolean isDangerous() { return block.properties.dangerous; }
    public net.minecraft.world.level.block.SoundType getSoundType() { return block.properties.sound; }
}

// Stand-in for Minecraft's NbtUtils (plain stand-in host, see README): a block state as {Name, Properties} and back.
package net.minecraft.nbt;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class NbtUtils {
    private NbtUtils() {}

    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", state.getBlock().toString());
        if (!state.getValues().isEmpty()) {
            CompoundTag properties = new CompoundTag();
            state.getValues().forEach((property, value) -> properties.putString(property.getName(), String.valueOf(value)));
            tag.put("Properties", properties);
        }
        return tag;
    }

    public static BlockState readBlockState(Registry<Block> blocks, CompoundTag tag) {
        Block block = blocks.getValue(Identifier.parse(tag.getStringOr("Name", "minecraft:air")));
        if (block == null) return Blocks.AIR.defaultBlockState();
        BlockState state = block.defaultBlockState();
        CompoundTag properties = tag.getCompoundOrEmpty("Properties");
        for (String name : properties.keySet()) state = state.withParsed(name, properties.getStringOr(name, ""));
        return state;
    }
}

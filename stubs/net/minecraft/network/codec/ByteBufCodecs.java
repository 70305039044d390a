// Stand-in for Minecraft's ByteBufCodecs (plain stand-in host, see README): the stream codecs the mod names.
package net.minecraft.network.codec;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

public final class ByteBufCodecs {
    public static final StreamCodec<FriendlyByteBuf, CompoundTag> COMPOUND_TAG = new StreamCodec<>() {
        public CompoundTag decode(FriendlyByteBuf buffer) { return buffer.readNbt(); }
        public void encode(FriendlyByteBuf buffer, CompoundTag value) { buffer.writeNbt(value); }
    };

    private ByteBufCodecs() {}
}

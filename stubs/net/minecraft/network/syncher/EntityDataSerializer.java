// Stand-in for Minecraft's EntityDataSerializer (plain stand-in host, see README): copies a synched value for the client twin.
package net.minecraft.network.syncher;

import java.util.function.UnaryOperator;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public interface EntityDataSerializer<T> {
    T copy(T value);

    static <T> EntityDataSerializer<T> of(UnaryOperator<T> copy) { return copy::apply; }

    /** A serializer that copies by writing the value with the codec and reading it back. */
    static <T> EntityDataSerializer<T> forValueType(StreamCodec<? super FriendlyByteBuf, T> codec) {
        return value -> {
            FriendlyByteBuf buffer = new FriendlyByteBuf();
            codec.encode(buffer, value);
            return codec.decode(buffer);
        };
    }
}

// Stand-in for Minecraft's EntityDataSerializer (plain stand-in host, see README): copies a synched value for the client twin.
package net.minecraft.network.syncher;

import java.util.function.UnaryOperator;

public interface EntityDataSerializer<T> {
    T copy(T value);

    static <T> EntityDataSerializer<T> of(UnaryOperator<T> copy) { return copy::apply; }
}

// Stand-in for DataFixerUpper's Codec (plain stand-in host, see README): turns a value into the NBT value it is saved as
// (a tag, a boxed number, a string or an array) and back.
package com.mojang.serialization;

import java.util.function.Function;

public interface Codec<A> {
    Object toNbt(A value);
    A fromNbt(Object nbt);

    static <A> Codec<A> of(Function<A, Object> toNbt, Function<Object, A> fromNbt) {
        return new Codec<>() {
            public Object toNbt(A value) { return toNbt.apply(value); }
            public A fromNbt(Object nbt) { return fromNbt.apply(nbt); }
        };
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(value -> toNbt(from.apply(value)), nbt -> to.apply(fromNbt(nbt)));
    }
}

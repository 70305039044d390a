// Stand-in for DataFixerUpper's Codec (plain stand-in host, see README): turns a value into an NBT value (a Tag, boxed
// number, string or array as CompoundTag keeps them) and back.
package com.mojang.serialization;

import java.util.function.Function;

public interface Codec<A> {
    Object encode(A value);
    A decode(Object encoded);

    static <A> Codec<A> of(Function<A, Object> encode, Function<Object, A> decode) {
        return new Codec<>() {
            @Override public Object encode(A value) { return encode.apply(value); }
            @Override public A decode(Object encoded) { return decode.apply(encoded); }
        };
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        Codec<A> self = this;
        return of(b -> self.encode(from.apply(b)), o -> to.apply(self.decode(o)));
    }
}

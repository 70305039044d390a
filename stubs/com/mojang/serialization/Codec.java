// Stand-in for DataFixerUpper's Codec (plain stand-in host, see README): turns a value into an NBT value (a tag, a boxed
// number, a string or an array, as CompoundTag holds them) and back; xmap maps it onto another type.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> {
    Object encode(A value);
    Optional<A> decode(Object value);

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override public Object encode(B value) { return self.encode(from.apply(value)); }
            @Override public Optional<B> decode(Object value) { return self.decode(value).map(to); }
        };
    }

    static <A> Codec<A> of(Function<A, Object> encode, Function<Object, Optional<A>> decode) {
        return new Codec<>() {
            @Override public Object encode(A value) { return encode.apply(value); }
            @Override public Optional<A> decode(Object value) { return decode.apply(value); }
        };
    }
}

// Stand-in for DataFixerUpper's MapCodec (plain stand-in host, see README): names how a block is built from its properties.
package com.mojang.serialization;

import java.util.function.Function;

public record MapCodec<A>(Function<?, A> factory) {}

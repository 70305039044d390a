// Stand-in for Minecraft's UUIDUtil (plain stand-in host, see README): a UUID stored as four ints, most significant first.
package net.minecraft.core;

import java.util.Optional;
import java.util.UUID;

import com.mojang.serialization.Codec;

public final class UUIDUtil {
    public static final Codec<UUID> CODEC = Codec.of(id -> new int[] {(int) (id.getMostSignificantBits() >> 32),
            (int) id.getMostSignificantBits(), (int) (id.getLeastSignificantBits() >> 32), (int) id.getLeastSignificantBits()},
            value -> value instanceof int[] a && a.length == 4
                    ? Optional.of(new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL))
                    : Optional.empty());
    private UUIDUtil() {}
}

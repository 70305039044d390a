// Stand-in for Minecraft's UUIDUtil (plain stand-in host, see README): a UUID saved as four ints, as the game does.
package net.minecraft.core;

import java.util.UUID;

import com.mojang.serialization.Codec;

public final class UUIDUtil {
    public static final Codec<UUID> CODEC = Codec.of(id -> new int[] {(int) (id.getMostSignificantBits() >> 32),
            (int) id.getMostSignificantBits(), (int) (id.getLeastSignificantBits() >> 32), (int) id.getLeastSignificantBits()},
            nbt -> {
                int[] a = (int[]) nbt;
                if (a.length != 4) throw new IllegalArgumentException("A UUID needs 4 ints, got " + a.length);
                return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
            });

    private UUIDUtil() {}
}

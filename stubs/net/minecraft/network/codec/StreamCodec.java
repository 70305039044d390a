// Stand-in for Minecraft's StreamCodec (plain stand-in host, see README): writes a value to a buffer and reads it back.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {
    V decode(B buffer);
    void encode(B buffer, V value);

    /** Writes nothing; every read gives the same value. */
    static <B, V> StreamCodec<B, V> unit(V value) {
        return new StreamCodec<>() {
            public V decode(B buffer) { return value; }
            public void encode(B buffer, V written) {
                if (!written.equals(value)) throw new IllegalStateException("Can't encode '" + written + "', expected '" + value + "'");
            }
        };
    }

    /** A value that writes itself and a reader that reads it back. */
    static <B, V> StreamCodec<B, V> ofMember(StreamMemberEncoder<B, V> encoder, java.util.function.Function<B, V> decoder) {
        return new StreamCodec<>() {
            public V decode(B buffer) { return decoder.apply(buffer); }
            public void encode(B buffer, V value) { encoder.encode(value, buffer); }
        };
    }

    @FunctionalInterface
    interface StreamMemberEncoder<B, V> {
        void encode(V value, B buffer);
    }
}

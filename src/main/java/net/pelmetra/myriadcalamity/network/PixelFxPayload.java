/*
 * Encodes one pixel-animation spawn as a fixed run of wire fields, pairing the instance write
 * method with the static read method in one stream codec, so both sides must keep the same field
 * order.
 */
package net.pelmetra.myriadcalamity.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.pelmetra.myriadcalamity.MyriadCalamity;

/**
 * Tells clients to render a particle from one of the {@code px_*.png}
 * animations.  The particle's whole lifetime is described up front (origin,
 * velocity, scale curve, duration) so each client animates it locally.
 */
public record PixelFxPayload(byte kind, byte mode, float x, float y, float z,
                             float vx, float vy, float vz,
                             float startScale, float endScale,
                             int durationTicks, int rgb, boolean additiveGlow)
        implements CustomPacketPayload {

    public static final Type<PixelFxPayload> TYPE =
            new Type<>(MyriadCalamity.id("pixel_fx"));

    public static final StreamCodec<FriendlyByteBuf, PixelFxPayload> STREAM_CODEC = StreamCodec.ofMember(
            PixelFxPayload::write,
            PixelFxPayload::read);

    private static PixelFxPayload read(FriendlyByteBuf b) {
        // Java evaluates constructor arguments left to right, so these reads happen in exactly the
        // order write emits them; reordering one side alone shifts every later field.
        return new PixelFxPayload(b.readByte(), b.readByte(),
                b.readFloat(), b.readFloat(), b.readFloat(),
                b.readFloat(), b.readFloat(), b.readFloat(),
                b.readFloat(), b.readFloat(),
                b.readVarInt(), b.readUnsignedMedium(), b.readBoolean());
    }

    private void write(FriendlyByteBuf b) {
        b.writeByte(kind);
        b.writeByte(mode);
        b.writeFloat(x);
        b.writeFloat(y);
        b.writeFloat(z);
        b.writeFloat(vx);
        b.writeFloat(vy);
        b.writeFloat(vz);
        b.writeFloat(startScale);
        b.writeFloat(endScale);
        // A var-int fits durations below 128, such as 20 ticks, in one byte.
        b.writeVarInt(durationTicks);
        // A medium is three bytes, so only the low 24 bits of rgb travel and read returns them
        // unsigned: 0xFFFFFF arrives intact, but any higher bits are dropped.
        b.writeMedium(rgb);
        b.writeBoolean(additiveGlow);
    }

    @Override
    public Type<PixelFxPayload> type() {
        return TYPE;
    }
}

/*
 * A request from client to server with no fields; the debug projectile stick's speed should be
 * cycled, so one shared instance serves for every message.
 */
package net.pelmetra.myriadcalamity.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.pelmetra.myriadcalamity.MyriadCalamity;

public record DebugStickAdjustPayload() implements CustomPacketPayload {
    public static final DebugStickAdjustPayload INSTANCE = new DebugStickAdjustPayload();

    public static final Type<DebugStickAdjustPayload> TYPE =
            new Type<>(MyriadCalamity.id("debug_stick_adjust"));

    /**
     * The unit codec writes no bytes and decodes to INSTANCE.
     */
    public static final StreamCodec<FriendlyByteBuf, DebugStickAdjustPayload> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<DebugStickAdjustPayload> type() {
        return TYPE;
    }
}

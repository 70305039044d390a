// Stand-in for NeoForge's PayloadRegistrar (plain stand-in host, see README): records each payload's codec and handler;
// sending encodes the payload, decodes it again and runs the other side's handler in-process.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import host.Host;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Keeps each payload's codec and handler in static maps, so routes are shared across registrar
 * instances. Unlike NeoForge, which sends payloads over a connection, this stub encodes each
 * payload, decodes it again and runs the receiving side's handler at once on the calling thread.
 */
public class PayloadRegistrar {
    private record Route<T extends CustomPacketPayload>(StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        @SuppressWarnings("unchecked")
        void deliver(CustomPacketPayload payload, Player receiver) {
            FriendlyByteBuf buffer = new FriendlyByteBuf();
            codec.encode(buffer, (T) payload);
            Host.print("packet " + payload.type().id() + " (" + buffer.writerIndex() + " bytes)");
            handler.handle(codec.decode(buffer), () -> receiver);
        }
    }

    private static final Map<CustomPacketPayload.Type<?>, Route<?>> TO_SERVER = new HashMap<>();
    private static final Map<CustomPacketPayload.Type<?>, Route<?>> TO_CLIENT = new HashMap<>();

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(
            CustomPacketPayload.Type<T> type, StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        TO_SERVER.put(type, new Route<>(codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(
            CustomPacketPayload.Type<T> type, StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        TO_CLIENT.put(type, new Route<>(codec, handler));
        return this;
    }

    public static void deliver(CustomPacketPayload payload, Player receiver, boolean toServer) {
        Route<?> route = (toServer ? TO_SERVER : TO_CLIENT).get(payload.type());
        if (route == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        route.deliver(payload, receiver);
    }
}

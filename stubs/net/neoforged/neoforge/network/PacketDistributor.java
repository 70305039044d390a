// Stand-in for NeoForge's PacketDistributor (plain stand-in host, see README): sends payloads to the players of a
// dimension, delivered in-process to the client handler.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... more) {
        PayloadRegistrar.deliver(payload, player, false);
        for (CustomPacketPayload next : more) PayloadRegistrar.deliver(next, player, false);
    }

    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload, CustomPacketPayload... more) {
        for (ServerPlayer player : level.players()) sendToPlayer(player, payload, more);
    }
}

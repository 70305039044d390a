// Stand-in for NeoForge's ClientPacketDistributor (plain stand-in host, see README): sends a payload to the server's player.
package net.neoforged.neoforge.client.network;

import host.Host;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload) { PayloadRegistrar.deliver(payload, Host.player(), true); }
}

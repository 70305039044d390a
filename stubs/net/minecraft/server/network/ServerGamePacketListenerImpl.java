// Stand-in for Minecraft's ServerGamePacketListenerImpl (plain stand-in host, see README): a player's connection; sent
// packets are printed.
package net.minecraft.server.network;

import host.Host;

public class ServerGamePacketListenerImpl {
    public void send(Object packet) { Host.print("packet " + packet); }
}

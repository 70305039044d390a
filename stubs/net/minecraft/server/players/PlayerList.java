// Stand-in for Minecraft's PlayerList (plain stand-in host, see README): the server's players, reached for broadcasts.
package net.minecraft.server.players;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;

    public PlayerList(MinecraftServer server) { this.server = server; }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        for (ServerLevel level : server.getAllLevels()) {
            for (ServerPlayer player : level.players()) {
                if (overlay) player.sendOverlayMessage(message);
                else player.sendSystemMessage(message);
            }
        }
    }
}

// Stand-in for Minecraft's LocalPlayer (plain stand-in host, see README): the client's copy of the console's player.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final ServerPlayer server;

    public LocalPlayer(ClientLevel level, ServerPlayer server) {
        super(level, server.getScoreboardName());
        this.server = server;
    }

    @Override public boolean isCreative() { return server.isCreative(); }
    @Override public boolean isSpectator() { return server.isSpectator(); }

    /** Takes the server player's position, sneaking and held items. */
    public void sync() {
        syncFrom(server);
        setHealth(server.getHealth());
        getInventory().selected = server.getInventory().selected;
        for (int i = 0; i < getInventory().items.length; i++) getInventory().items[i] = server.getInventory().items[i].copy();
        getInventory().offhand = server.getInventory().offhand.copy();
    }
}

// Stand-in for Minecraft's ServerPlayer (plain stand-in host, see README): the console's player; chat and overlay
// messages are printed.
package net.minecraft.server.level;

import host.Host;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    private GameType gameMode = GameType.SURVIVAL;

    public ServerPlayer(ServerLevel level, String name) { super(level, name); }

    @Override public ServerLevel level() { return (ServerLevel) super.level(); }
    public GameType gameMode() { return gameMode; }
    public void setGameMode(GameType mode) { gameMode = mode; }
    @Override public boolean isCreative() { return gameMode == GameType.CREATIVE; }
    @Override public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }

    public void sendSystemMessage(Component message) { Host.print("chat: " + message.getString()); }
    public void sendOverlayMessage(Component message) { Host.print("overlay: " + message.getString()); }

    /** Killed, Dev respawns at the world spawn (0.5, 64, 0.5) with full health and keeps the inventory. */
    @Override public void remove(RemovalReason reason) {
        if (reason != RemovalReason.KILLED) {
            super.remove(reason);
            return;
        }
        dead = false;
        deathTime = 0;
        setHealth(getMaxHealth());
        Host.teleport(this, level().getServer().overworld(), 0.5, 64, 0.5, getYRot(), getXRot());
        Host.print("respawn " + this);
    }
}

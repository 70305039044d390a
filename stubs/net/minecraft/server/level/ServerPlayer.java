// Stand-in for Minecraft's ServerPlayer (plain stand-in host, see README): the console's player; chat and overlay
// messages are printed.
package net.minecraft.server.level;

import host.Host;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Relative;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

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

    /** Moves the player (across dimensions through the host, which may refuse); false when it did not move. */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relative, float yaw, float pitch,
                              boolean setCamera) {
        return Host.teleport(this, level, x, y, z, yaw, pitch);
    }
    /** The spawn position itself: the stand-in's spawn is always clear. */
    public BlockPos adjustSpawnLocation(ServerLevel level, BlockPos pos) { return pos; }

    /** After death: back to full health at the overworld spawn, then PlayerRespawnEvent. */
    public void respawn() {
        unsetRemoved();
        dead = false;
        deathTime = 0;
        setHealth(getMaxHealth());
        ServerLevel overworld = level().getServer().overworld();
        Host.teleport(this, overworld, 0.5, 64, 0.5, 0, 0);
        Host.print("respawn " + this);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(this, false));
    }
}

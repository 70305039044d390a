// Stand-in for Minecraft's ServerPlayer (plain stand-in host, see README): the console's player; chat and overlay
// messages are printed.
package net.minecraft.server.level;

import host.Host;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    private GameType gameMode = GameType.SURVIVAL;

    public ServerPlayer(ServerLevel level, String name) { super(level, name); }

    @Override public ServerLevel level() { return (ServerLevel) super.level(); }
    public GameType gameMode() { return gameMode; }
    /** The game mode sets what the player may do: build instantly in creative, fly in creative or spectator. */
    public void setGameMode(GameType mode) {
        gameMode = mode;
        getAbilities().instabuild = mode == GameType.CREATIVE;
        getAbilities().mayfly = getAbilities().invulnerable = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        getAbilities().flying &= getAbilities().mayfly;
    }
    @Override public boolean isCreative() { return gameMode == GameType.CREATIVE; }
    @Override public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }

    public void sendSystemMessage(Component message) { Host.print("chat: " + message.getString()); }
    public void sendOverlayMessage(Component message) { Host.print("overlay: " + message.getString()); }

    public final net.minecraft.server.network.ServerGamePacketListenerImpl connection = new net.minecraft.server.network.ServerGamePacketListenerImpl();

    /** Cooldowns count down, then the player tick event fires. */
    @Override public void tick() {
        super.tick();
        getCooldowns().tick();
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Post(this));
    }

    /** Moves the player, into another level if need be (which the travel event may refuse, see Host.teleport); false when refused. */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, java.util.Set<net.minecraft.world.entity.Relative> relative,
            float yaw, float pitch, boolean resetCamera) {
        return Host.teleport(this, level, x, y, z, yaw, pitch);
    }

    /** The spawn point itself when it is free, else the first free block above it. */
    public net.minecraft.core.BlockPos adjustSpawnLocation(ServerLevel level, net.minecraft.core.BlockPos pos) {
        for (net.minecraft.core.BlockPos at = pos; at.getY() < 320; at = at.above()) {
            if (level.noCollision(this, getBoundingBox().move(net.minecraft.world.phys.Vec3.atBottomCenterOf(at).subtract(position())))) return at;
        }
        return pos;
    }

    /** After death (kept in its level, removed): back to full health at the overworld's spawn, keeping the inventory,
     *  then PlayerRespawnEvent. */
    public void respawn() {
        unsetRemoved();
        dead = false;
        deathTime = 0;
        setHealth(getMaxHealth());
        ServerLevel overworld = level().getServer().overworld();
        var spawn = overworld.getRespawnData();
        Host.teleport(this, overworld, spawn.pos().getX() + 0.5, spawn.pos().getY(), spawn.pos().getZ() + 0.5, spawn.yaw(), spawn.pitch());
        Host.print("respawn " + this);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(this, false));
    }
}

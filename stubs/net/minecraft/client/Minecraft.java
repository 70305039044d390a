// Stand-in for Minecraft's Minecraft (plain stand-in host, see README): the client, holding the mirrored level and player.
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public ClientLevel level;
    public LocalPlayer player;

    public static Minecraft getInstance() { return INSTANCE; }

    /** Follows the server player into its level and takes its state. */
    public void follow(ServerPlayer serverPlayer) {
        if (level == null || level.server() != serverPlayer.level()) {
            level = new ClientLevel(serverPlayer.level());
            player = new LocalPlayer(level, serverPlayer);
        }
        player.sync();
        bossOverlay.update(serverPlayer);
    }

    /** One client tick: follows the player, mirrors the entities, ticks them, then fires ClientTickEvent.Post. */
    public void tick(ServerPlayer serverPlayer) {
        follow(serverPlayer);
        level.tickTwins();
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.ClientTickEvent.Post());
    }

    public final Options options = new Options();

    /** The console's client never pauses. */
    public boolean isPaused() { return false; }

    public final net.minecraft.client.gui.Font font = new net.minecraft.client.gui.Font();
    /** The boss bars the server shows the player, brought up to date whenever the client follows the player (ticks, frames). */
    public final net.minecraft.client.gui.components.BossHealthOverlay bossOverlay = new net.minecraft.client.gui.components.BossHealthOverlay();
    public final net.minecraft.client.renderer.GameRenderer gameRenderer = new net.minecraft.client.renderer.GameRenderer();
}

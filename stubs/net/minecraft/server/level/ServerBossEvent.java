// Stand-in for Minecraft's ServerBossEvent (plain stand-in host, see README): a boss bar shown to players; the host
// prints who sees it and each change of its progress.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import host.Host;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private static final List<ServerBossEvent> SHOWN = new ArrayList<>();
    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    public ServerBossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) { super(id, name, color, overlay); }

    /** The bars some player sees now. */
    public static List<ServerBossEvent> shown() { return SHOWN; }

    public void addPlayer(ServerPlayer player) {
        if (!players.add(player)) return;
        if (!SHOWN.contains(this)) SHOWN.add(this);
        Host.print("bossbar " + name.getString() + " shown to " + player.getScoreboardName() + " " + percent());
    }

    public void removePlayer(ServerPlayer player) {
        if (!players.remove(player)) return;
        if (players.isEmpty()) SHOWN.remove(this);
        Host.print("bossbar " + name.getString() + " hidden from " + player.getScoreboardName());
    }

    public void removeAllPlayers() { for (ServerPlayer player : List.copyOf(players)) removePlayer(player); }
    public Set<ServerPlayer> getPlayers() { return players; }

    @Override public void setProgress(float progress) {
        boolean changed = Math.abs(progress - this.progress) > 1.0E-6F;
        super.setProgress(progress);
        if (changed && !players.isEmpty()) Host.print("bossbar " + name.getString() + " " + percent());
    }

    public String percent() { return String.format(Locale.ROOT, "%.1f%%", progress * 100); }
}

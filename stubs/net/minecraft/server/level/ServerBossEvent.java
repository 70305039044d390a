// Stand-in for Minecraft's ServerBossEvent (plain stand-in host, see README): a boss bar shown to players; the host
// prints when it is shown, hidden, or its whole-percent progress changes.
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

    @Override public void setProgress(float progress) {
        int before = percent();
        super.setProgress(progress);
        if (!players.isEmpty() && percent() != before) Host.print("boss bar " + describe());
    }

    public void addPlayer(ServerPlayer player) {
        if (!players.add(player)) return;
        if (!SHOWN.contains(this)) SHOWN.add(this);
        Host.print("boss bar " + describe() + " shown to " + player.getScoreboardName());
    }

    public void removePlayer(ServerPlayer player) {
        if (!players.remove(player)) return;
        if (players.isEmpty()) SHOWN.remove(this);
        Host.print("boss bar " + name.getString() + " hidden from " + player.getScoreboardName());
    }

    public void removeAllPlayers() { for (ServerPlayer player : List.copyOf(players)) removePlayer(player); }
    public Set<ServerPlayer> getPlayers() { return players; }

    /** The bars the player sees now (for the console's status). */
    public static List<ServerBossEvent> shownTo(ServerPlayer player) {
        return SHOWN.stream().filter(bar -> bar.players.contains(player)).toList();
    }

    public String describe() {
        return name.getString() + " " + percent() + "% (" + color.name().toLowerCase(Locale.ROOT) + ")";
    }

    private int percent() { return Math.round(progress * 100); }
}

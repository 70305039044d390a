// Stand-in for Minecraft's ServerBossEvent (plain stand-in host, see README): a boss bar shown to the players added to
// it while visible; every change the players would be sent is printed ("bossbar ..."), progress in whole percent.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import host.Host;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private static final List<ServerBossEvent> SHOWN = new ArrayList<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private boolean visible = true;
    private int shownPercent = -1;

    public ServerBossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) { super(id, name, color, overlay); }

    /** The bars with players and visible, for the host's status line. */
    public static List<ServerBossEvent> shown() { return SHOWN.stream().filter(e -> e.visible && !e.players.isEmpty()).toList(); }

    private void report(String change) {
        if (visible && !players.isEmpty()) Host.print("bossbar " + name.getString() + ": " + change);
    }

    @Override public void setName(Component name) {
        boolean changed = !name.getString().equals(this.name.getString());
        super.setName(name);
        if (changed) report("name");
    }
    @Override public void setProgress(float progress) {
        super.setProgress(progress);
        int percent = Math.round(progress * 100);
        if (percent != shownPercent) {
            shownPercent = percent;
            report("progress " + percent + "%");
        }
    }
    @Override public void setColor(BossBarColor color) {
        boolean changed = color != this.color;
        super.setColor(color);
        if (changed) report("color " + color.name().toLowerCase(Locale.ROOT));
    }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) {
        if (visible == this.visible) return;
        if (!visible) report("hidden");
        this.visible = visible;
        if (visible) report("shown " + progressText());
    }
    public void addPlayer(ServerPlayer player) {
        if (players.contains(player)) return;
        players.add(player);
        if (!SHOWN.contains(this)) SHOWN.add(this);
        if (visible) Host.print("bossbar " + name.getString() + ": shown to " + player.getScoreboardName() + " " + progressText());
    }
    public void removePlayer(ServerPlayer player) {
        if (players.remove(player) && visible) Host.print("bossbar " + name.getString() + ": removed for " + player.getScoreboardName());
        if (players.isEmpty()) SHOWN.remove(this);
    }
    public void removeAllPlayers() {
        for (ServerPlayer player : List.copyOf(players)) removePlayer(player);
    }
    public Collection<ServerPlayer> getPlayers() { return List.copyOf(players); }

    private String progressText() { return Math.round(progress * 100) + "%"; }

    @Override public String toString() { return name.getString() + " " + progressText(); }
}

// Stand-in for Minecraft's ServerBossEvent (plain stand-in host, see README): a boss bar shown to a set of players; its
// changes (players joining or leaving, progress, title, colour, visibility) are printed while it is visible.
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
    private boolean visible = true;

    public ServerBossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        super(id, name, color, overlay);
    }

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        this(UUID.randomUUID(), name, color, overlay);
    }

    /** The visible bars some player sees now. */
    public static List<ServerBossEvent> shown() { return SHOWN.stream().filter(ServerBossEvent::isVisible).toList(); }

    public Set<ServerPlayer> getPlayers() { return players; }
    public String percent() { return String.format(Locale.ROOT, "%.1f%%", progress * 100); }
    public boolean isVisible() { return visible; }

    public void addPlayer(ServerPlayer player) {
        if (!players.add(player)) return;
        if (!SHOWN.contains(this)) SHOWN.add(this);
        show("shown to " + player.getScoreboardName());
    }

    public void removePlayer(ServerPlayer player) {
        if (!players.remove(player)) return;
        if (players.isEmpty()) SHOWN.remove(this);
        show("hidden from " + player.getScoreboardName());
    }

    public void removeAllPlayers() { for (ServerPlayer player : Set.copyOf(players)) removePlayer(player); }

    @Override public void setProgress(float progress) {
        if (progress == getProgress()) return;
        super.setProgress(progress);
        show(String.format(Locale.ROOT, "progress %.2f", progress));
    }

    @Override public void setName(Component name) {
        // Skips a name with the same text; Minecraft compares the components themselves, so a
        // restyled name with the same text still updates there.
        if (name.getString().equals(getName().getString())) return;
        super.setName(name);
        show("title");
    }

    @Override public void setColor(BossBarColor color) {
        if (color == getColor()) return;
        super.setColor(color);
        show("colour " + color.name().toLowerCase(Locale.ROOT));
    }

    public void setVisible(boolean visible) {
        if (visible == this.visible) return;
        this.visible = visible;
        show(visible ? String.format(Locale.ROOT, "visible, progress %.2f", progress) : "hidden");
    }

    private void show(String change) {
        if (!visible && !change.equals("hidden")) return;
        if (!players.isEmpty() || change.startsWith("hidden from")) Host.print("bossbar " + getName().getString() + " (" + getColor().name().toLowerCase(Locale.ROOT) + "): " + change);
    }
}

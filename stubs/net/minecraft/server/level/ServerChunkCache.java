// Stand-in for Minecraft's ServerChunkCache (plain stand-in host, see README): the level's chunk tickets. Every chunk of
// the stand-in is always loaded, so tickets are only counted and printed when added or removed.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import host.Host;
import net.minecraft.world.level.ChunkPos;

public class ServerChunkCache {
    private final ServerLevel level;
    private final List<String> tickets = new ArrayList<>();

    ServerChunkCache(ServerLevel level) { this.level = level; }

    public void addTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        String ticket = type.name() + " " + pos + " r" + radius;
        if (tickets.contains(ticket)) return;
        tickets.add(ticket);
        Host.print("ticket + " + ticket + " in " + level.dimension().identifier());
    }

    public void removeTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        if (tickets.remove(type.name() + " " + pos + " r" + radius))
            Host.print("ticket - " + type.name() + " " + pos + " r" + radius + " in " + level.dimension().identifier());
    }

    public List<String> tickets() { return List.copyOf(tickets); }
}

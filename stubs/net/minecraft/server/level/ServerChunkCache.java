// Stand-in for Minecraft's ServerChunkCache (plain stand-in host, see README): the level's chunk tickets, counted and
// printed as they are added and removed.
package net.minecraft.server.level;

import java.util.LinkedHashMap;
import java.util.Map;

import host.Host;
import net.minecraft.world.level.ChunkPos;

public class ServerChunkCache {
    private record Ticket(TicketType type, ChunkPos pos, int radius) {}

    private final ServerLevel level;
    private final Map<Ticket, Integer> tickets = new LinkedHashMap<>();

    public ServerChunkCache(ServerLevel level) { this.level = level; }

    public void addTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        if (tickets.merge(new Ticket(type, pos, radius), 1, Integer::sum) == 1)
            Host.print("ticket " + type.name() + " " + pos + " radius " + radius + " added in " + level.dimension().identifier());
    }

    public void removeTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        if (tickets.remove(new Ticket(type, pos, radius)) != null)
            Host.print("ticket " + type.name() + " " + pos + " radius " + radius + " removed in " + level.dimension().identifier());
    }
}

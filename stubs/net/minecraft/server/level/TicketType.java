// Stand-in for Minecraft's TicketType (plain stand-in host, see README): why a chunk ticket keeps chunks loaded.
package net.minecraft.server.level;

public record TicketType(String name) {
    public static final TicketType PORTAL = new TicketType("portal");
}

// Stand-in for Minecraft's Abilities (plain stand-in host, see README): what the player's game mode allows.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable, flying, mayfly, instabuild;
}

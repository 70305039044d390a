// Stand-in for NeoForge's IPayloadContext (plain stand-in host, see README): the player on the receiving side.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();
}

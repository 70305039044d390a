// Stand-in for Minecraft's CommandSourceStack (plain stand-in host, see README): who runs a command.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import host.Host;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final ServerPlayer player;

    public CommandSourceStack(ServerPlayer player) { this.player = player; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException(Component.literal("A player is required to run this command here"));
        return player;
    }
    public ServerLevel getLevel() { return player.level(); }
    /**
     * This ignores broadcast and only prints. The game sends the message to the source, and also
     * to operators when broadcasting.
     */
    public void sendSuccess(java.util.function.Supplier<Component> message, boolean broadcast) { Host.print("chat: " + message.get().getString()); }
}

// The stand-in host's vanilla commands (see README): give, summon, tp (optionally into a dimension), difficulty,
// gamemode and kill, registered in the Brigadier dispatcher beside the mod's.
package host;

import java.util.Locale;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

final class VanillaCommands {
    private static final ArgumentType<String> WORD = word -> word;
    private static final ArgumentType<Integer> INT = word -> {
        try {
            return Integer.parseInt(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid integer '" + word + "'");
        }
    };
    /** A coordinate kept as text: a number, or ~ / ~N relative to the player. */
    private static final ArgumentType<String> COORD = word -> {
        try {
            // Local ^ coordinates fail here as invalid, although vanilla commands accept them.
            if (!word.equals("~")) Double.parseDouble(word.startsWith("~") ? word.substring(1) : word);
            return word;
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid coordinate '" + word + "'");
        }
    };

    private VanillaCommands() {}

    static void register(CommandDispatcher<CommandSourceStack> d) {
        // The target word is never read, so the items always go to the source's player. Vanilla
        // give resolves it as a player selector.
        d.register(Commands.literal("give").then(Commands.argument("target", WORD).then(Commands.argument("item", WORD)
                .executes(c -> give(c, 1)).then(Commands.argument("count", INT).executes(c -> give(c, c.getArgument("count", Integer.class)))))));
        d.register(Commands.literal("summon").then(Commands.argument("entity", WORD).executes(c -> summon(c, false))
                .then(xyz(c -> summon(c, true)))));
        // The dimension form of tp exists only here; vanilla moves into another dimension through
        // execute in.
        d.register(Commands.literal("tp").then(xyz(c -> teleport(c, null)))
                .then(Commands.argument("dimension", WORD).then(xyz(c -> teleport(c, c.getArgument("dimension", String.class))))));
        d.register(Commands.literal("difficulty").then(Commands.argument("difficulty", WORD).executes(c -> {
            Host.world().server.setDifficulty(Difficulty.valueOf(c.getArgument("difficulty", String.class).toUpperCase(Locale.ROOT)));
            return say(c, "The difficulty has been set to " + c.getArgument("difficulty", String.class));
        })));
        d.register(Commands.literal("gamemode").then(Commands.argument("mode", WORD).executes(c -> {
            c.getSource().getPlayerOrException().setGameMode(GameType.valueOf(c.getArgument("mode", String.class).toUpperCase(Locale.ROOT)));
            return say(c, "Set own game mode to " + c.getArgument("mode", String.class));
        })));
        d.register(Commands.literal("kill").executes(c -> kill(c, c.getSource().getPlayerOrException()))
                .then(Commands.argument("id", INT).executes(c -> kill(c, c.getSource().getLevel().getEntity(c.getArgument("id", Integer.class))))));
    }

    private static RequiredArgumentBuilder<CommandSourceStack, String> xyz(Command<CommandSourceStack> command) {
        return Commands.argument("x", COORD).then(Commands.argument("y", COORD).then(Commands.argument("z", COORD).executes(command)));
    }


    private static double coord(CommandContext<CommandSourceStack> c, String name, double base) {
        String word = c.getArgument(name, String.class);
        return word.startsWith("~") ? base + (word.length() > 1 ? Double.parseDouble(word.substring(1)) : 0) : Double.parseDouble(word);
    }

    private static int say(CommandContext<CommandSourceStack> c, String text) {
        c.getSource().sendSuccess(() -> Component.literal(text), false);
        return 1;
    }

    private static int give(CommandContext<CommandSourceStack> c, int count) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(c.getArgument("item", String.class)));
        if (item == null) throw new CommandSyntaxException("Unknown item '" + c.getArgument("item", String.class) + "'");
        ItemStack stack = new ItemStack(item, count);
        // A full inventory fails the command here. Vanilla give drops what does not fit as an item
        // entity at the player.
        if (!player.getInventory().add(stack)) throw new CommandSyntaxException("Inventory full");
        return say(c, "Gave " + count + " [" + stack.getHoverName().getString() + "] to " + player.getScoreboardName());
    }

    private static int summon(CommandContext<CommandSourceStack> c, boolean at) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        String id = c.getArgument("entity", String.class);
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(id));
        ServerLevel level = player.level();
        Entity entity = type == null ? null : type.create(level, EntitySpawnReason.COMMAND);
        if (entity == null) throw new CommandSyntaxException("Unable to summon entity " + id);
        entity.snapTo(at ? coord(c, "x", player.getX()) : player.getX(), at ? coord(c, "y", player.getY()) : player.getY(),
                at ? coord(c, "z", player.getZ()) : player.getZ(), 0, 0);
        level.addFreshEntity(entity);
        return say(c, "Summoned new " + id + " #" + entity.getId());
    }

    private static int teleport(CommandContext<CommandSourceStack> c, String dimension) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        ServerLevel target = dimension == null ? player.level() : Host.world().level(dimension);
        double x = coord(c, "x", player.getX()), y = coord(c, "y", player.getY()), z = coord(c, "z", player.getZ());
        if (!Host.teleport(player, target, x, y, z, player.getYRot(), player.getXRot())) throw new CommandSyntaxException("Teleport refused");
        return say(c, "Teleported " + player.getScoreboardName() + " to " + player.position() + " in " + target.dimension().identifier());
    }

    private static int kill(CommandContext<CommandSourceStack> c, Entity entity) throws CommandSyntaxException {
        if (entity == null) throw new CommandSyntaxException("No entity was found");
        if (entity instanceof LivingEntity living) {
            living.setHealth(0);
            living.die(c.getSource().getLevel().damageSources().generic());
        } else {
            entity.discard();
        }
        return say(c, "Killed " + entity);
    }
}

/*
 * Lets a player tune the debug projectile stick. A sneaking left-click cycles its speed, either
 * directly on the server when a block is hit or via a request packet when the air is hit. A
 * command sets speed, damage or both on the stick in either hand. The subscriber annotation
 * registers these static handlers on the mod's event bus.
 */
package net.pelmetra.myriadcalamity.world;

import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.pelmetra.myriadcalamity.item.DebugProjectileStickItem;
import net.pelmetra.myriadcalamity.network.DebugStickAdjustPayload;

@EventBusSubscriber(modid = "myriad_calamity")
public final class DebugStickEvents {
    /**
     * Raised when the command's player has the stick in neither hand.
     */
    private static final SimpleCommandExceptionType HOLD_STICK =
            new SimpleCommandExceptionType(Component.translatable("message.myriad_calamity.debug_projectile_stick.hold"));

    @SubscribeEvent
    public static void leftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        // Only a sneaking click with the stick is handled; every other click passes through
        // untouched.
        if (!event.getEntity().isShiftKeyDown() || !(event.getItemStack().getItem() instanceof DebugProjectileStickItem)) return;
        // Canceling on both sides keeps the click from acting on the block, even though only the
        // server cycles the speed.
        event.setCanceled(true);
        // The event also fires for other block-click actions, so only START counts, giving one
        // cycle per click, and the ServerPlayer check skips the client-side firing.
        if (event.getAction() == PlayerInteractEvent.LeftClickBlock.Action.START
                && event.getEntity() instanceof ServerPlayer player) {
            DebugProjectileStickItem.cycleSpeed(player);
        }
    }

    @SubscribeEvent
    public static void leftClickEmpty(PlayerInteractEvent.LeftClickEmpty event) {
        // A click in the air reaches only the client, so the server is asked to cycle the speed.
        if (event.getEntity().isShiftKeyDown() && event.getItemStack().getItem() instanceof DebugProjectileStickItem) {
            ClientPacketDistributor.sendToServer(DebugStickAdjustPayload.INSTANCE);
        }
    }

    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        // Brigadier rejects values outside these bounds while parsing, so set never sees an
        // out-of-range number.
        var speed = FloatArgumentType.floatArg(DebugProjectileStickItem.MIN_SPEED, DebugProjectileStickItem.MAX_SPEED);
        var damage = FloatArgumentType.floatArg(DebugProjectileStickItem.MIN_DAMAGE, DebugProjectileStickItem.MAX_DAMAGE);
        // The speed and set branches both name their argument "speed", and set reads values by
        // name, so renaming one branch's argument breaks the lookup.
        event.getDispatcher().register(Commands.literal("myriad_debug_stick")
                .then(Commands.literal("speed").then(Commands.argument("speed", speed)
                        .executes(context -> set(context, true, false))))
                .then(Commands.literal("damage").then(Commands.argument("damage", damage)
                        .executes(context -> set(context, false, true))))
                .then(Commands.literal("set").then(Commands.argument("speed", speed)
                        .then(Commands.argument("damage", damage)
                                .executes(context -> set(context, true, true))))));
    }

    private static int set(CommandContext<CommandSourceStack> context, boolean setSpeed,
                           boolean setDamage) throws CommandSyntaxException {
        // Throws when the command source is not a player, such as the server console.
        ServerPlayer player = context.getSource().getPlayerOrException();
        ItemStack stack = player.getMainHandItem();
        // The main hand wins; the offhand is checked only when the main hand holds something else.
        if (!(stack.getItem() instanceof DebugProjectileStickItem)) stack = player.getOffhandItem();
        if (!(stack.getItem() instanceof DebugProjectileStickItem)) throw HOLD_STICK.create();
        if (setSpeed) DebugProjectileStickItem.setSpeed(stack, FloatArgumentType.getFloat(context, "speed"));
        if (setDamage) DebugProjectileStickItem.setDamage(stack, FloatArgumentType.getFloat(context, "damage"));
        DebugProjectileStickItem.showSettings(player, stack);
        // One reports a single success as the command result.
        return 1;
    }
}

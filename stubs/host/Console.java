// The stand-in host's console (see README): the start. Opens the world folder given (default "world"), then runs one
// line at a time from standard input: commands, clicks, ticks, frames, status, quit.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Locale;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

public final class Console {
    private Console() {}

    public static void main(String[] args) throws IOException {
        Host.open(Path.of(args.length > 0 ? args[0] : "world"));
        Host.print("world " + Host.world().folder + ": Dev at " + Host.player().position() + " in " + Host.player().level().dimension().identifier());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank() || line.startsWith("#")) continue;
            Host.print("> " + line);
            if (!run(line)) return;
        }
        run("quit");
    }

    /** Runs one console line; false once the world is saved and closed. Errors are printed, not thrown. */
    public static boolean run(String line) {
        String[] w = line.trim().split("\\s+");
        ServerPlayer player = Host.player();
        try {
            switch (w[0]) {
                case "quit" -> {
                    Host.world().save();
                    Host.print("saved " + Host.world().folder);
                    Host.world().logout();
                    return false;
                }
                case "tick" -> {
                    int n = w.length > 1 ? Integer.parseInt(w[1]) : 1;
                    for (int i = 0; i < n; i++) Host.tick();
                }
                case "use" -> use(player, w);
                case "hit" -> hit(player, w);
                case "attack" -> {
                    Entity target = player.level().getEntity(Integer.parseInt(w[1]));
                    if (target == null) throw new IllegalArgumentException("No entity #" + w[1]);
                    player.swing(InteractionHand.MAIN_HAND, true);
                    // Damage is the bare attack damage attribute, while the game's attack also
                    // scales it by the attack cooldown and adds enchantment, critical and sweep
                    // effects, none of which run here.
                    boolean hurt = target.hurtServer(player.level(), player.damageSources().playerAttack(player),
                            (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE));
                    // A hit weapon wears by its weapon component, then its item reacts to the hit.
                    ItemStack weapon = player.getMainHandItem();
                    if (hurt && target instanceof LivingEntity living && !weapon.isEmpty()) {
                        var component = weapon.get(net.minecraft.core.component.DataComponents.WEAPON);
                        if (component != null) weapon.hurtAndBreak(component.itemDamagePerAttack(), player, InteractionHand.MAIN_HAND);
                        weapon.getItem().postHurtEnemy(weapon, living, player);
                    }
                }
                case "sneak" -> player.setShiftKeyDown(w[1].equals("on"));
                case "look" -> {
                    player.setYRot(Float.parseFloat(w[1]));
                    player.setXRot(Float.parseFloat(w[2]));
                }
                case "slot" -> player.getInventory().selected = Integer.parseInt(w[1]);
                case "offhand" -> {
                    ItemStack main = player.getMainHandItem();
                    player.setItemInHand(InteractionHand.MAIN_HAND, player.getOffhandItem());
                    player.setItemInHand(InteractionHand.OFF_HAND, main);
                }
                case "status" -> status(player);
                case "frame" -> Frame.draw(player, w.length > 1 ? Float.parseFloat(w[1]) : 0F);
                case "wait" -> Thread.sleep(Long.parseLong(w[1]));
                case "config" -> Configs.set(w[1], w[2]);
                default -> {
                    if (!w[0].startsWith("/")) throw new IllegalArgumentException("Unknown line: " + line);
                    Host.world().commands.execute(line.trim().substring(1), new CommandSourceStack(player));
                }
            }
        } catch (CommandSyntaxException e) {
            Host.print("command failed: " + e.getRawMessage().getMessage());
        } catch (RuntimeException e) {
            Host.print("error: " + e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return true;
    }

    /** A right click: with a block, the item's onItemUseFirst, then useOn, then use if both pass; else use. */
    private static void use(ServerPlayer player, String[] w) {
        // Only the main hand is tried, while the game tries the off hand next when the main hand's
        // interaction passes.
        InteractionHand hand = InteractionHand.MAIN_HAND;
        ItemStack stack = player.getItemInHand(hand);
        InteractionResult result;
        if (!stack.isEmpty() && player.getCooldowns().isOnCooldown(stack)) {
            Host.print("use " + stack.getItem() + ": on cooldown");
            return;
        }
        if (w.length >= 5) {
            UseOnContext context = new UseOnContext(player.level(), player, hand,
                    new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3])),
                    Direction.byName(w[4].toLowerCase(Locale.ROOT)));
            var click = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, context.getClickedPos(), context.getClickedFace()));
            if (click.isCanceled()) {
                Host.print("use " + stack.getItem() + " on " + context.getClickedPos() + ": cancelled, " + click.getCancellationResult());
                return;
            }
            result = stack.getItem().onItemUseFirst(stack, context);
            // The clicked block's own use is skipped here, while in the game it runs between
            // onItemUseFirst and useOn unless the sneaking player holds an item.
            if (result == InteractionResult.PASS) result = stack.getItem().useOn(context);
            if (result == InteractionResult.PASS) result = stack.getItem().use(player.level(), player, hand);
        } else {
            if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand)).isCanceled()) {
                Host.print("use " + stack.getItem() + ": cancelled");
                return;
            }
            result = stack.getItem().use(player.level(), player, hand);
        }
        Host.print("use " + stack.getItem() + ": " + result);
    }

    /** A left click on a block (the event on the server, then the block breaks unless cancelled) or on the air (client). */
    private static void hit(ServerPlayer player, String[] w) {
        if (w[1].equals("air")) {
            Minecraft.getInstance().follow(player);
            NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickEmpty(Minecraft.getInstance().player));
            return;
        }
        BlockPos pos = new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
        // The face is always UP and the block breaks on this first click with no mining progress,
        // whatever face or hardness the game would use.
        var event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos, Direction.UP,
                PlayerInteractEvent.LeftClickBlock.Action.START));
        if (event.isCanceled()) {
            Host.print("hit " + pos + ": cancelled");
            return;
        }
        net.minecraft.world.level.block.state.BlockState before = player.level().getBlockState(pos);
        if (NeoForge.EVENT_BUS.post(new BreakBlockEvent(player.level(), pos, before, player)).isCanceled()) {
            Host.print("break " + before + " at " + pos + ": cancelled, now " + player.level().getBlockState(pos));
            return;
        }
        Host.print("broke " + player.level().getBlockState(pos) + " at " + pos);
        // Setting air directly drops nothing and skips the block's own destroy hooks, unlike the
        // game's breaking of a block by a player.
        player.level().setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
    }

    private static void status(ServerPlayer player) {
        Host.print(String.format(Locale.ROOT, "Dev: health %.1f/%.1f at %s in %s, %s%s", player.getHealth(), player.getMaxHealth(),
                player.position(), player.level().dimension().identifier(), player.gameMode().name().toLowerCase(Locale.ROOT),
                player.isShiftKeyDown() ? ", sneaking" : ""));
        if (player.level().getRainLevel(1) > 0 || player.level().getThunderLevel(1) > 0) Host.print(String.format(Locale.ROOT,
                "  weather: rain %.2f, thunder %.2f", player.level().getRainLevel(1), player.level().getThunderLevel(1)));
        for (int i = 0; i < player.getInventory().items.length; i++) {
            ItemStack stack = player.getInventory().items[i];
            if (!stack.isEmpty()) Host.print("  slot " + i + (i == player.getInventory().selected ? "*" : "") + ": " + stack);
        }
        // The held item's tooltip, as hovering over it shows.
        ItemStack held = player.getMainHandItem();
        held.getItem().appendHoverText(held, Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT,
                line -> Host.print("    | " + line.getString()), TooltipFlag.NORMAL);
        if (!player.getOffhandItem().isEmpty()) Host.print("  offhand: " + player.getOffhandItem());
        for (Entity e : player.level().getAllEntities()) {
            if (e == player || e.distanceToSqr(player) > 64 * 64) continue;
            Host.print("  " + e + (e instanceof LivingEntity l ? String.format(Locale.ROOT, " health %.1f", l.getHealth()) : ""));
        }
        for (var bar : net.minecraft.server.level.ServerBossEvent.shown()) {
            if (bar.getPlayers().contains(player)) Host.print("  bossbar " + bar.getName().getString() + " " + bar.percent());
        }
    }
}

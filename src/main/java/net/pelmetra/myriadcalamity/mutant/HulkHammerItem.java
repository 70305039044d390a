/*
 * A heavy melee item that, when used on the top face of a block on the server, queues a line of
 * seismic waves for the player. The waves run from 1.5 to 8 blocks ahead along the player's yaw. A
 * post-tick handler releases one wave per tick; each wave affects blocks and hurts living entities
 * above it. The queues live in a static weak map keyed by player. A new use replaces any queue
 * still pending, and the queue is dropped if the player dies or changes level. Static factories
 * supply the attribute, tool and weapon components.
 */
package net.pelmetra.myriadcalamity.mutant;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.Weapon;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.pelmetra.myriadcalamity.mutant.world.level.SeismicWave;

@EventBusSubscriber(modid = "myriad_calamity")
public final class HulkHammerItem extends Item {
    /**
     * Stores the level the waves were made in, so the tick handler can tell when the player has
     * left that level.
     */
    private record PendingWaves(ServerLevel level, ArrayDeque<SeismicWave> waves) {
    }

    /**
     * Holds at most one queue per player, because put replaces the old one. Weak keys mean an
     * entry does not keep its player reachable.
     */
    private static final Map<ServerPlayer, PendingWaves> SEISMIC_WAVES = new WeakHashMap<>();

    public HulkHammerItem(Properties properties) {
        super(properties);
    }

    public static ItemAttributeModifiers attributes() {
        // +8 attack damage and -2.9 attack speed in the main hand. With a player's default attack
        // speed of 4.0, that leaves 1.1 attacks per second.
        return ItemAttributeModifiers.builder()
                .add(
                        Attributes.ATTACK_DAMAGE,
                        new AttributeModifier(BASE_ATTACK_DAMAGE_ID, 8.0, AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND)
                .add(
                        Attributes.ATTACK_SPEED,
                        new AttributeModifier(BASE_ATTACK_SPEED_ID, -2.9, AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND)
                .build();
    }

    public static Tool tool() {
        // With no block rules, every block mines at the default speed 1.0, and each block mined
        // costs 2 durability.
        return new Tool(List.of(), 1.0F, 2, true);
    }

    public static Weapon weapon() {
        // One durability per attack, and a blocking shield is disabled for 5 seconds.
        return new Weapon(1, 5.0F);
    }

    @Override
    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Durability is charged here only when the stack has no WEAPON component, so a stack that
        // has one is not charged a second time.
        if (!stack.has(DataComponents.WEAPON)) {
            stack.hurtAndBreak(1, attacker, EquipmentSlot.MAINHAND);
        }
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Only the top face counts; side or bottom clicks, and uses with no player, pass.
        if (context.getClickedFace() != Direction.UP || context.getPlayer() == null) {
            return InteractionResult.PASS;
        }

        // Only a ServerPlayer builds waves; on the client this block is skipped and SUCCESS is
        // returned.
        if (context.getPlayer() instanceof ServerPlayer player) {
            ServerLevel level = player.level();
            Vec3 direction = Vec3.directionFromRotation(0.0F, player.getYRot());
            // The wave line starts 1.5 blocks ahead and ends 8 blocks ahead. Both ends are floored
            // to block X/Z, at the floored Y of the player's feet.
            Vec3 start = player.position().add(direction.scale(1.5D));
            Vec3 end = player.position().add(direction.scale(8.0D));
            ArrayList<SeismicWave> waves = new ArrayList<>();
            SeismicWave.createWaves(
                    level,
                    waves,
                    Mth.floor(start.x),
                    Mth.floor(start.z),
                    Mth.floor(end.x),
                    Mth.floor(end.z),
                    Mth.floor(start.y));

            // Replacing the entry throws away any waves still queued from an earlier slam. The
            // list is copied into a deque, so the tick handler polls waves in list order.
            SEISMIC_WAVES.put(player, new PendingWaves(level, new ArrayDeque<>(waves)));
            level.playSound(
                    null,
                    context.getClickedPos(),
                    SoundEvents.GENERIC_EXPLODE.value(),
                    SoundSource.BLOCKS,
                    0.8F,
                    0.9F);
            // 25-tick cooldown, the item-used stat, and 1 durability charged to whichever hand was
            // used.
            player.getCooldowns().addCooldown(context.getItemInHand(), 25);
            player.awardStat(Stats.ITEM_USED.get(this));
            context.getItemInHand().hurtAndBreak(1, player, context.getHand());
        }

        return context.getLevel().isClientSide()
                ? InteractionResult.SUCCESS
                : InteractionResult.CONSUME;
    }

    // Releases one pending seismic wave per player tick
    @SubscribeEvent
    public static void playerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        PendingWaves pending = SEISMIC_WAVES.get(player);
        if (pending == null) {
            return;
        }
        // A dead player or a change of level drops the whole queue without releasing any more
        // waves.
        if (!player.isAlive() || pending.level != player.level()) {
            SEISMIC_WAVES.remove(player);
            return;
        }

        SeismicWave wave = pending.waves.poll();
        // The entry is removed once the queue is drained, but the wave just polled is still
        // processed this tick. An empty queue yields null on its first poll and is removed.
        if (pending.waves.isEmpty()) {
            SEISMIC_WAVES.remove(player);
        }
        // A wave outside the arena room is still used up; the next tick moves on to the next wave.
        if (wave == null || !MutantCombat.waveInsideRoom(pending.level, wave)) {
            return;
        }

        wave.affectBlocks(pending.level, player);
        // The damage box is the block above the wave. The player and the vehicle they ride are
        // excluded. Each target takes 6, 7 or 8 damage, because nextInt(3) returns 0 to 2.
        for (LivingEntity target : pending.level.getEntitiesOfClass(
                LivingEntity.class, new AABB(wave.above()), entity -> entity != player && entity != player.getVehicle())) {
            target.hurtServer(
                    pending.level,
                    MutantCombat.damage(pending.level, MutantRegistry.PLAYER_SEISMIC_WAVE_DAMAGE_TYPE, player),
                    6 + player.getRandom().nextInt(3));
        }
    }
}

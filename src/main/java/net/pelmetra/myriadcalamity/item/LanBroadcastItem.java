/*
 * Lets a player on the server summon one SteveBoss near them, either by using the item in the air
 * or by using it on a block face. Both paths pick a preferred block and pass it to summon. summon
 * checks the cooldown and the difficulty, then looks for a safe spot near the preferred block, and
 * after that near a fallback two blocks ahead. It spawns the boss facing the player, plays a sound
 * and particles, sets a 40-tick cooldown and consumes one item. Each failure after the cooldown
 * check sends a translated overlay message and returns FAIL.
 */
package net.pelmetra.myriadcalamity.item;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.pelmetra.myriadcalamity.MyriadCalamity;
import net.pelmetra.myriadcalamity.entity.SteveBoss;

public final class LanBroadcastItem extends Item {
    public LanBroadcastItem(Properties properties) {
        // The chained calls set a stack size of 16 and epic rarity on the properties the caller
        // passes in.
        super(properties.stacksTo(16).rarity(Rarity.EPIC));
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player.isSpectator()) {
            return InteractionResult.PASS;
        }
        // The boss is created only on the server; the client returns SUCCESS without running any
        // checks.
        if (level instanceof ServerLevel server) {
            // Only yaw is used, so looking up or down does not move the preferred spot off the
            // player's horizontal line.
            BlockPos preferred = inFrontOf(player.position(), player.getYRot(), 6);
            return summon(server, player, stack, preferred);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // getPlayer can be null for a UseOnContext; such uses pass without summoning.
        if (player == null || player.isSpectator()) {
            return InteractionResult.PASS;
        }
        if (context.getLevel() instanceof ServerLevel server) {
            // This is the block touching the clicked face; for example, clicking the top of a
            // block at y=64 gives the block at y=65.
            BlockPos preferred = context.getClickedPos().relative(context.getClickedFace());
            return summon(server, player, context.getItemInHand(), preferred);
        }
        return InteractionResult.SUCCESS;
    }

    private InteractionResult summon(ServerLevel level, Player player, ItemStack stack, BlockPos preferred) {
        // A use during the cooldown fails silently, with no overlay message.
        if (player.getCooldowns().isOnCooldown(stack)) {
            return InteractionResult.FAIL;
        }
        if (!canSummon(level.getDifficulty())) {
            return reportFailure(player, "message.myriad_calamity.lan_broadcast_peaceful");
        }

        EntityType<SteveBoss> type = MyriadCalamity.STEVE.get();
        // The fallback is searched only when nothing near the preferred block passes
        // isSafeSpawnSpot.
        BlockPos fallback = inFrontOf(player.position(), player.getYRot(), 2);
        Optional<BlockPos> spot = findSpawnSpot(preferred, fallback, pos -> isSafeSpawnSpot(level, type, pos));
        if (spot.isEmpty()) {
            return reportFailure(player, "message.myriad_calamity.lan_broadcast_no_space");
        }

        // A null result from create gets the generic failure message, and the stack and cooldown
        // are left untouched.
        SteveBoss steve = type.create(level, EntitySpawnReason.SPAWN_ITEM_USE);
        if (steve == null) {
            return reportFailure(player, "message.myriad_calamity.lan_broadcast_failed");
        }

        // Spawn facing the summoning player
        Vec3 spawn = Vec3.atBottomCenterOf(spot.get());
        Vec3 towardPlayer = player.position().subtract(spawn);
        // 57.295776 is degrees per radian. With the player 5 blocks toward +z (dx=0, dz=5),
        // atan2(0, 5)=0 gives yaw 0. With the player 3 blocks toward -x (dx=-3, dz=0), atan2(3,
        // 0)=π/2 gives yaw 90.
        float yaw = (float) Mth.atan2(-towardPlayer.x, towardPlayer.z) * 57.295776F;
        steve.snapTo(spawn.x, spawn.y, spawn.z, yaw, 0.0F);
        // Body and head are given the same yaw as snapTo, so all three rotations agree when the
        // boss spawns.
        steve.setYBodyRot(yaw);
        steve.setYHeadRot(yaw);
        // This runs before addFreshEntity, so whatever it sets on the boss is in place when the
        // boss joins the level.
        steve.prepareLanSummon(player);
        // If the level rejects the entity, nothing else happens: no sound, no cooldown and no item
        // is used up.
        if (!level.addFreshEntity(steve)) {
            return reportFailure(player, "message.myriad_calamity.lan_broadcast_failed");
        }

        level.playSound(null, spot.get(),
                SoundEvents.NOTE_BLOCK_PLING.value(), SoundSource.PLAYERS, 0.65F, 1.25F);
        level.sendParticles(ParticleTypes.POOF, spawn.x, spawn.y + 0.45, spawn.z,
                10, 0.30, 0.20, 0.30, 0.01);
        // The cooldown also applies in creative mode; only the shrink is skipped there.
        player.getCooldowns().addCooldown(stack, 40);
        if (!player.isCreative()) {
            stack.shrink(1);
        }
        return InteractionResult.CONSUME;
    }

    static boolean canSummon(Difficulty difficulty) {
        // Peaceful is the only difficulty that blocks summoning.
        return difficulty != Difficulty.PEACEFUL;
    }

    static BlockPos inFrontOf(Vec3 position, float yaw, int distance) {
        // directionFromRotation with pitch 0 gives a horizontal unit vector, and containing floors
        // the result to a block. For example, position (0.5, 64, 0.5), yaw 0 and distance 6 give
        // (0.5, 64, 6.5), which is block (0, 64, 6).
        return BlockPos.containing(position.add(Vec3.directionFromRotation(0.0F, yaw).scale(distance)));
    }

    static Optional<BlockPos> findSpawnSpot(
            BlockPos preferred,
            BlockPos fallback,
            Predicate<BlockPos> isSafe) {
        // Each search covers positions within 2 blocks horizontally and 2 vertically of its
        // centre. The fallback search runs lazily, only when the preferred search is empty. The
        // match is mapped through immutable before it is returned.
        return BlockPos.findClosestMatch(preferred, 2, 2, isSafe)
                .or(() -> BlockPos.findClosestMatch(fallback, 2, 2, isSafe))
                .map(BlockPos::immutable);
    }

    private static boolean isSafeSpawnSpot(ServerLevel level, EntityType<SteveBoss> type, BlockPos feet) {
        BlockPos ground = feet.below();
        BlockPos head = feet.above();
        // The feet, ground and head blocks must all be inside build height, and the feet chunk
        // must be loaded, before any block state is read.
        if (level.isOutsideBuildHeight(ground)
                || level.isOutsideBuildHeight(head)
                || !level.hasChunkAt(feet)) {
            return false;
        }

        AABB bounds = type.getDimensions().makeBoundingBox(Vec3.atBottomCenterOf(feet));
        WorldBorder border = level.getWorldBorder();
        // Both the min and max X/Z corners of the boss's bounding box must lie within the world
        // border.
        if (!border.isWithinBounds(bounds.minX, bounds.minZ)
                || !border.isWithinBounds(bounds.maxX, bounds.maxZ)) {
            return false;
        }

        // The checks run from cheapest to most expensive: three block states first, then box
        // collision, and last a scan for any non-spectator living entity in the box.
        return hasSafeBlocks(level, type, feet) && level.noCollision(bounds)
                && level.getEntitiesOfClass(LivingEntity.class, bounds, EntitySelector.NO_SPECTATORS).isEmpty();
    }

    /**
     * This reads only three blocks: the one under the feet, the feet block and the one above it.
     * The rest of the boss's height is left to the noCollision check in isSafeSpawnSpot. The
     * ground must have a sturdy top face and must not be magma or dangerous to the type.
     */
    static boolean hasSafeBlocks(BlockGetter level, EntityType<?> type, BlockPos feet) {
        BlockPos ground = feet.below();
        BlockState support = level.getBlockState(ground);
        return support.isFaceSturdy(level, ground, Direction.UP)
                && !support.is(Blocks.MAGMA_BLOCK)
                && !type.isBlockDangerous(support)
                && isSafeToOccupy(type, level.getBlockState(feet))
                && isSafeToOccupy(type, level.getBlockState(feet.above()));
    }

    private static boolean isSafeToOccupy(EntityType<?> type, BlockState state) {
        // Any fluid, including a waterlogged block, rules the block out, and so do cobwebs and
        // blocks the type finds dangerous.
        return state.getFluidState().isEmpty()
                && !type.isBlockDangerous(state)
                && !state.is(Blocks.COBWEB);
    }

    private static InteractionResult reportFailure(Player player, String key) {
        // The message goes to the overlay, and FAIL is handed back to the caller.
        player.sendOverlayMessage(Component.translatable(key));
        return InteractionResult.FAIL;
    }

    @Override
    public void appendHoverText(
            ItemStack stack,
            TooltipContext context,
            TooltipDisplay display,
            Consumer<Component> lines,
            TooltipFlag flag) {
        // The second tooltip line is styled gray; the first keeps its default style.
        lines.accept(Component.translatable("tooltip.myriad_calamity.lan_broadcast"));
        lines.accept(Component.translatable("tooltip.myriad_calamity.lan_broadcast_hint")
                .withStyle(ChatFormatting.GRAY));
    }
}

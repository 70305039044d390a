/*
 * A debug item that fires a DebugProjectile whose speed and damage are stored in the stack's
 * custom data. A plain use fires it. Using it while sneaking steps damage to the next preset, and
 * cycleSpeed, called from elsewhere, steps speed. Settings reads and writes the two values, and
 * every value is clamped on both read and write, with NaN replaced by the default. Block clicks
 * are routed through use, so clicking a block also fires.
 */
package net.pelmetra.myriadcalamity.item;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.pelmetra.myriadcalamity.MyriadCalamity;
import net.pelmetra.myriadcalamity.entity.DebugProjectile;

public final class DebugProjectileStickItem extends Item {
    public static final float MIN_SPEED = 0.25f;
    public static final float MAX_SPEED = 10f;
    public static final float MIN_DAMAGE = 1f;
    public static final float MAX_DAMAGE = 100_000f;

    public DebugProjectileStickItem(Properties properties) {
        super(properties);
    }

    /**
     * Reads from a copy of the tag. A missing component yields the defaults of 2 speed and 20
     * damage.
     */
    private static Settings settings(ItemStack stack) {
        return Settings.read(stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag());
    }

    public static void setSpeed(ItemStack stack, float speed) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> Settings.writeSpeed(tag, speed));
    }

    public static void setDamage(ItemStack stack, float damage) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> Settings.writeDamage(tag, damage));
    }

    /**
     * Does nothing unless the player is a sneaking non-spectator holding the stick in the main
     * hand, since the stack is taken from the main hand.
     */
    public static void cycleSpeed(ServerPlayer player) {
        ItemStack stack = player.getMainHandItem();
        if (player.isSpectator() || !player.isShiftKeyDown()
                || !(stack.getItem() instanceof DebugProjectileStickItem)) return;
        setSpeed(stack, settings(stack).nextSpeed());
        showSettings(player, stack);
    }

    public static void showSettings(ServerPlayer player, ItemStack stack) {
        Settings settings = settings(stack);
        player.sendOverlayMessage(Component.translatable(
                "message.myriad_calamity.debug_projectile_stick.settings",
                stack.getHoverName(), settings.damageText(), Float.toString(settings.speed())));
    }

    @Override public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player instanceof ServerPlayer serverPlayer) activate(serverPlayer, stack);
        // Firing and preset changes happen only on the server. The client just reports SUCCESS for
        // the hand swing.
        return level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
    }

    @Override public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // With no player there is nothing to fire from, so the interaction passes.
        return player == null ? InteractionResult.PASS
                : use(context.getLevel(), player, context.getHand());
    }

    /**
     * Handles the click before any block reacts to it, so clicking a block fires just as clicking
     * the air does.
     */
    @Override public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        return useOn(context);
    }

    private static void activate(ServerPlayer player, ItemStack stack) {
        Settings settings = settings(stack);
        // Sneaking changes only the damage and never fires.
        if (player.isShiftKeyDown()) {
            setDamage(stack, settings.nextDamage());
            showSettings(player, stack);
            return;
        }

        ServerLevel level = player.level();
        DebugProjectile projectile = MyriadCalamity.DEBUG_PROJECTILE.get()
                .create(level, EntitySpawnReason.EVENT);
        // If create returns null, nothing is fired.
        if (projectile == null) return;
        projectile.launch(player, settings.speed(), settings.damage());
        // The sound plays only if the level accepted the entity.
        if (level.addFreshEntity(projectile)) {
            level.playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                    SoundEvents.ARROW_SHOOT, SoundSource.PLAYERS, 0.8f, 1.42f);
        }
    }

    @Override public void appendHoverText(
            ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> tooltip, TooltipFlag flag) {
        Settings settings = settings(stack);
        String prefix = "tooltip.myriad_calamity.debug_projectile_stick.";
        tooltip.accept(Component.translatable(prefix + "settings",
                Float.toString(settings.speed()), settings.damageText()).withStyle(ChatFormatting.AQUA));
        tooltip.accept(Component.translatable(prefix + "fire").withStyle(ChatFormatting.GRAY));
        tooltip.accept(Component.translatable(prefix + "damage").withStyle(ChatFormatting.GRAY));
        tooltip.accept(Component.translatable(prefix + "speed").withStyle(ChatFormatting.GRAY));
        tooltip.accept(Component.translatable(prefix + "command").withStyle(ChatFormatting.GRAY));
    }

    record Settings(float speed, float damage) {
        private static final float DEFAULT_SPEED = 2f;
        private static final float DEFAULT_DAMAGE = 20f;
        private static final String SPEED = "DebugSpeed";
        private static final String DAMAGE = "DebugDamage";
        private static final float[] SPEED_PRESETS = {0.5f, 1f, 1.5f, 2f, 3f, 4f, 6f, 8f};
        private static final float[] DAMAGE_PRESETS = {1f, 5f, 10f, 20f, 50f, 100f, 250f, 500f, 1_000f, 5_000f};

        /**
         * Keys that are missing fall back to the defaults before clamping. For example, a stored
         * speed of 50 reads back as 10.
         */
        static Settings read(CompoundTag tag) {
            float speed = tag.getFloatOr(SPEED, DEFAULT_SPEED);
            float damage = tag.getFloatOr(DAMAGE, DEFAULT_DAMAGE);
            return new Settings(clamp(speed, DEFAULT_SPEED, MIN_SPEED, MAX_SPEED),
                    clamp(damage, DEFAULT_DAMAGE, MIN_DAMAGE, MAX_DAMAGE));
        }

        static void writeSpeed(CompoundTag tag, float speed) {
            tag.putFloat(SPEED, clamp(speed, DEFAULT_SPEED, MIN_SPEED, MAX_SPEED));
        }

        static void writeDamage(CompoundTag tag, float damage) {
            tag.putFloat(DAMAGE, clamp(damage, DEFAULT_DAMAGE, MIN_DAMAGE, MAX_DAMAGE));
        }

        /**
         * Mth.clamp alone would not catch NaN, so NaN is mapped to the fallback first.
         */
        private static float clamp(float value, float fallback, float min, float max) {
            return Float.isNaN(value) ? fallback : Mth.clamp(value, min, max);
        }

        float nextSpeed() { return nextPreset(speed, SPEED_PRESETS); }
        float nextDamage() { return nextPreset(damage, DAMAGE_PRESETS); }

        /**
         * Picks the first preset strictly above the current value and wraps to the first preset
         * when none is higher. For example, speed 2 becomes 3, speed 8 becomes 0.5, damage 7
         * becomes 10, and damage 100000 becomes 1.
         */
        private static float nextPreset(float current, float[] presets) {
            for (float preset : presets) if (preset > current) return preset;
            return presets[0];
        }

        /**
         * Whole numbers drop the ".0", so 20 shows as "20" while 2.5 stays "2.5".
         */
        String damageText() {
            return damage == (int) damage ? Integer.toString((int) damage) : Float.toString(damage);
        }
    }
}

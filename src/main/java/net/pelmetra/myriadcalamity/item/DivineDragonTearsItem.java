/*
 * A plain item that always shows the enchantment glint and adds two tooltip lines: a main line in
 * aqua and a lore line in grey italics. It has no use behaviour of its own.
 */
package net.pelmetra.myriadcalamity.item;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

public final class DivineDragonTearsItem extends Item {
    public DivineDragonTearsItem(Properties properties) {
        super(properties);
    }

    /**
     * Returns true whatever the stack holds, so every copy glints even without enchantments.
     */
    @Override public boolean isFoil(ItemStack stack) {
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        tooltip.accept(Component.translatable("tooltip.myriad_calamity.divine_dragon_tears")
                .withStyle(ChatFormatting.AQUA));
        tooltip.accept(Component.translatable("tooltip.myriad_calamity.divine_dragon_tears_lore")
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }
}

// Stand-in for Minecraft's BlocksAttacks (plain stand-in host, see README): an item that blocks while used, after a delay;
// a disabling hit stops the use and prints the break sound.
package net.minecraft.world.item.component;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public record BlocksAttacks(float blockDelaySeconds, float disableCooldownScale) {
    public void disable(ServerLevel level, LivingEntity entity, float seconds, ItemStack stack) {
        entity.stopUsingItem();
        entity.playSound(SoundEvents.SHIELD_BREAK, 0.8F, 0.8F);
    }
}

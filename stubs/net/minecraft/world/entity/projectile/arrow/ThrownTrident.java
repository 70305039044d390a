// Stand-in for Minecraft's ThrownTrident (plain stand-in host, see README): a thrown trident, 8 base damage.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class ThrownTrident extends AbstractArrow {
    public ThrownTrident(EntityType<? extends ThrownTrident> type, Level level) {
        super(type, level);
        baseDamage = 8.0D;
    }

    @Override protected ItemStack getDefaultPickupItem() { return new ItemStack(Items.TRIDENT); }
}

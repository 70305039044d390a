// Stand-in for Minecraft's ThrownSplashPotion (plain stand-in host, see README): a thrown potion whose effects reach the
// living entities within 4 blocks of where it breaks.
package net.minecraft.world.entity.projectile.throwableitemprojectile;

import host.Host;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;

public class ThrownSplashPotion extends ThrowableItemProjectile {
    public ThrownSplashPotion(EntityType<? extends ThrownSplashPotion> type, Level level) { super(type, level); }
    public ThrownSplashPotion(Level level, LivingEntity owner, ItemStack item) { super(EntityType.SPLASH_POTION, owner, level, item); }

    @Override protected Item getDefaultItem() { return Items.SPLASH_POTION; }
    @Override protected double getDefaultGravity() { return 0.05; }

    @Override protected void onHit(HitResult result) {
        if (!(level() instanceof ServerLevel level)) return;
        PotionContents contents = getItem().get(DataComponents.POTION_CONTENTS);
        Host.print("potion splash " + (contents == null ? "water" : contents.potion().value().name()) + " at " + position());
        if (contents != null) {
            AABB area = getBoundingBox().inflate(4.0, 2.0, 4.0);
            for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, area, LivingEntity::isAlive)) {
                if (entity.distanceToSqr(this) >= 16.0) continue;
                // Each effect is applied at full duration and only the potion's own effects count.
                // Minecraft scales duration by closeness (1 minus distance over 4) and adds custom
                // effects too.
                for (MobEffectInstance effect : contents.potion().value().effects()) entity.addEffect(effect);
            }
        }
        discard();
    }
}

// Stand-in for Minecraft's Potions (plain stand-in host, see README): the potions the code names.
package net.minecraft.world.item.alchemy;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

public final class Potions {
    public static final Holder<Potion> SWIFTNESS = Holder.direct(new Potion("swiftness", List.of(new MobEffectInstance(MobEffects.SPEED, 3600))));
    public static final Holder<Potion> HEALING = Holder.direct(new Potion("healing", List.of(new MobEffectInstance(MobEffects.INSTANT_HEALTH, 1))));
    private Potions() {}
}

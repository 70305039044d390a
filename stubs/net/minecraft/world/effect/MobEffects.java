// Stand-in for Minecraft's MobEffects (plain stand-in host, see README): the vanilla effects the code names.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    public static final Holder<MobEffect> SLOWNESS = Holder.direct(new MobEffect("minecraft:slowness"));

    private MobEffects() {}
}

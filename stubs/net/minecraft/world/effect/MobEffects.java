// Stand-in for Minecraft's MobEffects (plain stand-in host, see README): the vanilla effects the code names.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    public static final Holder<MobEffect> SLOWNESS = Holder.direct(new MobEffect("minecraft:slowness", false));
    public static final Holder<MobEffect> SPEED = Holder.direct(new MobEffect("minecraft:speed", false));
    public static final Holder<MobEffect> INSTANT_HEALTH = Holder.direct(new MobEffect("minecraft:instant_health", true));

    private MobEffects() {}
}

// Stand-in for Minecraft's MobEffectInstance (plain stand-in host, see README): an effect with its duration and amplifier.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public record MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
    public MobEffectInstance(Holder<MobEffect> effect, int duration) { this(effect, duration, 0); }
}

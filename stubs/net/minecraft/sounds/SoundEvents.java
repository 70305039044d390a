// Stand-in for Minecraft's SoundEvents (plain stand-in host, see README): the vanilla sounds the code names.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.core.Holder;

public final class SoundEvents {
    public static final SoundEvent ARROW_SHOOT = of("entity.arrow.shoot");
    public static final SoundEvent AMETHYST_BLOCK_HIT = of("block.amethyst_block.hit");
    private SoundEvents() {}

    private static SoundEvent of(String name) { return SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace(name)); }

    public static final SoundEvent AMETHYST_BLOCK_CHIME = of("block.amethyst_block.chime");
    public static final SoundEvent ELYTRA_FLYING = of("item.elytra.flying");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = of("entity.experience_orb.pickup");
    public static final SoundEvent LIGHTNING_BOLT_IMPACT = of("entity.lightning_bolt.impact");
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = of("entity.lightning_bolt.thunder");
    public static final SoundEvent TRIDENT_RETURN = of("item.trident.return");
    public static final SoundEvent TRIDENT_THROW = of("item.trident.throw");
    public static final Holder<SoundEvent> GENERIC_EXPLODE = Holder.direct(of("entity.generic.explode"));
}

// Stand-in for Minecraft's SoundEvents (plain stand-in host, see README): the vanilla sounds the code names.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

/**
 * Builds each sound from its id alone and never registers it, unlike Minecraft, which puts every
 * one in the sound event registry.
 */
public final class SoundEvents {
    public static final SoundEvent ARROW_SHOOT = of("entity.arrow.shoot");
    public static final SoundEvent AMETHYST_BLOCK_HIT = of("block.amethyst_block.hit");
    private SoundEvents() {}

    private static SoundEvent of(String name) { return SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace(name)); }
    public static final SoundEvent EVOKER_PREPARE_SUMMON = of("entity.evoker.prepare_summon");
    public static final Holder.Reference<SoundEvent> GENERIC_EXPLODE = new Holder.Reference<>(
            ResourceKey.create(Registries.SOUND_EVENT, Identifier.withDefaultNamespace("entity.generic.explode")), of("entity.generic.explode"));
    public static final SoundEvent IRON_GOLEM_STEP = of("entity.iron_golem.step");
    public static final SoundEvent RAVAGER_STEP = of("entity.ravager.step");
    public static final SoundEvent RAVAGER_STUNNED = of("entity.ravager.stunned");
    public static final SoundEvent SKELETON_SHOOT = of("entity.skeleton.shoot");
    public static final SoundEvent AMETHYST_BLOCK_CHIME = of("block.amethyst_block.chime");
    public static final SoundEvent ELYTRA_FLYING = of("item.elytra.flying");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = of("entity.experience_orb.pickup");
    public static final SoundEvent LIGHTNING_BOLT_IMPACT = of("entity.lightning_bolt.impact");
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = of("entity.lightning_bolt.thunder");
    public static final SoundEvent TRIDENT_RETURN = of("item.trident.return");
    public static final SoundEvent TRIDENT_THROW = of("item.trident.throw");

    // The sounds the Steve boss's files name, and the host's shield sounds.
    public static final Holder<SoundEvent> NOTE_BLOCK_PLING = Holder.direct(of("block.note_block.pling"));
    /**
     * This and the holder above are direct holders of bare values, whereas Minecraft's are
     * reference holders bound to registered sounds.
     */
    public static final Holder<SoundEvent> WIND_CHARGE_BURST = Holder.direct(of("entity.wind_charge.wind_burst"));
    public static final SoundEvent WIND_CHARGE_THROW = of("entity.wind_charge.throw");
    public static final SoundEvent ENDER_PEARL_THROW = of("entity.ender_pearl.throw");
    public static final SoundEvent ENDERMAN_TELEPORT = of("entity.enderman.teleport");
    public static final SoundEvent FISHING_BOBBER_THROW = of("entity.fishing_bobber.throw");
    public static final SoundEvent FISHING_BOBBER_RETRIEVE = of("entity.fishing_bobber.retrieve");
    public static final SoundEvent MACE_SMASH_GROUND_HEAVY = of("item.mace.smash_ground_heavy");
    public static final SoundEvent MACE_SMASH_AIR = of("item.mace.smash_air");
    public static final SoundEvent BUCKET_EMPTY = of("item.bucket.empty");
    public static final SoundEvent BUCKET_FILL = of("item.bucket.fill");
    public static final SoundEvent SPLASH_POTION_THROW = of("entity.splash_potion.throw");
    public static final SoundEvent PLAYER_ATTACK_CRIT = of("entity.player.attack.crit");
    public static final SoundEvent PLAYER_ATTACK_KNOCKBACK = of("entity.player.attack.knockback");
    public static final SoundEvent PLAYER_ATTACK_STRONG = of("entity.player.attack.strong");
    public static final SoundEvent SHIELD_BLOCK = of("item.shield.block");
    public static final SoundEvent SHIELD_BREAK = of("item.shield.break");
}

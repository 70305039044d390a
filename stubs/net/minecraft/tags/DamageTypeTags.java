// Stand-in for Minecraft's DamageTypeTags (plain stand-in host, see README): the damage type tags the code names, with
// the host's damage types in them.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;

public final class DamageTypeTags {
    public static final TagKey<DamageType> BYPASSES_INVULNERABILITY = new TagKey<>(Identifier.withDefaultNamespace("bypasses_invulnerability"),
            Set.of(DamageTypes.FELL_OUT_OF_WORLD, DamageTypes.GENERIC_KILL));
    public static final TagKey<DamageType> IS_FIRE = new TagKey<>(Identifier.withDefaultNamespace("is_fire"),
            Set.of(DamageTypes.IN_FIRE, DamageTypes.ON_FIRE, DamageTypes.LAVA));
    public static final TagKey<DamageType> IS_FALL = new TagKey<>(Identifier.withDefaultNamespace("is_fall"), Set.of(DamageTypes.FALL));
    public static final TagKey<DamageType> IS_FREEZING = new TagKey<>(Identifier.withDefaultNamespace("is_freezing"), Set.of(DamageTypes.FREEZE));
    private DamageTypeTags() {}
}

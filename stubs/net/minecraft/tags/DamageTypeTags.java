// Stand-in for Minecraft's DamageTypeTags (plain stand-in host, see README): the damage type tags the code names, with the
// vanilla members the stand-in's damage types have.
package net.minecraft.tags;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;

public final class DamageTypeTags {
    private static final Map<TagKey<DamageType>, Set<ResourceKey<DamageType>>> MEMBERS = new HashMap<>();
    public static final TagKey<DamageType> IS_FALL = tag("is_fall", DamageTypes.FALL);
    public static final TagKey<DamageType> IS_FIRE = tag("is_fire", DamageTypes.IN_FIRE, DamageTypes.ON_FIRE, DamageTypes.LAVA);
    public static final TagKey<DamageType> BYPASSES_INVULNERABILITY = tag("bypasses_invulnerability",
            DamageTypes.FELL_OUT_OF_WORLD, DamageTypes.GENERIC_KILL);

    private DamageTypeTags() {}

    @SafeVarargs
    private static TagKey<DamageType> tag(String name, ResourceKey<DamageType>... members) {
        TagKey<DamageType> key = TagKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace(name));
        MEMBERS.put(key, Set.copyOf(List.of(members)));
        return key;
    }

    public static boolean contains(TagKey<DamageType> tag, ResourceKey<DamageType> type) {
        return MEMBERS.getOrDefault(tag, Set.of()).contains(type);
    }
}

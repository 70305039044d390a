// Stand-in for Minecraft's Attributes (plain stand-in host, see README): the vanilla attributes the code names.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = of("max_health", 20, 1, 1024);
    public static final Holder<Attribute> ARMOR = of("armor", 0, 0, 30);
    public static final Holder<Attribute> ARMOR_TOUGHNESS = of("armor_toughness", 0, 0, 20);
    public static final Holder<Attribute> ATTACK_DAMAGE = of("attack_damage", 2, 0, 2048);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = of("knockback_resistance", 0, 0, 1);
    public static final Holder<Attribute> MOVEMENT_SPEED = of("movement_speed", 0.7, 0, 1024);
    public static final Holder<Attribute> FOLLOW_RANGE = of("follow_range", 32, 0, 2048);
    public static final Holder<Attribute> STEP_HEIGHT = of("step_height", 0.6, 0, 10);
    private Attributes() {}

    private static Holder<Attribute> of(String name, double base, double min, double max) {
        // Each attribute here is a direct holder made on the spot, unlike Minecraft, where these
        // attributes are registered in the attribute registry and held by reference.
        return Holder.direct(new Attribute("attribute.name." + name, base, min, max));
    }
    public static final Holder<Attribute> ATTACK_SPEED = of("attack_speed", 4, 0, 1024);
    public static final Holder<Attribute> SPAWN_REINFORCEMENTS_CHANCE = of("spawn_reinforcements", 0, 0, 1);
}

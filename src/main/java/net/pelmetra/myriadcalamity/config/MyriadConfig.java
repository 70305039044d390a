package net.pelmetra.myriadcalamity.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The mod's server config (serverconfig/myriad_calamity-server.toml in the world folder). Each boss has its own section;
 * a new value is defined in the static block under its boss's push/pop and read through a static accessor.
 */
public final class MyriadConfig {
    public static final ModConfigSpec SPEC;
    private static final ModConfigSpec.DoubleValue STEVE_HEALTH;
    private static final ModConfigSpec.DoubleValue STEVE_DAMAGE;
    private static final ModConfigSpec.BooleanValue STEVE_BLOCK_PLACEMENT;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        builder.push("steve");
        STEVE_HEALTH = builder.comment("Steve's max health.").defineInRange("health", 220.0, 1.0, 1024.0);
        STEVE_DAMAGE = builder.comment("Multiplier on Steve's melee, mace and arrow damage (1.5 makes a 13.5 crit 20.25).")
                .defineInRange("damageMultiplier", 1.0, 0.0, 100.0);
        STEVE_BLOCK_PLACEMENT = builder.comment("Whether Steve places temporary blocks (cobwebs, pillars, bridges, walls, water).")
                .define("blockPlacement", true);
        builder.pop();
        SPEC = builder.build();
    }

    private MyriadConfig() {
    }

    public static double steveHealth() {
        return STEVE_HEALTH.get();
    }

    public static float steveDamage() {
        return STEVE_DAMAGE.get().floatValue();
    }

    public static boolean steveBlockPlacement() {
        return STEVE_BLOCK_PLACEMENT.get();
    }
}

package net.pelmetra.myriadcalamity.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/** The mod's common config (config/myriad_calamity-common.toml): boss health and damage scaling. */
public final class MyriadConfig {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    private static final ModConfigSpec.DoubleValue DIVINE_DRAGON_HEALTH = BUILDER
            .comment("Maximum health of the Divine Dragon.")
            .defineInRange("divineDragonHealth", 800.0, 1.0, 1024.0);
    private static final ModConfigSpec.DoubleValue DIVINE_DRAGON_DAMAGE = BUILDER
            .comment("Multiplier on all damage the Divine Dragon and its attacks deal.")
            .defineInRange("divineDragonDamageMultiplier", 1.0, 0.0, 100.0);

    public static final ModConfigSpec SPEC = BUILDER.build();

    private MyriadConfig() {
    }

    public static double divineDragonHealth() {
        return DIVINE_DRAGON_HEALTH.get();
    }

    public static float scaleDivineDragonDamage(float damage) {
        return (float) (damage * DIVINE_DRAGON_DAMAGE.get());
    }
}

/*
 * Declares the mod's two config specs, common and client, each built from its own ModConfigSpec
 * builder, and exposes static accessors that read the current values. Each damage setting is a
 * multiplier applied by a scale method or handed to callers as a float; health settings are
 * returned as plain values. Both summon and tombstone limits are public fields read directly.
 */
package net.pelmetra.myriadcalamity.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The mod's config values, registered by MyriadCalamity: the common file (boss health, damage scaling, the Zomboss
 * summon and tombstone limits and Steve's block placement; config/myriad_calamity-common.toml) and the client file
 * (attack indicators).
 */
public final class MyriadConfig {
    /**
     * Every common value must be defined on this builder before SPEC is built on the later line;
     * one defined afterwards would not belong to the spec. Definition order is also the order of
     * the keys in the file.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    private static final ModConfigSpec.DoubleValue DIVINE_DRAGON_HEALTH = BUILDER
            .comment("Maximum health of the Divine Dragon.")
            .defineInRange("divineDragonHealth", 800.0, 1.0, 1024.0);
    private static final ModConfigSpec.DoubleValue DIVINE_DRAGON_DAMAGE = BUILDER
            .comment("Multiplier on all damage the Divine Dragon and its attacks deal.")
            .defineInRange("divineDragonDamageMultiplier", 1.0, 0.0, 100.0);
    /**
     * Unlike the other healths this one is an integer setting, returned as an int.
     */
    private static final ModConfigSpec.IntValue ZOMBOSS_HEALTH = BUILDER
            .comment("Zomboss maximum health")
            .defineInRange("zombossHealth", 260, 1, 1000000);
    private static final ModConfigSpec.DoubleValue ZOMBOSS_DAMAGE = BUILDER
            .comment("Multiplier on the Zomboss's own attacks")
            .defineInRange("zombossDamageMultiplier", 1.0D, 0.0D, 100.0D);
    private static final ModConfigSpec.DoubleValue ZOMBOSS_SUMMON_HEALTH = BUILDER
            .comment("Multiplier on the health of the Zomboss's summons")
            .defineInRange("zombossSummonHealthMultiplier", 1.0D, 0.0D, 100.0D);
    private static final ModConfigSpec.DoubleValue ZOMBOSS_SUMMON_DAMAGE = BUILDER
            .comment("Multiplier on the damage of the Zomboss's summons")
            .defineInRange("zombossSummonDamageMultiplier", 1.0D, 0.0D, 100.0D);
    /**
     * The range admits 0, so callers must cope with a limit of zero.
     */
    public static final ModConfigSpec.IntValue ZOMBOSS_SUMMON_LIMIT = BUILDER
            .comment("Most summons the Zomboss keeps at once")
            .defineInRange("zombossSummonLimit", 6, 0, 64);
    public static final ModConfigSpec.IntValue ZOMBOSS_TOMBSTONE_LIMIT = BUILDER
            .comment("Most tombstones the Zomboss keeps at once")
            .defineInRange("zombossTombstoneLimit", 6, 0, 64);
    private static final ModConfigSpec.DoubleValue STEVE_HEALTH = BUILDER
            .comment("Steve's maximum health")
            .defineInRange("steveHealth", 220.0D, 1.0D, 1024.0D);
    private static final ModConfigSpec.DoubleValue STEVE_DAMAGE = BUILDER
            .comment("Multiplier on Steve's melee, mace and arrow damage (1.5 makes a 13.5 crit 20.25)")
            .defineInRange("steveDamageMultiplier", 1.0D, 0.0D, 100.0D);
    private static final ModConfigSpec.BooleanValue STEVE_BLOCK_PLACEMENT = BUILDER
            .comment("Whether Steve places temporary blocks (cobwebs, pillars, bridges, walls, water)")
            .define("steveBlockPlacement", true);

    /**
     * Built only after all common values above are defined.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * A separate builder, so the indicator toggle lives in the client file, not the common one.
     */
    private static final ModConfigSpec.Builder CLIENT_BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue SHOW_YANG_JIAN_ATTACK_INDICATORS = CLIENT_BUILDER
            .comment("Draw the ground warning of Yang Jian's attacks before they land.")
            .define("showYangJianAttackIndicators", true);

    public static final ModConfigSpec CLIENT_SPEC = CLIENT_BUILDER.build();

    /**
     * Holds only static members; no instances.
     */
    private MyriadConfig() {}

    /**
     * Each accessor reads the live config value on every call; nothing is cached here.
     */
    public static double divineDragonHealth() { return DIVINE_DRAGON_HEALTH.get(); }
    /**
     * Multiplies in double, then narrows: 10 damage at 1.5 gives 15.0F.
     */
    public static float scaleDivineDragonDamage(float damage) { return (float) (damage * DIVINE_DRAGON_DAMAGE.get()); }
    public static int zombossHealth() { return ZOMBOSS_HEALTH.get(); }
    /**
     * Narrows the multiplier to float before multiplying, unlike the Divine Dragon scaling above.
     */
    public static float scaleZombossDamage(float amount) { return amount * ZOMBOSS_DAMAGE.get().floatValue(); }
    public static double zombossSummonHealthMultiplier() { return ZOMBOSS_SUMMON_HEALTH.get(); }
    public static float zombossSummonDamageMultiplier() { return ZOMBOSS_SUMMON_DAMAGE.get().floatValue(); }
    public static boolean showYangJianAttackIndicators() { return SHOW_YANG_JIAN_ATTACK_INDICATORS.get(); }
    public static double steveHealth() { return STEVE_HEALTH.get(); }
    public static float steveDamage() { return STEVE_DAMAGE.get().floatValue(); }
    public static boolean steveBlockPlacement() { return STEVE_BLOCK_PLACEMENT.get(); }
}

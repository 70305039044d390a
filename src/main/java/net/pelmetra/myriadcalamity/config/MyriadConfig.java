package net.pelmetra.myriadcalamity.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/** The mod's config values, registered by MyriadCalamity. */
public final class MyriadConfig {
    private static final ModConfigSpec.Builder CLIENT_BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue SHOW_YANG_JIAN_ATTACK_INDICATORS = CLIENT_BUILDER
            .comment("Draw the ground warning of Yang Jian's attacks before they land.")
            .define("showYangJianAttackIndicators", true);

    public static final ModConfigSpec CLIENT_SPEC = CLIENT_BUILDER.build();

    private MyriadConfig() {
    }

    public static boolean showYangJianAttackIndicators() {
        return SHOW_YANG_JIAN_ATTACK_INDICATORS.get();
    }
}

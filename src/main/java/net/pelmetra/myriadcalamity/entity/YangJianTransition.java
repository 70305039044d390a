package net.pelmetra.myriadcalamity.entity;

/**
 * The curves of Yang Jian's 144-tick transition between phases, by action age in ticks: the held
 * weapon grows from 24 to 40, the boss rises until 40 and brings the weapon down onto the ground
 * at the impact (age 72), and two ground waves run out from the centre from 84 and from 96.
 */
public final class YangJianTransition {
    public static final int DURATION = 144;
    public static final int IMPACT = 72;
    /** Highest point above the transition centre, reached at age 40. */
    public static final float RISE = 5.0F;
    private static final float WEAPON_SCALE = 4.0F;
    /** Blocks a ground wave travels per tick. */
    private static final float WAVE_SPEED = 1.25F;

    private YangJianTransition() {
    }

    /** 1 (the held size) until 24, grows to 4 by 40, holds until 112, and is back to 1 at 144. */
    public static float weaponScale(float age) {
        if (age < 112.0F) return 1.0F + (WEAPON_SCALE - 1.0F) * ease((age - 24.0F) / 16.0F);
        return WEAPON_SCALE - (WEAPON_SCALE - 1.0F) * ease((age - 112.0F) / 32.0F);
    }

    /** Height above the centre: eases up to RISE by 40, then falls (accelerating) to 0 at the impact. */
    public static float height(float age) {
        if (age <= 40.0F) return RISE * ease(age / 40.0F);
        float fall = Math.min(1.0F, (age - 40.0F) / (IMPACT - 40.0F));
        return RISE * (1.0F - fall * fall);
    }

    /** The crest radius of the ground wave running since 84 (restarting at 96); negative when none runs. */
    public static float waveRadius(float age) {
        if (age < 84.0F || age >= DURATION) return -1.0F;
        return (age - (age < 96.0F ? 84.0F : 96.0F)) * WAVE_SPEED;
    }

    /** Smoothstep clamped to 0..1. */
    private static float ease(float t) {
        float x = Math.min(1.0F, Math.max(0.0F, t));
        return x * x * (3.0F - 2.0F * x);
    }
}

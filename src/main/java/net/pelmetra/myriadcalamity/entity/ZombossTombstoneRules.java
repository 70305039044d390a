package net.pelmetra.myriadcalamity.entity;

import net.minecraft.world.phys.Vec3;

/** Budget and support formulas for the Zomboss tombstone entity. */
public final class ZombossTombstoneRules {
    public static final int DEFAULT_LIMIT = 6;
    public static final float HEALTH = 80f;
    public static final float MARKER_WIDTH = 0.88f;
    public static final float MARKER_HEIGHT = 1.7f;
    public static final double BASE_HEIGHT = 0.5d;
    public static final double RADIUS = 7.5d;

    private ZombossTombstoneRules() {}

    /** Each aura grants one kind of support; kind order does not change support. */
    public enum Kind {
        WARDING("warding", 0x58aff4),
        HEALING("healing", 0x57d591),
        FURY("fury", 0xf46444);

        public final String key;
        public final int color;

        Kind(String key, int color) {
            this.key = key;
            this.color = color;
        }
    }

    record Aura(Vec3 center, Kind kind) {}

    /**
     * Warding stacks multiplicatively: two auras leave 0.8 * 0.8 = 0.64 of the damage. Fury adds
     * linearly: two give 1.5.
     */
    public record Effects(int warding, int healing, int fury) {
        /** Each Warding aura in range leaves 80% of the incoming damage. */
        public float incoming() { return (float) Math.pow(0.8, warding); }
        /** Healing per pulse: 1.25 per Healing aura in range. */
        public float healPerPulse() { return 1.25f * healing; }
        /** Each Fury aura in range adds 25% to outgoing damage. */
        public float outgoing() { return 1f + 0.25f * fury; }
    }

    static Effects at(Vec3 point, Iterable<Aura> auras) {
        int warding = 0, healing = 0, fury = 0;
        for (Aura aura : auras) {
            // Squared distances avoid a square root. A centre exactly RADIUS away still counts.
            if (aura.center.distanceToSqr(point) > RADIUS * RADIUS) continue;
            switch (aura.kind) {
                case WARDING -> warding++;
                case HEALING -> healing++;
                case FURY -> fury++;
            }
        }
        return new Effects(warding, healing, fury);
    }

    /**
     * At most two new tombstones per call, and never negative when alive exceeds the limit. For
     * example, limit 6 with 5 alive gives 1, and with 9 alive gives 0.
     */
    static int spawnSlots(int limit, int alive) { return Math.min(2, Math.max(0, limit - alive)); }

    static boolean active(boolean encounterActive, boolean baseExists, float health) {
        return encounterActive && baseExists && health > 0f;
    }
}

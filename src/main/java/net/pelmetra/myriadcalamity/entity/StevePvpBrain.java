/*
 * Maps a snapshot of the fight to one action and supplies the damage and timing rules around it.
 * Callers fill a Situation with distance, signed height difference, health and which tools are
 * ready, and choose returns a single Move. The remaining static helpers judge a critical hit,
 * smash damage and whether to recover from a fall. Nothing is stored between calls; each result
 * depends only on its arguments.
 */
package net.pelmetra.myriadcalamity.entity;

public final class StevePvpBrain {

    private StevePvpBrain() {
    }
    /**
     * Used by choose both to trigger AXE against a blocking target and as the MELEE threshold.
     */
    public static final double MELEE_REACH = 3.4d;

    public enum Move {
        MELEE,
        AXE,
        SHIELD,
        ROD,
        PEARL_APPROACH,
        PEARL_ESCAPE,
        WIND_SMASH,
        BOW,
        HEAL,
        WEB,
        CHASE
    }

    public record Situation(
            double distance,
            double heightDifference,
            double healthFraction,
            boolean targetBlocking,
            boolean rangedThreat,
            boolean meleeThreat,
            boolean trapped,
            boolean dangerousFall,
            boolean visible,
            boolean attackReady,
            boolean shieldReady,
            boolean rodReady,
            boolean pearlReady,
            boolean windReady,
            boolean bowReady,
            boolean healReady,
            boolean webReady
    ) {
    }

    // Picks the next move; checks are in priority order, the first match wins.
    public static Move choose(Situation state) {
        double distance = state.distance();
        if (state.pearlReady() && (state.trapped() || state.dangerousFall())) {
            return Move.PEARL_ESCAPE;
        }
        if (state.visible() && distance <= MELEE_REACH && state.targetBlocking()) {
            return Move.AXE;
        }
        if (state.shieldReady() && (state.rangedThreat()
                || (state.meleeThreat() && !state.attackReady()))) {
            return Move.SHIELD;
        }
        // Example: health 0.5 at distance 3 with pearl ready gives PEARL_ESCAPE, at distance 6
        // gives HEAL; a blocking target in reach still draws AXE first.
        if (state.healReady() && state.healthFraction() <= 0.60d) {
            if (distance < 5.0d && state.pearlReady()) {
                return Move.PEARL_ESCAPE;
            }
            return Move.HEAL;
        }
        // Only a positive heightDifference counts here, unlike the absolute check for WIND_SMASH.
        if (state.pearlReady() && (distance > 14.0d || state.heightDifference() > 3.5d)) {
            return Move.PEARL_APPROACH;
        }
        if (!state.visible()) {
            return Move.CHASE;
        }
        if (state.webReady() && distance >= 4.0d && distance <= 7.0d) {
            return Move.WEB;
        }
        // Web and rod ranges overlap from 5 to 7, where WEB wins when ready.
        if (state.rodReady() && distance >= 5.0d && distance <= 14.0d && state.heightDifference() < 4.0d) {
            return Move.ROD;
        }
        if (state.windReady() && distance >= 2.6d && distance <= 8.0d
                && Math.abs(state.heightDifference()) <= 3.0d) {
            return Move.WIND_SMASH;
        }
        // Reached only when web, rod and wind all declined; at distance 3 with wind ready and
        // level ground, WIND_SMASH is chosen instead.
        if (distance <= MELEE_REACH) return Move.MELEE;
        if (state.bowReady() && distance <= 34.0d
                && (distance >= 9.0d || distance > 5.0d && state.heightDifference() > 1.4d)) {
            return Move.BOW;
        }
        return Move.CHASE;
    }

    public static boolean isCritical(boolean onGround, double verticalVelocity) {
        return !onGround && verticalVelocity < -0.08d;
    }

    // Damage grows with the square root of the fall beyond 1.5 blocks, capped at 30.
    public static float smashDamage(float fallDistance) {
        // Fall 5.5 gives sqrt(4) = 2, so 8 + 14 = 22; falls up to 1.5 give 8, and the cap is hit
        // near 11.38.
        return (float) Math.min(30.0d, 8.0d + 7.0d * Math.sqrt(Math.max(0.0f, fallDistance - 1.5f)));
    }

    public static boolean shouldClutch(float fallDistance, boolean smashConnected, double groundDistance) {
        // A negative groundDistance never triggers a clutch.
        return !smashConnected && fallDistance > 4.5f && groundDistance >= 0.0d && groundDistance <= 1.8d;
    }
}

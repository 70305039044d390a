/*
 * Checks the Steve boss's decision rules as direct function calls: which move StevePvpBrain
 * chooses, its crit, smash and clutch rules, and SteveBallistics aiming. The choose helper builds
 * a Situation from a distance, a height, a health fraction and a string of space-separated flags,
 * so each case names only the conditions that hold. Most cases come in pairs or ladders that
 * change one flag or number, and together they fix the order of priority the brain follows.
 */
package net.pelmetra.myriadcalamity.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.Test;

import net.minecraft.world.phys.Vec3;
import net.pelmetra.myriadcalamity.entity.StevePvpBrain.Move;

class StevePvpBrainTest {
    /** Flags: blocking ranged melee trapped fall visible attack shield rod pearl wind bow heal web. */
    private static Move choose(double distance, double height, double health, String flags) {
        // Flags are looked up in a set, so order does not matter and unknown words are ignored.
        // Set.of throws on a repeated word.
        Set<String> f = Set.of(flags.split(" "));
        return StevePvpBrain.choose(new StevePvpBrain.Situation(distance, height, health, f.contains("blocking"),
                f.contains("ranged"), f.contains("melee"), f.contains("trapped"), f.contains("fall"), f.contains("visible"),
                f.contains("attack"), f.contains("shield"), f.contains("rod"), f.contains("pearl"), f.contains("wind"),
                f.contains("bow"), f.contains("heal"), f.contains("web")));
    }

    @Test
    void escapesBreaksGuardsAndShieldsBeforeAnythingElse() {
        assertEquals(Move.PEARL_ESCAPE, choose(3, 0, 1, "trapped pearl visible blocking shield ranged"));
        // Without a pearl, a trapped boss takes the axe, which comes ahead of the shield and of
        // ranged threats.
        assertEquals(Move.AXE, choose(3, 0, 1, "trapped visible blocking shield ranged"));
        assertEquals(Move.SHIELD, choose(3, 0, 1, "visible shield ranged attack"));
        // A melee threat is met with the shield only while the boss's own swing is not ready.
        assertEquals(Move.SHIELD, choose(3, 0, 1, "visible shield melee"));
        assertEquals(Move.MELEE, choose(3, 0, 1, "visible shield melee attack"));
    }

    @Test
    void healsAtSixtyPercentButPearlsAwayFirstWhenClose() {
        // At health 0.6 the boss heals, but within 4 blocks it first pearls away. At 0.61, just
        // above the line, it does not heal and the web wins.
        assertEquals(Move.PEARL_ESCAPE, choose(4, 0, 0.6, "visible heal pearl"));
        assertEquals(Move.HEAL, choose(6, 0, 0.6, "visible heal pearl"));
        assertEquals(Move.WEB, choose(6, 0, 0.61, "visible heal pearl web"));
    }

    @Test
    void rangeAndSightPickTheTool() {
        // Far away (20 blocks) or well above (height 4), the pearl approach beats every other
        // tool.
        assertEquals(Move.PEARL_APPROACH, choose(20, 0, 1, "visible pearl bow"));
        assertEquals(Move.PEARL_APPROACH, choose(6, 4, 1, "visible pearl"));
        // Without visible, every tool is passed over and the boss chases.
        assertEquals(Move.CHASE, choose(6, 0, 1, "web rod wind bow"));
        // Each line removes the tool chosen on the line above, giving the order web, then rod,
        // then wind smash.
        assertEquals(Move.WEB, choose(6, 0, 1, "visible web rod wind"));
        assertEquals(Move.ROD, choose(6, 0, 1, "visible rod wind"));
        assertEquals(Move.WIND_SMASH, choose(6, 0, 1, "visible wind bow"));
        // At 3.4 blocks the boss uses melee even when it holds a bow.
        assertEquals(Move.MELEE, choose(3.4, 0, 1, "visible bow"));
        assertEquals(Move.BOW, choose(20, 0, 1, "visible bow"));
        assertEquals(Move.BOW, choose(6, 2, 1, "visible bow"));
        // At 6 blocks on level ground the bow is not used, unlike at 20 blocks or at height 2, so
        // the boss chases.
        assertEquals(Move.CHASE, choose(6, 0, 1, "visible bow"));
    }

    @Test
    void critsSmashesAndClutches() {
        // With the same -0.1 second value, only a false first flag gives a crit.
        assertTrue(StevePvpBrain.isCritical(false, -0.1));
        assertFalse(StevePvpBrain.isCritical(true, -0.1));
        assertEquals(8.0F, StevePvpBrain.smashDamage(1.0F));
        // The three results rise from 8 to 22 over fall values 1 to 5.5, but reach only 30 at 20.
        assertEquals(22.0F, StevePvpBrain.smashDamage(5.5F));
        assertEquals(30.0F, StevePvpBrain.smashDamage(20.0F));
        assertTrue(StevePvpBrain.shouldClutch(5.0F, false, 1.8));
        // Each false case differs from the true case: the flag set with a third value of 1.0, a
        // first value of 4.5 instead of 5, or a negative third value.
        assertFalse(StevePvpBrain.shouldClutch(5.0F, true, 1.0));
        assertFalse(StevePvpBrain.shouldClutch(4.5F, false, 1.0));
        assertFalse(StevePvpBrain.shouldClutch(5.0F, false, -0.1));
    }

    @Test
    void aimLeadsAMovingTargetUnderGravityAndDrag() {
        Vec3 origin = new Vec3(0, 65, 0), target = new Vec3(0, 65, 20), moving = new Vec3(0.2, 0, 0);
        // The result keeps the given speed of 3, so only its direction is solved for.
        Vec3 v = SteveBallistics.aim(origin, target, moving, 3.0, 0.05, 0.99, 35);
        assertEquals(3.0, v.length(), 1.0E-9);
        // Flown tick by tick (move by v, then v = 0.99 v - gravity), it meets the moving target within a tick.
        Vec3 at = origin;
        double closest = Double.MAX_VALUE;
        for (int tick = 1; tick <= 35; tick++) {
            // Each tick is treated as a segment in the target's moving frame: from is the offset
            // at the start of the tick, step is its change, and s clamps to the closest point, so
            // a pass that falls between ticks still counts.
            Vec3 from = at.subtract(target.add(moving.scale(tick - 1)));
            at = at.add(v);
            v = v.scale(0.99).add(0, -0.05, 0);
            Vec3 step = at.subtract(target.add(moving.scale(tick))).subtract(from);
            double s = Math.clamp(-from.dot(step) / step.lengthSqr(), 0, 1);
            closest = Math.min(closest, from.add(step.scale(s)).length());
        }
        assertTrue(closest < 0.01, "closest " + closest);
        // With a speed of 0 no shot can reach the target, and aim returns the zero vector.
        assertEquals(Vec3.ZERO, SteveBallistics.aim(origin, target, moving, 0.0, 0.05, 0.99, 35));
    }
}

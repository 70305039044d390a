/*
 * These tests call the Zomboss fight's static rule functions directly with plain numbers and
 * vectors, without a running world. They cover head damage caps, part damage gating, the summon
 * budget, tombstone auras, ball motion and the RV's flight. Each test builds its inputs inline and
 * asserts exact results, so changing a constant in those rule classes shows up here as a specific
 * numeric mismatch.
 */
package net.pelmetra.myriadcalamity.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.world.phys.Vec3;

class ZombossRulesTest {
    @Test
    void headDamageIsCappedAtAQuarterPerEmergenceAndOnlyWhenExposed() {
        // A cap of 65 from 260 is exactly one quarter, the per-emergence share the test name
        // describes.
        assertEquals(65F, ZombossCombat.headEmergenceCap(260F));
        // With 60 already dealt, 5 of the 65 cap remain, so a 9-point hit is cut to 5.
        assertEquals(5F, ZombossCombat.clampHeadDamage(9F, 60F, 260F));
        // With 70 already dealt the cap is passed, and the clamp gives 0 rather than a negative
        // amount.
        assertEquals(0F, ZombossCombat.clampHeadDamage(9F, 70F, 260F));
        // A total just under 65 already counts as reaching the cap, so the check allows a small
        // margin below the exact value.
        assertTrue(ZombossCombat.headCapReached(64.99995F, 260F));
        // The amount passes only when both flags are true; either flag false yields 0.
        assertEquals(0F, ZombossCombat.partDamage(true, false, 9F));
        assertEquals(0F, ZombossCombat.partDamage(false, true, 9F));
        // Even with both flags true, a NaN amount comes out as 0 rather than being passed on.
        assertEquals(0F, ZombossCombat.partDamage(true, true, Float.NaN));
        assertEquals(9F, ZombossCombat.partDamage(true, true, 9F));
    }

    @Test
    void summonBudgetCountsDeadMutantsAndAllowsOneMutant() {
        // Three mobs are added, but occupied() reports 2, so the NORMAL entry added with true is
        // not counted. The MUTANT_ZOMBIE already uses the single mutant allowance, so
        // canAddMutant() is false.
        var budget = new ZombossCombat.SummonBudget(0, 0).withMob(ZombossCombat.SummonKind.NORMAL, false)
                .withMob(ZombossCombat.SummonKind.MUTANT_ZOMBIE, false).withMob(ZombossCombat.SummonKind.NORMAL, true);
        assertEquals(2, budget.occupied());
        assertFalse(budget.canAddMutant());
        // slots(6) gives 4, which is 6 less the 2 occupied; slots(1) would be -1 and is floored at
        // 0.
        assertEquals(4, budget.slots(6));
        assertEquals(0, budget.slots(1));
        assertTrue(ZombossCombat.chooseBallFire(false, true, false));
        assertFalse(ZombossCombat.chooseBallFire(true, false, true));
    }

    @Test
    void tombstoneAurasStackWithinTheirRadiusAndSlotsAreCapped() {
        // The two warding auras sit at 0 and 7.5 from the origin, the fury aura at 3 and the
        // healing aura at 20.
        var auras = List.of(new ZombossTombstoneRules.Aura(Vec3.ZERO, ZombossTombstoneRules.Kind.WARDING),
                new ZombossTombstoneRules.Aura(new Vec3(7.5, 0, 0), ZombossTombstoneRules.Kind.WARDING),
                new ZombossTombstoneRules.Aura(new Vec3(3, 0, 0), ZombossTombstoneRules.Kind.FURY),
                new ZombossTombstoneRules.Aura(new Vec3(20, 0, 0), ZombossTombstoneRules.Kind.HEALING));
        // Both warding auras reach the origin, and 0.64 is what two 0.8 factors multiplied give.
        // The fury aura yields 1.25 outgoing, and the healing aura 20 away is out of reach, so
        // heal per pulse is 0.
        var effects = ZombossTombstoneRules.at(Vec3.ZERO, auras);
        assertEquals(0.64F, effects.incoming(), 1.0E-6F);
        assertEquals(1.25F, effects.outgoing());
        assertEquals(0F, effects.healPerPulse());
        // The three results fit 6 less the second argument, capped at 2 and never below 0: 6-5
        // gives 1, 6-0 is capped to 2, and 6-9 floors at 0.
        assertEquals(1, ZombossTombstoneRules.spawnSlots(6, 5));
        assertEquals(2, ZombossTombstoneRules.spawnSlots(6, 0));
        assertEquals(0, ZombossTombstoneRules.spawnSlots(6, 9));
        assertFalse(ZombossTombstoneRules.active(true, false, 10F));
    }

    @Test
    void ballsBounceOffWallsAndRestOnTheFloorAndWeaken() {
        // From x 16.5 a step of 1 would reach 17.5, which is 0.7 past the bound. The centre is
        // therefore mirrored to 16.8 - 0.7 = 16.1 and the x velocity flips to -1.
        var step = ZombossBallMotion.advance(new Vec3(16.5, 132.2, 0), new Vec3(1, 0, 0), 3.2);
        assertTrue(step.bounced());
        assertEquals(-1, step.velocity().x);
        // The overshoot past the 16.8 bound (20 less the radius) is reflected back inside.
        assertEquals(16.1, step.center().x, 1.0E-9);
        // Moving down onto the floor does not count as a bounce; the vertical speed is zeroed
        // instead, so the ball rests.
        var floor = ZombossBallMotion.advance(new Vec3(0, 132.5, 0), new Vec3(0, -1, 0), 3.2);
        assertFalse(floor.bounced());
        assertEquals(0, floor.velocity().y);
        // Strength 1 after 3 gives 0.82, which fits a loss of 0.06 per unit. Strength 0.5 after 10
        // would go negative and is floored at 0.
        assertEquals(0.82F, ZombossBallMotion.weakenedStrength(1F, 3F), 1.0E-6F);
        assertEquals(0F, ZombossBallMotion.weakenedStrength(0.5F, 10F));
    }

    @Test
    void rvLandsOnItsTargetOrStopsAtTheFloor() {
        Vec3 from = ZombossRvMotion.spawn(new Vec3(30, 129, 5)), target = new Vec3(17, 129, 5);
        // spawn turns (30, 129, 5) into a point 8.5 higher and 26.5 toward negative z, with x
        // brought to 17.
        assertEquals(new Vec3(17, 137.5, -21.5), from);
        Vec3 position = from, motion = ZombossRvMotion.launchVelocity(from, target);
        boolean inside = false, impact = false;
        // The loop replays the flight one step at a time: advance, remember once the RV has been
        // inside the room, then add gravity to the motion. The 40-step limit ends the loop if no
        // impact comes.
        for (int tick = 0; tick < 40 && !impact; tick++) {
            var step = ZombossRvMotion.advance(position, motion, inside);
            inside |= ZombossRvMotion.insideRoom(step.position());
            impact = step.impact();
            position = step.position();
            motion = motion.add(0, -ZombossRvMotion.GRAVITY, 0);
        }
        assertTrue(impact);
        // The RV keeps 1.9 from the east wall, so it stops short of x 17 on the way.
        assertTrue(position.x <= 18.1 && position.distanceTo(target) < 3, position.toString());
        // A body already inside the room at y 129.5 and moving down reports an impact on this very
        // step.
        assertTrue(ZombossRvMotion.advance(new Vec3(0, 129.5, 0), new Vec3(0, -1, 0), true).impact());
    }
}

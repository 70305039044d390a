/*
 * Tests the Divine Dragon. The first two tests call its math and hitbox helpers directly: the
 * exclusion push and ring clamp around a centre, intro concealment, and hitbox sampling that falls
 * back when an animation has no clip and turns with the body's yaw. The remaining tests summon a
 * dragon 80 blocks from Dev and drive it through HostRun, checking that head hits build stagger,
 * that health thresholds switch phase and action, and that the barrier throws Dev out.
 */
package net.pelmetra.myriadcalamity.entity;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.Host;
import net.minecraft.server.level.ServerLevel;
import net.pelmetra.myriadcalamity.HostRun;

class DivineDragonRulesTest {
    @Test
    void barrierRingAndIntroMath() {
        // At 38.5 blocks from the centre there is no push. At 36 a soft push of 0.68 points along
        // +z, outward. Ten blocks west gives a hard repel whose safe point is at radius 41, x -41.
        assertFalse(DivineDragonMath.computeExclusionPush(0, 0, 0, 38.5).active());
        var soft = DivineDragonMath.computeExclusionPush(0, 0, 0, 36);
        assertTrue(soft.active() && !soft.hardRepel());
        assertEquals(0.68, soft.vz(), 1e-9);
        var hard = DivineDragonMath.computeExclusionPush(0, 0, -10, 0);
        assertTrue(hard.hardRepel());
        assertEquals(-41, hard.safeX(), 1e-9);
        // A point 10 blocks out is lifted to the inner radius of 39. At the exact centre, which
        // has no bearing, the point goes along +z to the ring's middle: (39 + 83.5) / 2 = 61.25.
        assertArrayEquals(new double[] {0, 39}, DivineDragonMath.clampIntoRing(0, 0, 0, 10, 39, 83.5), 1e-9);
        assertArrayEquals(new double[] {0, 61.25}, DivineDragonMath.clampIntoRing(0, 0, 0, 0, 39, 83.5), 1e-9);
        // The intro stays concealed through age 92; the reveal starts at 93.
        assertTrue(DivineDragonMath.introConcealed(92));
        assertFalse(DivineDragonMath.introConcealed(93));
        assertEquals(0, DivineDragonMath.actionAgeTicks(10, 20, 0.5F));
    }

    @Test
    void hitboxesFallBackWithoutClipsAndTurnWithTheBody() {
        double[] out = new double[3];
        assertFalse(DivineDragonHitboxes.hasClip("idle"));
        DivineDragonHitboxes.sampleLocal("slash_sweep", 1, DivineDragonHitboxes.HEAD, out);
        assertArrayEquals(new double[] {0, 34, 12}, out, 1e-6);
        // The expected point is the head offset (0, 34, 12) turned by yaw 90, so the forward 12
        // becomes -x: 10 - 12 = -2 and 100 + 34 = 134.
        DivineDragonHitboxes.sampleWorld("idle", 0, DivineDragonHitboxes.HEAD, 10, 100, 10, 90, out);
        assertArrayEquals(new double[] {-2, 134, 10}, out, 1e-6);
    }

    private static DivineDragon summon(HostRun host) {
        host.run("/summon myriad_calamity:divine_dragon 0.5 64 80.5", "tick 2");
        // Searches 100 blocks around Dev, which reaches the dragon summoned 80 blocks away along
        // z.
        return Host.world().server.overworld().getEntitiesOfClass(DivineDragon.class, Host.player().getBoundingBox().inflate(100)).getFirst();
    }

    /**
     * Parts are picked by their damage multiplier: 1.0 for the chest and 1.35 for the head, going
     * by the test comments.
     */
    private static DivineDragon.DragonPart part(DivineDragon dragon, float multiplier) {
        return dragon.level().getEntitiesOfClass(DivineDragon.DragonPart.class, dragon.getBoundingBox().inflate(40),
                p -> p.damageMultiplier() == multiplier).getFirst();
    }

    @Test
    void headHitsBuildStaggerBodyHitsDoNot() {
        HostRun host = new HostRun();
        DivineDragon dragon = summon(host);
        ServerLevel level = (ServerLevel) dragon.level();
        var attack = level.damageSources().playerAttack(Host.player());
        // 70 on the chest is 70 off the dragon's health (before armour) and builds no stagger.
        assertTrue(part(dragon, 1.0F).hurtServer(level, attack, 70));
        host.run("tick 11");
        assertTrue(dragon.getHealth() < 800 && dragon.action() != DivineDragon.STAGGER_COLLAPSE);
        // 72 on the head is 97.2 after its 1.35 scale, past 12% of 800: the dragon staggers.
        assertTrue(part(dragon, 1.35F).hurtServer(level, attack, 72));
        assertEquals(DivineDragon.STAGGER_COLLAPSE, dragon.action());
    }

    @Test
    void halfHealthStartsPhaseTwoAFifthTheFinaleAndALethalHitDissolves() {
        HostRun host = new HostRun();
        DivineDragon dragon = summon(host);
        ServerLevel level = (ServerLevel) dragon.level();
        // 450 is more than half of 800, which the next lines show is enough to start phase two and
        // its thunder attack.
        dragon.hurtServer(level, level.damageSources().generic(), 450);
        host.run("tick 1");
        assertEquals(2, dragon.phase());
        assertEquals(DivineDragon.THUNDER_CATACLYSM, dragon.action());
        host.run("tick 11");
        // Before any reduction, 700 of 800 has now been dealt and 100 is left, below a fifth of
        // 800 (160). Up to 60 ten-tick steps are then allowed for the finale to begin.
        dragon.hurtServer(level, level.damageSources().generic(), 250);
        for (int i = 0; i < 60 && dragon.action() != DivineDragon.FINALE_JUDGMENT; i++) {
            Host.player().setHealth(20);
            host.run("tick 10");
        }
        assertEquals(DivineDragon.FINALE_JUDGMENT, dragon.action());
        // Clearing the hurt cooldown lets this 500 land straight after the previous hit rather
        // than being ignored.
        dragon.invulnerableTime = 0;
        dragon.hurtServer(level, level.damageSources().generic(), 500);
        assertTrue(dragon.isDissolving() && dragon.isAlive());
        assertFalse(dragon.hurtServer(level, level.damageSources().generic(), 500));
    }

    @Test
    void barrierSendsDevOutOfTheTreeZone() {
        HostRun host = new HostRun();
        // Dev lands at z 20.5, well inside the 41-block zone, and one tick lets the barrier act.
        host.run("/give Dev myriad_calamity:everblossom_branch", "tick 1", "use", "/tp 0.5 129 20.5", "tick 1");
        // Hard repel: to radius 41 on Dev's bearing from the centre, then moving on outward.
        assertTrue(Host.player().getZ() >= 41.5 && Host.player().getZ() < 43, "z " + Host.player().getZ());
    }
}

package net.pelmetra.myriadcalamity.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The client's public rules: battle music, the arm's joint angles, and the shader-pack path with no pack present. */
class PublicRulesTest {
    @Test
    void battleMusicRestartsOnlyWhenItsRulesSay() {
        // The dancer's track restarts after a Yang Jian track, not while its own plays on.
        assertTrue(BattleMusicRules.restartDancerTrack(true, true, true, true, 1, 1));
        assertFalse(BattleMusicRules.restartDancerTrack(true, true, false, true, 1, 1));
        // Only Yang Jian's restarts once its intro has finished.
        assertTrue(BattleMusicRules.restartYangJianTrack(true, true, true, true));
        assertFalse(BattleMusicRules.restartYangJianTrack(true, true, true, false));
        assertTrue(BattleMusicRules.restartDivineDragonTrack(true, true, true, 1, 2));
        assertFalse(BattleMusicRules.restartZombossTrack(true, true, true));
        assertTrue(BattleMusicRules.restartZombossTrack(false, true, true));
    }

    @Test
    void battleMusicCrossFadesAtTheLoopEndAndNeverFallsSilent() {
        assertFalse(BattleMusicRules.shouldCrossfadeLoop(935, 1000, 64));
        assertTrue(BattleMusicRules.shouldCrossfadeLoop(936, 1000, 64));
        // A track no longer than two fades never cross-fades.
        assertFalse(BattleMusicRules.shouldCrossfadeLoop(127, 128, 64));
        assertEquals(0.51F, BattleMusicRules.crossfadeVolume(20, 40, 0, 0), 1.0E-4F);
        assertEquals(0.01F, BattleMusicRules.crossfadeVolume(0, 40, 0, 40), 1.0E-6F);
        assertEquals(1F, BattleMusicRules.crossfadeVolume(100, 40, 0, 0));
    }

    @Test
    void armJointAnglesRoundTripWithinTheHingeLimits() {
        YangJianArmKinematics arm = new YangJianArmKinematics(new float[] {0, -1, 0}, new float[] {0, -1, 0});
        float[] joints = {60, 5, 20};
        assertArrayEquals(joints, arm.toJointAngles(arm.toEulerAngles(joints)), 1.0E-3F);
        // The elbow stops at 135 degrees and the bend at 13.
        assertArrayEquals(new float[] {135, -13, 0}, arm.toJointAngles(arm.toEulerAngles(new float[] {170, -40, 0})), 1.0E-3F);
        assertThrows(IllegalArgumentException.class, () -> new YangJianArmKinematics(new float[] {0, 0, 1}, new float[] {0, -1, 0}));
    }

    @Test
    void withNoShaderPackTheOriginalPassRuns() {
        assertEquals(ShaderPackSupport.Pass.ORIGINAL, ShaderPackSupport.pass());
        assertFalse(ShaderPackSupport.active());
    }
}

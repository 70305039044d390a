/*
 * Tests the Cogwork Dancer pair on a HostRun server with Dev as the target. Summoning one dancer
 * brings a follower on the next tick. Helpers find the two dancers by their follower flag, read
 * the debug quads their renderer drew, and schedule the same action on both at the current game
 * time. The tests cover the boss bars and dash damage, the order in which the pair takes its
 * actions and whether they stay in step, the action a lone follower uses instead of the spin, the
 * geometry of the barrage lanes, and whether slam and spin hurt only inside their area.
 */
package net.pelmetra.myriadcalamity.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import host.Host;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.pelmetra.myriadcalamity.HostRun;

class CogworkDancerTest {
    private final HostRun host = new HostRun();
    /**
     * This is the start of the host's log line for a hit on Dev. The full line adds Dev's
     * position, the damage, its source and sometimes the remaining health.
     */
    private final String devHurt = "hurt #" + Host.player().getId() + " player Dev";

    /** Summons the pair 8 blocks in front of Dev and runs the tick that brings the follower: leader, follower. */
    private CogworkDancer[] pair() {
        host.run("/summon myriad_calamity:cogwork_dancer 0.5 64 8.5", "tick 1");
        return dancers();
    }

    /**
     * Scans every entity in Dev's level. If there are several leaders or followers, the last one
     * seen wins; a dancer that is missing, such as a killed leader, stays null.
     */
    private CogworkDancer[] dancers() {
        CogworkDancer leader = null, follower = null;
        for (Entity e : Host.player().level().getAllEntities()) {
            if (e instanceof CogworkDancer d) {
                if (d.follower()) follower = d;
                else leader = d;
            }
        }
        return new CogworkDancer[] {leader, follower};
    }

    /**
     * Returns the debug quad count from the frame line carrying this dancer's id, or 0 when that
     * line is not in the frame.
     */
    private int drawn(CogworkDancer dancer) {
        Matcher m = Pattern.compile("#" + dancer.getId() + " .*CogworkDancerRenderer: debug_quads (\\d+)").matcher(host.run("frame"));
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    /** Both dancers start the action now against Dev, the follower sharing the leader's centre. */
    private void start(CogworkDancer[] pair, int action) {
        long now = Host.player().level().getGameTime();
        // The leader is scheduled first so that the attackEnd read on the next line belongs to
        // this action; it becomes the follower's shared centre.
        pair[0].schedule(action, now, Host.player(), null);
        pair[1].schedule(action, now, Host.player(), pair[0].attackEnd());
    }

    @Test
    void summonBringsThePairWithBarsAndTheDashHurtsDevInItsRoute() {
        String out = host.run("/summon myriad_calamity:cogwork_dancer 0.5 64 8.5", "tick 2");
        CogworkDancer[] pair = dancers();
        // The follower appears 2.5 blocks along x from the summon point, moving from x 0.5 to x 3.
        assertEquals(new Vec3(3, 64, 8.5), pair[1].position());
        assertTrue(out.contains("bossbar Cogwork Dancer (yellow): shown to Dev") && out.contains("bossbar Cogwork Dancer (white): shown to Dev"), out);
        CogworkDancer leader = pair[0];
        // Scheduled 10 ticks ahead: only the body (two diamonds, 8 vertices) until the windup starts.
        assertEquals(8, drawn(leader));
        host.run("tick 10");
        assertTrue(drawn(leader) > 8);
        out = host.run("tick 30");
        // Forty ticks after the summon the dash has crossed Dev at 0.5, 64, 0.5 for 8 damage,
        // which leaves 12 of Dev's 20 health.
        assertTrue(out.contains(devHurt + " (0.50, 64.00, 0.50) -8.0 (minecraft:mob_attack) health 12.0/20.0"), out);
        assertTrue(host.run("attack " + leader.getId(), "tick 1").contains("bossbar Cogwork Dancer (yellow): progress 1.00"));
    }

    @Test
    void pairDancesItsActionsInTurnTogetherEachWithItsTelegraph() {
        CogworkDancer[] pair = pair();
        List<Integer> order = new ArrayList<>();
        for (int t = 0; t < 380; t++) {
            // Health is restored every tick so that Dev survives all 380 ticks of attacks and the
            // schedule is never cut short.
            Host.player().setHealth(20);
            CogworkDancer leader = pair[0], follower = pair[1];
            int action = leader.action();
            float age = leader.scheduledActionAge(0);
            // An action is recorded only on the tick when its scheduled age equals -GAP, so each
            // turn is counted once however long it lasts.
            if (age == -CogworkDancer.GAP) order.add(action);
            assertEquals(action, follower.action());
            assertEquals(age, follower.scheduledActionAge(0));
            if (action == CogworkDancer.SPIN) assertEquals(leader.attackEnd(), follower.attackEnd());
            // Two ticks after the windup the telegraph must add quads to the 8 that the body alone
            // draws.
            if (age == leader.attackWindup() + 2) assertTrue(drawn(leader) > 8, "action " + action);
            host.run("tick 1");
        }
        // The order is dash (1), then actions 2, 3, 6 and 5, then the dash again.
        assertEquals(List.of(1, 2, 3, 6, 5, 1), order);
    }

    @Test
    void dancerLeftAloneDancesTheFailedDuetInPlaceOfTheSpin() {
        CogworkDancer[] pair = pair();
        // With the leader killed, dancers() returns null for it, so the loop below reads only
        // pair[1].
        host.run("/kill " + pair[0].getId());
        List<Integer> order = new ArrayList<>();
        int failedDuetDrawn = 0;
        String struck = "";
        for (int t = 0; t < 200; t++) {
            Host.player().setHealth(20);
            CogworkDancer follower = pair[1];
            float age = follower.scheduledActionAge(0);
            if (age == -CogworkDancer.GAP) order.add(follower.action());
            boolean duet = follower.action() == CogworkDancer.FAILED_DUET;
            // The quad count is sampled two ticks after the windup, while the failed duet's
            // telegraph is drawn.
            if (duet && age == follower.attackWindup() + 2) failedDuetDrawn = drawn(follower);
            String out = host.run("tick 1");
            // Dev stands at the duet's centre, inside its broken ring, when the duet shatters.
            if (duet && age == follower.attackWindup() + 25) struck = out;
        }
        // The dash it was given with its leader, then its own turns.
        assertEquals(List.of(1, 2, 4), order.subList(0, 3));
        assertTrue(failedDuetDrawn > 8);
        assertTrue(struck.contains(devHurt + " (0.50, 64.00, 0.50) -10.0 (minecraft:mob_attack)"), struck);
    }

    @Test
    void barrageLanesCrossTheAimAndTheirBladesHurtOnlyOnALane() {
        CogworkDancer[] pair = pair();
        start(pair, CogworkDancer.BARRAGE);
        for (CogworkDancer dancer : pair) {
            List<CogworkDancer.AttackLane> lanes = dancer.telegraphLanes();
            assertEquals(CogworkDancer.LANES, lanes.size());
            Vec3 toAim = dancer.attackEnd().subtract(dancer.attackStart());
            // Lane 0 points from the start towards the aim. The follower's lanes are turned a
            // further 30 degrees, and within one dancer the lanes are 60 degrees apart.
            double base = Math.atan2(toAim.z, toAim.x) + (dancer.follower() ? Math.PI / 6 : 0);
            for (int i = 0; i < lanes.size(); i++) {
                Vec3 s = lanes.get(i).start(), e = lanes.get(i).end();
                // Each lane is 16 blocks long with its midpoint on the aim, so it reaches 8 blocks
                // to either side.
                assertTrue(s.lerp(e, 0.5).distanceTo(dancer.attackEnd()) < 1.0E-6);
                assertEquals(16, s.distanceTo(e), 1.0E-6);
                double angle = base + i * Math.PI / 3;
                assertEquals(Math.cos(angle), (e.x - s.x) / 16, 1.0E-5);
                assertEquals(Math.sin(angle), (e.z - s.z) / 16, 1.0E-5);
            }
        }
        // Dev stays at the aim, which every lane crosses: the first blade hurts it.
        String out = host.run("tick 40");
        assertTrue(out.contains("spawn") && out.contains("myriad_calamity:cogwork_blade"), out);
        assertTrue(out.contains(devHurt + " (0.50, 64.00, 0.50) -6.0 (minecraft:thrown)"), out);
        // Off every lane (halfway between two of them), nothing reaches Dev.
        host.run("tick 80");
        Host.player().setHealth(20);
        start(pair, CogworkDancer.BARRAGE);
        Vec3 aim = pair[0].attackEnd();
        double best = 0, bestGap = -1;
        // Tries every whole degree from 0 to 179 and keeps the bearing whose line through the aim
        // makes the widest angle with its nearest lane, taken over both dancers.
        for (int degree = 0; degree < 180; degree++) {
            double a = Math.toRadians(degree), gap = Math.PI;
            for (CogworkDancer dancer : pair) {
                for (CogworkDancer.AttackLane lane : dancer.telegraphLanes()) {
                    // The absolute difference taken modulo pi lies in [0, pi), and min(d, pi - d)
                    // turns it into the acute angle between two undirected lines.
                    double d = Math.abs(a - Math.atan2(lane.end().z - lane.start().z, lane.end().x - lane.start().x)) % Math.PI;
                    gap = Math.min(gap, Math.min(d, Math.PI - d));
                }
            }
            if (gap > bestGap) {
                bestGap = gap;
                best = a;
            }
        }
        // Dev is placed 5 blocks from the aim along that bearing, which is the point farthest from
        // every lane at that radius.
        host.run(String.format(Locale.ROOT, "/tp %.3f 64 %.3f", aim.x + 5 * Math.cos(best), aim.z + 5 * Math.sin(best)));
        out = host.run("tick 80");
        // With a split limit of -1 the trailing pieces are kept, so the number of pieces minus one
        // equals the number of blade spawn lines: six blades.
        assertEquals(6, out.split("spawn #\\d+ myriad_calamity:cogwork_blade", -1).length - 1, out);
        assertFalse(out.contains(devHurt), out);
    }

    @Test
    void strikesHurtInsideTheirTelegraphedAreaOnly() {
        CogworkDancer[] pair = pair();
        // Slam: Dev leaves the slam point's 3-block radius during the windup, then stays in it.
        start(pair, CogworkDancer.SLAM);
        host.run("/tp 4 64 0.5");
        assertFalse(host.run("tick 40").contains(devHurt));
        host.run("tick 20");
        start(pair, CogworkDancer.SLAM);
        host.run("/tp 2.5 64 0.5");
        assertTrue(host.run("tick 40").contains(devHurt + " (2.50, 64.00, 0.50) -10.0 (minecraft:mob_attack)"));
        // Spin: within 3.5 of the centre is hurt, beyond it is not.
        host.run("tick 20");
        // Full health is restored so that earlier hits cannot have killed Dev before the spin
        // cases run.
        Host.player().setHealth(20);
        start(pair, CogworkDancer.SPIN);
        host.run("/tp 7 64 0.5");
        assertFalse(host.run("tick 90").contains(devHurt));
        host.run("tick 20");
        start(pair, CogworkDancer.SPIN);
        assertTrue(host.run("/tp 8.5 64 0.5", "tick 30").contains(devHurt + " (8.50, 64.00, 0.50) -6.0"));
    }
}

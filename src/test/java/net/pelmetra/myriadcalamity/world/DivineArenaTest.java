/*
 * These tests run the Divine Dragon encounter in a hosted game. Using the everblossom branch takes
 * Dev into the divine realm and builds the arena; the tests then step ticks and read the printed
 * log and world state. Helpers reach into the server for the realm level, the first dragon found
 * there, and whether Dev holds the tears. The cases cover intro timing, phases driven by body-part
 * hits, the realm's refusals, DivineArenaData surviving a quit and reopen, a dragon summoned in
 * the overworld, and the grace rule for a missing boss.
 */
package net.pelmetra.myriadcalamity.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import host.Console;
import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.pelmetra.myriadcalamity.HostRun;
import net.pelmetra.myriadcalamity.MyriadCalamity;
import net.pelmetra.myriadcalamity.entity.DivineDragon;

class DivineArenaTest {
    private final HostRun host = new HostRun();

    /**
     * Gives the branch, lets one tick pass, then uses it; the returned log carries the teleport,
     * spawn and overlay lines.
     */
    private String enter() {
        host.run("/give Dev myriad_calamity:everblossom_branch", "tick 1");
        return host.run("use");
    }

    private static ServerLevel arena() { return Host.world().server.getLevel(DivineArena.LEVEL); }

    /**
     * Returns the first DivineDragon among the realm's entities, or null when there is none.
     */
    private static DivineDragon dragon() {
        for (var e : arena().entities()) if (e instanceof DivineDragon d) return d;
        return null;
    }

    /**
     * Scans only the inventory's main items list for the tears item.
     */
    private static boolean holdsTears() {
        for (var stack : Host.player().getInventory().items) if (stack.is(MyriadCalamity.DIVINE_DRAGON_TEARS.get())) return true;
        return false;
    }

    @Test
    void branchOpensTheRealmAndTheIntroLeadsToAttacksOnDev() {
        String out = enter();
        assertTrue(out.contains("myriad_calamity:divine_dragon (0.50, 150.00, 0.50)"), out);
        assertTrue(out.contains("player Dev (0.50, 129.00, 68.50) in myriad_calamity:divine_realm"), out);
        assertTrue(out.contains("overlay: The Divine Dragon awakens above the everblossom tree"), out);
        // Yaw 180 faces -z, from Dev at z 68.5 toward the dragon at the centre.
        assertEquals(180.0F, Host.player().getYRot());
        // Platform, lantern ring, lodestone exit and the cherry tree's trunk are built.
        assertTrue(arena().getBlockState(new BlockPos(0, 129, 80)).is(Blocks.LODESTONE));
        assertTrue(arena().getBlockState(new BlockPos(38, 128, 2)).is(Blocks.SEA_LANTERN));
        assertTrue(arena().getBlockState(new BlockPos(0, 140, 0)).getBlock().toString().contains("wood"));
        // The dragon stays concealed, its bar hidden, through 92 ticks of visual-only lightning, then shows and roars.
        String intro = host.run("tick 92");
        assertTrue(intro.contains("minecraft:lightning_bolt") && intro.contains("visual"), "lightning");
        assertFalse(intro.contains("bossbar Divine Dragon ("), "bar hidden");
        assertTrue(host.run("tick 1").contains("bossbar Divine Dragon (white): visible, progress 1.00"), "bar shown");
        assertTrue(host.run("tick 90").contains("divine_dragon.thunder_roar"), "roar");
        // After 400 more ticks at least one hurt line must name Dev; (?s) lets .* run across line
        // breaks.
        String fight = host.run("tick 400");
        assertTrue(fight.matches("(?s).*hurt #\\d+ player Dev.*"), fight);
    }

    @Test
    void damageThroughPartsRunsPhasesToDissolveAndTears() {
        enter();
        // The branch stays in slot 0 while slot 1 holds the stick. The 183-tick wait equals the
        // intro's 92 + 1 + 90 ticks, and pitch -25 aims upward at the dragon.
        host.run("slot 1", "/give Dev myriad_calamity:debug_projectile_stick", "/myriad_debug_stick set 8 300", "tick 183",
                "look 180 -25");
        // The projectile hits a body part, which passes the scaled damage on to the dragon.
        String hit = host.run("use", "tick 25", "use", "tick 25");
        // The dragon is left with 266.5 of 800, so 533.5 was lost, close to two hits of 266.8;
        // that drop puts it in phase 2 with Thunder Cataclysm as its action.
        assertTrue(hit.contains("-266.8 (minecraft:thrown) health 266.5/800.0"), hit);
        assertTrue(hit.contains("bossbar Divine Dragon - Heaven's Wrath (white): title"), hit);
        assertEquals(2, dragon().phase(), hit);
        assertEquals(DivineDragon.THUNDER_CATACLYSM, dragon().action());
        // Raising the stick's second setting to 1000 ends the fight; 140 more ticks cover the
        // dissolve before the tears are granted.
        String end = host.run("/myriad_debug_stick set 8 1000", "use", "tick 25");
        assertTrue(dragon().isDissolving(), end);
        String reward = host.run("tick 140");
        assertTrue(reward.contains("overlay: The Divine Dragon returns to the blossoms"), reward);
        assertTrue(reward.contains("overlay: You received the Divine Dragon Tears") && holdsTears(), reward);
        // The branch now brings Dev back to where the branch was used.
        String back = host.run("slot 0", "use");
        assertTrue(back.contains("player Dev (0.50, 64.00, 0.50) in minecraft:overworld"), back);
    }

    @Test
    void realmRefusesBreakingLeavingAndDevsDeathMidFight() {
        enter();
        host.run("tick 20");
        // Breaking the arena floor is cancelled even though Dev stands in the realm.
        assertTrue(host.run("hit 0 128 60").contains("break minecraft:smooth_quartz at [0, 128, 60]: cancelled"));
        // Block clicks are cancelled in the realm; with the branch in hand they go to useBranch, which is locked.
        String click = host.run("use 0 128 60 up");
        assertTrue(click.contains(": cancelled, ") && click.contains("The realm will not release you"), click);
        String tp = host.run("/tp minecraft:overworld 0 64 0");
        assertTrue(tp.contains("The realm will not release you") && tp.contains("Teleport refused"), tp);
        // A /kill inside the realm does not kill Dev: health is left at 1 and the trip home comes
        // on the next tick.
        String death = host.run("/kill");
        assertTrue(death.contains("The Divine Dragon spares you: the trial ends"), death);
        assertEquals(1.0F, Host.player().getHealth());
        assertTrue(host.run("tick 1").contains("You return from the divine realm"));
    }

    @Test
    void restartMidFightRestoresTheEncounterThenLoginEndsIt() throws Exception {
        enter();
        host.run("tick 20");
        UUID boss = dragon().getUUID();
        // Quitting writes divine_arena.dat, so the test can read the saved encounter straight from
        // the folder before reopening it.
        Console.run("quit");
        var saved = DivineArenaData.load(NbtIo.readCompressed(host.folder.resolve("data/myriad_calamity/divine_arena.dat"),
                NbtAccounter.defaultQuota()).getCompoundOrEmpty("data"));
        assertEquals(Host.player().getUUID(), saved.owner);
        assertEquals(boss, saved.boss);
        assertTrue(saved.fighting && saved.built);
        // The return point holds the overworld spot the branch was used from, with yaw and pitch
        // 0.
        assertEquals(new DivineArenaData.ReturnPoint("minecraft:overworld", 0.5, 64, 0.5, 0, 0), saved.returns.get(saved.owner));
        Host.open(host.folder);
        // Login clears an owner left from the earlier session; the restored return point then sends Dev back.
        String out = host.run("tick 1");
        // Once reopened, the dragon saved in the realm is discarded.
        assertTrue(out.contains("myriad_calamity:divine_dragon (0.50, 150.00, 0.50) (discarded)"), out);
        assertTrue(out.contains("player Dev (0.50, 64.00, 0.50) in minecraft:overworld"), out);
    }

    @Test
    void dragonSummonedOutsideTheArenaDropsTears() {
        host.run("/summon myriad_calamity:divine_dragon 0.5 64 3.5", "tick 5");
        int id = summoned().getId();
        // Outside the arena the dead dragon drops the tears as an item; 130 ticks cover its death
        // before the drop appears.
        String out = host.run("/kill " + id, "tick 130");
        assertTrue(out.contains("minecraft:item (0.50, 64.20, 3.50) 1 myriad_calamity:divine_dragon_tears"), out);
        // Standing on the drop for 5 ticks lets Dev pick it up.
        host.run("/tp 0.5 64 3.5", "tick 5");
        assertTrue(holdsTears());
    }

    @Test
    void aHurtDragonOutsideTheArenaKeepsItsHealthThroughARestart() {
        host.run("/summon myriad_calamity:divine_dragon 0.5 64 3.5", "tick 5", "/give Dev myriad_calamity:debug_projectile_stick",
                "look 0 0", "use", "tick 20");
        float hurt = summoned().getHealth();
        host.restart();
        host.run("tick 3");
        // Health must be below the full 800 and unchanged after the restart, showing that the
        // damage was saved rather than reset.
        assertTrue(hurt < 800 && summoned().getHealth() == hurt, summoned().getHealth() + " after " + hurt);
    }

    /**
     * Takes the first DivineDragon within 64 blocks of Dev in the overworld; getFirst throws if
     * there is none.
     */
    private static DivineDragon summoned() {
        return Host.world().server.overworld().getEntitiesOfClass(DivineDragon.class, Host.player().getBoundingBox().inflate(64)).getFirst();
    }

    @Test
    void missingBossInterruptsOnlyWhenNeitherFoundAfterGrace() {
        // Either flag true prevents the interrupt. With both false it fires only once the count
        // passes 200, so 200 itself is still within grace.
        assertFalse(DivineArenaData.isMissingBossInterrupted(true, false, 10_000));
        assertFalse(DivineArenaData.isMissingBossInterrupted(false, true, 10_000));
        assertFalse(DivineArenaData.isMissingBossInterrupted(false, false, 200));
        assertTrue(DivineArenaData.isMissingBossInterrupted(false, false, 201));
    }
}

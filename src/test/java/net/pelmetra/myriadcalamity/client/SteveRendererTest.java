/*
 * Checks how the Steve boss fight is drawn on the client, driven through HostRun. After the
 * lan_broadcast item is used, the first frame must list the player skin and four netherite armour
 * pieces with their vertex counts. The test then steps one tick at a time and reads each frame
 * dump with two regexes, collecting distinct extents for Steve and for his hook and watching for
 * the thrown pearl.
 */
package net.pelmetra.myriadcalamity.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import net.pelmetra.myriadcalamity.HostRun;

class SteveRendererTest {
    /**
     * The lazy first group stops at the first "; extent", so group 1 is the render-call list and
     * group 2 is the extent text that is compared between frames.
     */
    private static final Pattern STEVE = Pattern.compile("SteveBossRenderer: (.*?); extent (.*)");
    private static final Pattern HOOK = Pattern.compile("SteveFishingHookRenderer: (.*?); extent (.*)");

    @Test
    void steveDrawsWithArmourAndPosesAndHisHookWithItsLine() {
        HostRun host = new HostRun();
        host.run("/give Dev myriad_calamity:lan_broadcast", "use");
        String first = host.run("tick 1", "frame");
        assertTrue(first.contains("SteveBossRenderer: entity_cutout(minecraft:textures/entity/player/wide/steve.png) 144, "
                + "armor_cutout_no_cull(minecraft:netherite_helmet) 24, armor_cutout_no_cull(minecraft:netherite_chestplate) 72, "
                + "armor_cutout_no_cull(minecraft:netherite_leggings) 72, armor_cutout_no_cull(minecraft:netherite_boots) 48;"), first);
        // Over the fight Steve's arms and head move (his extent changes), his rod's hook flies with its line to the rod and
        // his pearl draws its item.
        Set<String> poses = new TreeSet<>(), hooks = new TreeSet<>();
        boolean pearl = false;
        // The loop ends once three Steve extents, two hook extents and the pearl have each been
        // seen, and after 1199 ticks at most; the asserts below then report whatever was
        // collected.
        for (int tick = 1; tick < 1200 && (poses.size() < 3 || hooks.size() < 2 || !pearl); tick++) {
            String frame = host.run("tick 1", "frame");
            assertFalse(frame.contains("error") || frame.contains("SteveBossRenderer: nothing"), frame);
            Matcher steve = STEVE.matcher(frame), hook = HOOK.matcher(frame);
            if (steve.find()) poses.add(steve.group(2));
            pearl |= frame.contains("steve_pearl") && frame.contains("ThrownItemRenderer: entity_cutout(minecraft:ender_pearl) 4;");
            while (hook.find()) {
                assertTrue(hook.group(1).equals("entity_cutout_cull(minecraft:textures/entity/fishing/fishing_hook.png) 4, lines 32"), frame);
                hooks.add(hook.group(2));
            }
        }
        assertTrue(poses.size() >= 3, poses::toString);
        assertTrue(hooks.size() >= 2, hooks::toString);
        assertTrue(pearl);
    }
}

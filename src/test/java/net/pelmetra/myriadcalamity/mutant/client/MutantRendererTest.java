/*
 * These tests drive a hosted game with console commands and read the text each frame prints,
 * checking the renderer, render type, texture and count reported for each mutant, its arrow and
 * its death pieces. The skeleton section covers the living model, its arrow and the 31 parts left
 * after death. The zombie section walks through three revivals and a final fade, so its tick waits
 * must cover each death animation.
 */
package net.pelmetra.myriadcalamity.mutant.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.pelmetra.myriadcalamity.HostRun;

class MutantRendererTest {
    private final HostRun host = new HostRun();

    @Test
    void mutantsTheirArrowsAndPartsDrawAndTheZombieFadesOut() {
        String skeleton = HostRun.spawnedId(host.run("/summon myriad_calamity:mutant_skeleton 0.5 64 12.5"), "myriad_calamity:mutant_skeleton");
        assertTrue(host.run("tick 5", "frame").contains("MutantSkeletonRenderer: entity_cutout(myriad_calamity:textures/entity/mutant_skeleton.png) 168"));
        // Its arrow and the clones trailing it are drawn translucent.
        String arrow = "";
        // The arrow appears only once the skeleton shoots, so a frame is taken every 2 ticks, at
        // most 20 times, until its renderer shows up.
        for (int i = 0; i < 20 && !arrow.contains("MutantArrowRenderer"); i++) arrow = host.run("tick 2", "frame");
        assertTrue(arrow.contains("MutantArrowRenderer: entity_translucent(myriad_calamity:textures/entity/mutant_arrow.png) 144"), arrow);
        // Killed, it falls apart into 31 pieces, each drawing its own bone.
        host.run("/kill " + skeleton);
        String parts = host.run("tick 5", "frame");
        // Splitting on the part entry yields one more piece than there are matches, hence the
        // minus 1.
        assertEquals(31, parts.split("BodyPartRenderer: entity_cutout\\(myriad_calamity:textures/entity/mutant_skeleton_parts.png\\) 24;").length - 1, parts);

        // In creative the zombie does not target Dev, so the frames show it without a fight.
        host.run("/gamemode creative");
        String zombie = HostRun.spawnedId(host.run("/summon myriad_calamity:mutant_zombie 0.5 64 8.5"), "myriad_calamity:mutant_zombie");
        String standing = host.run("tick 5", "frame");
        // Standing, the zombie's extent is 1.75 by 3; lying down, the second figure drops to 1.50.
        assertTrue(standing.contains("MutantZombieRenderer: entity_cutout(myriad_calamity:textures/entity/mutant_zombie.png) 144; extent 1.75 x 3."), standing);
        // Three lives: each death lies down (knocked down flat by tick 100), then revives.
        for (int life = 0; life < 3; life++) {
            host.run("/kill " + zombie);
            // Each kill gets 100 ticks to lie flat and then 40 more to revive before the next
            // kill.
            String down = host.run("tick 100", "frame");
            assertTrue(down.contains("mutant_zombie.png) 144; extent 1.75 x 1.50"), down);
            host.run("tick 40");
        }
        // The last death fades: drawn translucent while it vanishes, then gone.
        host.run("/kill " + zombie);
        assertTrue(host.run("tick 105", "frame").contains("MutantZombieRenderer: entity_translucent(myriad_calamity:textures/entity/mutant_zombie.png) 144"));
        // A further 100 ticks after the fade, the zombie's renderer no longer appears in the
        // frame.
        assertFalse(host.run("tick 100", "frame").contains("MutantZombieRenderer"));
    }
}

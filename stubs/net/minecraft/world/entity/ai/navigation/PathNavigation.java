// Stand-in for Minecraft's PathNavigation (plain stand-in host, see README): a mob's navigation, which the mod only stops
// (no path finding: nothing sets a target).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;

public class PathNavigation {
    public PathNavigation(Mob mob) {}

    public void stop() {}
}

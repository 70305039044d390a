// Stand-in for Minecraft's PathNavigation (plain stand-in host, see README): walks a mob straight toward a point (no path
// finding) until it is within a block of it or stopped.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private Vec3 target;
    private double speed;

    public PathNavigation(Mob mob) { this.mob = mob; }

    public void stop() { target = null; }

    public void tick() {
        if (target == null) return;
        Vec3 d = target.subtract(mob.position());
        if (d.horizontalDistanceSqr() < 1.0) {
            stop();
            return;
        }
        Vec3 step = new Vec3(d.x, 0, d.z).normalize().scale(speed * mob.getAttributeValue(Attributes.MOVEMENT_SPEED));
        mob.setDeltaMovement(step.x, mob.getDeltaMovement().y, step.z);
    }
}

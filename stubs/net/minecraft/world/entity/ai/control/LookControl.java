// Stand-in for Minecraft's LookControl (plain stand-in host, see README): turns a mob's head toward a point, limited per tick.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl {
    private final Mob mob;
    private Vec3 wanted;
    private float yMax, xMax;

    public LookControl(Mob mob) { this.mob = mob; }

    public void setLookAt(double x, double y, double z, float yMax, float xMax) {
        wanted = new Vec3(x, y, z);
        this.yMax = yMax;
        this.xMax = xMax;
    }

    public void tick() {
        // With nothing to look at, the head stays where it is in this stub, whereas Minecraft's
        // control turns it back toward the body.
        if (wanted == null) return;
        Vec3 d = wanted.subtract(mob.getEyePosition());
        float yaw = (float) (Math.atan2(d.z, d.x) * (180.0 / Math.PI)) - 90.0F;
        mob.setYHeadRot(Mth.approachDegrees(mob.yHeadRot, yaw, yMax));
        mob.setXRot(Mth.approachDegrees(mob.getXRot(), (float) (-Math.atan2(d.y, d.horizontalDistance()) * (180.0 / Math.PI)), xMax));
        wanted = null;
    }
}

// Stand-in for Minecraft's InterpolationHandler (plain stand-in host, see README): moves a client entity toward the
// position its server sent over a few steps.
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3;

public class InterpolationHandler {
    private final Entity entity;
    private final int steps;
    private Vec3 target;
    private float yRot, xRot;
    private int left;

    public InterpolationHandler(Entity entity) { this(entity, 3); }
    public InterpolationHandler(Entity entity, int steps) {
        this.entity = entity;
        this.steps = steps;
    }

    public void interpolateTo(Vec3 pos, float yRot, float xRot) {
        target = pos;
        this.yRot = yRot;
        this.xRot = xRot;
        left = steps;
    }

    public void cancel() { left = 0; }

    /** One step: a 1/left share of the way to the target. */
    public void interpolate() {
        if (left <= 0) return;
        Vec3 pos = entity.position();
        entity.setPos(pos.add(target.subtract(pos).scale(1.0D / left)));
        entity.setYRot(entity.getYRot() + (yRot - entity.getYRot()) / left);
        entity.setXRot(entity.getXRot() + (xRot - entity.getXRot()) / left);
        left--;
    }
}

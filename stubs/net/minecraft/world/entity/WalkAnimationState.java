// Stand-in for Minecraft's WalkAnimationState (plain stand-in host, see README): the limb swing of a walking entity, a
// speed that eases toward how far the entity moved this tick and a position that advances by it.
package net.minecraft.world.entity;

import net.minecraft.util.Mth;

public class WalkAnimationState {
    private float speedOld, speed, position;

    /** One tick: speed eases toward the target by the factor, and position advances by the new speed. */
    public void update(float targetSpeed, float factor) {
        speedOld = speed;
        speed += (targetSpeed - speed) * factor;
        position += speed;
    }

    public float speed(float partialTick) { return Mth.lerp(partialTick, speedOld, speed); }
    public float position(float partialTick) { return position - speed * (1.0F - partialTick); }
}

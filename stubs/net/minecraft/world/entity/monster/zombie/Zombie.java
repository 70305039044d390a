// Stand-in for Minecraft's Zombie (plain stand-in host, see README): 20 health, no armour; it picks no target itself, but
// walks at the target it is given and hits it for its attack damage once a second in reach.
package net.minecraft.world.entity.monster.zombie;

import net.minecraft.world.entity.monster.Monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    public Zombie(EntityType<? extends Zombie> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder createAttributes() {
        return createMonsterAttributes().add(Attributes.FOLLOW_RANGE, 35).add(Attributes.MOVEMENT_SPEED, 0.23).add(Attributes.SPAWN_REINFORCEMENTS_CHANCE)
                .add(Attributes.ATTACK_DAMAGE, 3);
    }

    private int attackCooldown;

    /** Walks to its target and hits it (its attack damage) when within reach, once a second. */
    @Override protected void customServerAiStep(net.minecraft.server.level.ServerLevel level) {
        var target = getTarget();
        if (attackCooldown > 0) attackCooldown--;
        if (target == null || !target.isAlive() || target.level() != level) return;
        lookAt(target);
        if (distanceToSqr(target) > 1.5 * 1.5) walkTo(target);
        else if (attackCooldown == 0) {
            attackCooldown = 20;
            target.hurtServer(level, damageSources().mobAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
        }
    }
}

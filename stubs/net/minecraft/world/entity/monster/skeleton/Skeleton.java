// Stand-in for Minecraft's Skeleton (plain stand-in host, see README): 20 health; walks to within 10 blocks of its
// target and, holding a bow, shoots an arrow at it every 40 ticks.
package net.minecraft.world.entity.monster.skeleton;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Skeleton extends Monster {
    private int attackTime = 20;

    public Skeleton(EntityType<? extends Skeleton> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder createAttributes() {
        return createMonsterAttributes().add(Attributes.MOVEMENT_SPEED, 0.25);
    }

    @Override protected void customServerAiStep(ServerLevel level) {
        LivingEntity target = getTarget();
        if (target == null || !target.isAlive() || target.level() != level) return;
        lookAt(target);
        double distance = Math.sqrt(distanceToSqr(target));
        if (distance > 10) walkTo(target);
        if (--attackTime > 0 || distance > 16 || !getMainHandItem().is(Items.BOW)) return;
        // This stub always waits 40 ticks between shots, while Minecraft's skeleton fires every 20
        // ticks on hard difficulty and every 40 otherwise.
        attackTime = 40;
        Arrow arrow = new Arrow(EntityType.ARROW, level);
        arrow.setOwner(this);
        Vec3 from = getEyePosition(), to = target.getEyePosition().subtract(from);
        arrow.snapTo(from.x, from.y, from.z, getYRot(), 0);
        arrow.shoot(to.x, to.y + Math.sqrt(to.x * to.x + to.z * to.z) * 0.2, to.z, 1.6F);
        level.addFreshEntity(arrow);
    }
}

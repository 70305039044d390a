// Stand-in for Minecraft's Explosion (plain stand-in host, see README): a blast at a point with a radius; it breaks the
// non-air blocks within the radius (after ExplosionEvent.Detonate may spare some) and hurts living entities within 2 x
// radius by ((i * i + i) / 2 * 7 * 2 radius + 1), i = 1 - distance / (2 radius).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;

public class Explosion {
    private final ServerLevel level;
    private final Entity source;
    private final Vec3 center;
    private final float radius;

    public Explosion(ServerLevel level, Entity source, Vec3 center, float radius) {
        this.level = level;
        this.source = source;
        this.center = center;
        this.radius = radius;
    }

    public void explode() {
        List<BlockPos> blocks = new ArrayList<>();
        BlockPos c = BlockPos.containing(center);
        int r = (int) Math.ceil(radius);
        for (BlockPos pos : BlockPos.betweenClosed(c.offset(-r, -r, -r), c.offset(r, r, r))) {
            if (!level.getBlockState(pos).isAir() && pos.getCenter().distanceTo(center) <= radius) blocks.add(pos);
        }
        List<Entity> entities = new ArrayList<>(level.getEntities(source, new AABB(center, center).inflate(radius * 2), e -> e instanceof LivingEntity));
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this, entities, blocks));
        Host.print("explosion at " + center + " breaks " + blocks.size() + " blocks");
        for (BlockPos pos : blocks) level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        for (Entity entity : entities) {
            double impact = 1 - entity.position().distanceTo(center) / (radius * 2);
            if (impact >= 0) entity.hurtServer(level, level.damageSources().explosion(source, source), (float) ((impact * impact + impact) / 2 * 7 * radius * 2 + 1));
        }
    }
}

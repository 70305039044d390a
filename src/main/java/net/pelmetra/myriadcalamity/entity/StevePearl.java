/*
 * Ender pearl thrown by a SteveBoss that teleports the boss near its impact point. Like the hook,
 * the server removes it after 65 ticks, or when the owner is no longer a living SteveBoss in the
 * same level. On impact it shows portal particles and searches around the impact for a spot where
 * the boss can stand that is visible from the impact side. If one is found, it moves the boss
 * there with effects at both ends. The pearl removes itself whether or not a spot was found.
 */
package net.pelmetra.myriadcalamity.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.pelmetra.myriadcalamity.MyriadCalamity;

public final class StevePearl extends ThrowableItemProjectile {
    private static final int MAX_FLIGHT_TICKS = 65;
    /**
     * Height order tried on each ring: same level, then 1 up, 1 down, 2 up, 2 down.
     */
    private static final int[] LANDING_HEIGHT_OFFSETS = {0, 1, -1, 2, -2};

    public StevePearl(EntityType<? extends StevePearl> type, Level level) {
        super(type, level);
    }

    static boolean launch(SteveBoss owner, Vec3 velocity) {
        StevePearl pearl = new StevePearl(MyriadCalamity.STEVE_PEARL.get(), owner.level());
        pearl.setOwner(owner);
        pearl.setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
        pearl.setDeltaMovement(velocity);
        // If the level refuses the entity, this returns false and plays no throw sound.
        if (!owner.level().addFreshEntity(pearl)) {
            return false;
        }
        owner.playSound(SoundEvents.ENDER_PEARL_THROW, 0.7F, 1.0F);
        return true;
    }

    @Override
    protected Item getDefaultItem() {
        return Items.ENDER_PEARL;
    }

    @Override
    public void tick() {
        // Checked before super.tick so an expired or orphaned pearl is removed without moving or
        // hitting anything that tick.
        if (!level().isClientSide() && (tickCount >= MAX_FLIGHT_TICKS
                || !(getOwner() instanceof SteveBoss steve)
                || !steve.isAlive()
                || steve.level() != level())) {
            discard();
            return;
        }
        super.tick();
    }

    @Override
    protected void onHit(HitResult result) {
        if (!(level() instanceof ServerLevel server)) {
            return;
        }
        Vec3 impact = result.getLocation();
        portalParticles(server, impact, 16);
        if (getOwner() instanceof SteveBoss steve && steve.isAlive() && steve.level() == server) {
            // Steps back 0.05 along the flight direction so the point sits on the air side of the
            // struck surface. It starts the line-of-sight test and, for entity hits, sets the
            // search centre.
            Vec3 openSide = impact.subtract(getDeltaMovement().normalize().scale(0.05));
            // A block hit searches from the block next to the struck face, not from the solid
            // block itself.
            BlockPos near = result instanceof BlockHitResult hit
                    ? hit.getBlockPos().relative(hit.getDirection())
                    : BlockPos.containing(openSide);
            Vec3 landing = findLanding(server, steve, openSide, near);
            if (landing != null) {
                // Captured before teleporting so the departure effect plays where the boss was.
                Vec3 departure = steve.position();
                // Dismounting, stopping navigation, clearing velocity and resetting fall distance
                // keep the boss from being dragged along, walking an old path, or carrying fall
                // damage from before the jump.
                steve.stopRiding();
                steve.getNavigation().stop();
                steve.teleportTo(landing.x, landing.y, landing.z);
                steve.setDeltaMovement(Vec3.ZERO);
                steve.resetFallDistance();
                teleportEffect(server, departure);
                teleportEffect(server, landing);
            }
        }
        discard();
    }

    private static Vec3 findLanding(ServerLevel server, SteveBoss steve, Vec3 openSide, BlockPos near) {
        // Walks square rings of Chebyshev radius 0, 1 and 2 (1, 8 and 16 cells), trying every
        // height offset on a ring before moving outward. That makes at most 125 candidates, and
        // the first that passes is returned, or null if none does.
        for (int radius = 0; radius <= 2; radius++) {
            for (int dy : LANDING_HEIGHT_OFFSETS) {
                for (int dx = -radius; dx <= radius; dx++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        // Skips inner cells so each ring visits only its border.
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) {
                            continue;
                        }
                        BlockPos feet = near.offset(dx, dy, dz);
                        // The blocks above and below the feet must lie within build height, and
                        // the candidate must be loaded and inside the world border.
                        if (server.isOutsideBuildHeight(feet.above())
                                || server.isOutsideBuildHeight(feet.below())
                                || !server.hasChunkAt(feet)
                                || !server.getWorldBorder().isWithinBounds(feet)) {
                            continue;
                        }
                        BlockPos floor = feet.below();
                        // Needs a sturdy top face to stand on, no fluid at the feet, no lava in
                        // the floor, and no cobweb or powder snow at the feet.
                        if (!server.getBlockState(floor).isFaceSturdy(server, floor, Direction.UP)
                                || !server.getFluidState(feet).isEmpty()
                                || server.getFluidState(floor).is(FluidTags.LAVA)
                                || server.getBlockState(feet).is(Blocks.COBWEB)
                                || server.getBlockState(feet).is(Blocks.POWDER_SNOW)) {
                            continue;
                        }
                        Vec3 position = Vec3.atBottomCenterOf(feet);
                        // The boss's current box, moved to the candidate, must collide with
                        // nothing.
                        AABB bounds = steve.getBoundingBox().move(position.subtract(steve.position()));
                        if (!server.noCollision(steve, bounds)) {
                            continue;
                        }
                        // Require a clear line from the impact side to the landing spot.
                        BlockHitResult obstruction = server.clip(new ClipContext(
                                openSide,
                                position.add(0.0, 0.4, 0.0),
                                ClipContext.Block.COLLIDER,
                                ClipContext.Fluid.NONE,
                                steve));
                        // The ray ends 0.4 above the candidate's floor centre and passes through
                        // fluids, so only a solid collider in between rejects the spot.
                        if (obstruction.getType() == HitResult.Type.MISS) {
                            return position;
                        }
                    }
                }
            }
        }
        return null;
    }

    private static void portalParticles(ServerLevel server, Vec3 position, int count) {
        // Spreads count portal particles by 0.35, 0.3 and 0.35 around the point with speed 0.6.
        server.sendParticles(ParticleTypes.PORTAL, position.x, position.y, position.z,
                count, 0.35, 0.3, 0.35, 0.6);
    }

    private static void teleportEffect(ServerLevel server, Vec3 position) {
        // Particles start 0.8 above the feet position. Passing null as the player lets every
        // nearby player hear the sound.
        portalParticles(server, position.add(0.0, 0.8, 0.0), 24);
        server.playSound(null, position.x, position.y, position.z,
                SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 0.9F, 1.1F);
    }

    @Override
    public boolean canUsePortal(boolean allowPassengers) {
        return false;
    }
}

/*
 * Static helpers shared by mutant attacks. They pass the friendly-fire and encounter-owner checks
 * through to Zomboss and keep waves inside the arena room. They also build damage sources, measure
 * head-angle differences, disable a blocking player's shield, stun a ravager and push motion
 * updates to players.
 */
package net.pelmetra.myriadcalamity.mutant;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.pelmetra.myriadcalamity.entity.Zomboss;
import net.pelmetra.myriadcalamity.world.ZombossArena;

public final class MutantCombat {
    private MutantCombat() {
    }

    public static boolean canHarm(Entity source, Entity target) {
        // Allowed unless Zomboss.friendlySummonDamage reports the source and target as a friendly
        // pair.
        return !Zomboss.friendlySummonDamage(source, target);
    }

    public static void linkToEncounter(Entity owner, Entity effect) {
        Zomboss.copyEncounterOwner(owner, effect);
    }

    public static boolean waveInsideRoom(Level level, BlockPos pos) {
        // Outside the realm every position passes. Inside it, the bottom centre of the block above
        // pos must lie in ROOM; for example, (10, 64, 10) tests (10.5, 65, 10.5).
        return !ZombossArena.inRealm(level) || ZombossArena.ROOM.contains(Vec3.atBottomCenterOf(pos.above()));
    }

    public static DamageSource damage(Level level, ResourceKey<DamageType> type, Entity source) {
        return level.damageSources().source(type, source);
    }

    public static float getHeadAngle(LivingEntity entity, double x, double z) {
        // Returns the absolute difference, from 0 to 180, between the head yaw and the angle of
        // (x, z) plus 90. For example, x=1 and z=0 give 90, so a head yaw of 90 returns 0.
        return Mth.degreesDifferenceAbs(
                (float) Math.toDegrees(Math.atan2(z, x)) + 90.0F,
                entity.yHeadRot);
    }

    public static void disableShield(LivingEntity entity, int ticks) {
        // Only a player who is currently blocking is affected; other entities and non-blocking
        // players are left alone.
        if (entity instanceof Player player && entity.isBlocking()) {
            player.getCooldowns().addCooldown(entity.getUseItem(), ticks);
            entity.stopUsingItem();
            // Entity event 30: shield break effect
            entity.level().broadcastEntityEvent(entity, (byte) 30);
        }
    }

    public static void stunRavager(LivingEntity entity) {
        // A ravager that is already stunned is skipped. The event is handled locally and then
        // broadcast, so both the server entity and watching clients run it.
        if (entity instanceof Ravager ravager && ravager.getStunnedTick() == 0) {
            // Entity event 39: ravager stun
            ravager.handleEntityEvent((byte) 39);
            ravager.playSound(SoundEvents.RAVAGER_STUNNED, 1.0F, 1.0F);
            ravager.level().broadcastEntityEvent(ravager, (byte) 39);
        }
    }

    public static void sendPlayerVelocityPacket(Entity entity) {
        if (entity instanceof ServerPlayer player) {
            // A player's movement is simulated on their client, so a velocity set on the server
            // only reaches them through this packet.
            player.connection.send(new ClientboundSetEntityMotionPacket(entity));
        }
    }
}

// Stand-in for Minecraft's DamageSources (plain stand-in host, see README): builds the damage sources the code asks for.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Builds a new source on each call, where Minecraft caches type-only ones such as generic().
 */
public class DamageSources {
    public DamageSource source(ResourceKey<DamageType> type, Entity direct, Entity causing) {
        // Only keys outside the minecraft namespace are looked up; Minecraft looks up every key.
        if (!type.identifier().getNamespace().equals("minecraft"))
            net.minecraft.core.RegistryAccess.SERVER.lookupOrThrow(net.minecraft.core.registries.Registries.DAMAGE_TYPE).getOrThrow(type);
        return new DamageSource(type, direct, causing);
    }
    public DamageSource generic() { return source(DamageTypes.GENERIC, null, null); }
    public DamageSource thrown(Entity projectile, Entity owner) { return source(DamageTypes.THROWN, projectile, owner); }
    public DamageSource playerAttack(Player player) { return source(DamageTypes.PLAYER_ATTACK, player, player); }
    public DamageSource mobAttack(LivingEntity mob) { return source(DamageTypes.MOB_ATTACK, mob, mob); }
    public DamageSource source(ResourceKey<DamageType> type, Entity entity) { return source(type, entity, entity); }
    public DamageSource explosion(Entity direct, Entity causing) { return source(DamageTypes.EXPLOSION, direct, causing); }
    public DamageSource magic() { return source(DamageTypes.MAGIC, null, null); }
    public DamageSource indirectMagic(Entity direct, Entity causing) { return source(DamageTypes.INDIRECT_MAGIC, direct, causing); }
    public DamageSource lightningBolt() { return source(DamageTypes.LIGHTNING_BOLT, null, null); }
    public DamageSource mobProjectile(Entity projectile, LivingEntity owner) { return source(DamageTypes.MOB_PROJECTILE, projectile, owner); }
    public DamageSource genericKill() { return source(DamageTypes.GENERIC_KILL, null, null); }
}

/*
 * Gathers the mod's mutant damage types, loot tables and sound events in one place. Damage types
 * and loot tables are plain ResourceKeys, looked up by name in data when used. Sounds go through a
 * DeferredRegister, so each holder resolves only after register(bus) has attached that register to
 * the mod event bus and registration has run.
 */
package net.pelmetra.myriadcalamity.mutant;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.pelmetra.myriadcalamity.MyriadCalamity;

public final class MutantRegistry {
    /**
     * The register's namespace is the literal myriad_calamity. Each entry's path is also given to
     * MyriadCalamity.id to build the sound's own id.
     */
    private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister
            .create(Registries.SOUND_EVENT, "myriad_calamity");

    /**
     * Only the keys are declared here. MutantCombat.damage turns a key into a DamageSource through
     * the level's damageSources, and HulkHammerItem uses the player seismic wave key.
     */
    public static final ResourceKey<DamageType> PLAYER_SEISMIC_WAVE_DAMAGE_TYPE = ResourceKey.create(
            Registries.DAMAGE_TYPE,
            MyriadCalamity.id("player_seismic_wave"));
    public static final ResourceKey<DamageType> MUTANT_ZOMBIE_SEISMIC_WAVE_DAMAGE_TYPE = ResourceKey.create(
            Registries.DAMAGE_TYPE,
            MyriadCalamity.id("mutant_zombie_seismic_wave"));
    public static final ResourceKey<DamageType> MUTANT_SKELETON_SHATTER_DAMAGE_TYPE = ResourceKey.create(
            Registries.DAMAGE_TYPE,
            MyriadCalamity.id("mutant_skeleton_shatter"));
    public static final ResourceKey<DamageType> PIERCING_MOB_ATTACK_DAMAGE_TYPE = ResourceKey.create(
            Registries.DAMAGE_TYPE,
            MyriadCalamity.id("piercing_mob_attack"));

    /**
     * Loot table keys for mutant skeleton parts, all under the entities/mutant_skeleton path.
     */
    public static final ResourceKey<LootTable> MUTANT_SKELETON_LIMB_LOOT_TABLE = ResourceKey.create(
            Registries.LOOT_TABLE,
            MyriadCalamity.id("entities/mutant_skeleton/limb"));
    public static final ResourceKey<LootTable> MUTANT_SKELETON_PELVIS_LOOT_TABLE = ResourceKey.create(
            Registries.LOOT_TABLE,
            MyriadCalamity.id("entities/mutant_skeleton/pelvis"));
    public static final ResourceKey<LootTable> MUTANT_SKELETON_RIB_LOOT_TABLE = ResourceKey.create(
            Registries.LOOT_TABLE,
            MyriadCalamity.id("entities/mutant_skeleton/rib"));
    public static final ResourceKey<LootTable> MUTANT_SKELETON_SHOULDER_PAD_LOOT_TABLE = ResourceKey.create(
            Registries.LOOT_TABLE,
            MyriadCalamity.id("entities/mutant_skeleton/shoulder_pad"));
    public static final ResourceKey<LootTable> MUTANT_SKELETON_SKULL_LOOT_TABLE = ResourceKey.create(
            Registries.LOOT_TABLE,
            MyriadCalamity.id("entities/mutant_skeleton/skull"));

    /**
     * Each holder is created during static initialization through sound(), but it only holds a
     * value after the sound registry has been filled.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> ENTITY_MUTANT_SKELETON_AMBIENT_SOUND_EVENT = sound(
            "entity.mutant_skeleton.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> ENTITY_MUTANT_SKELETON_DEATH_SOUND_EVENT = sound(
            "entity.mutant_skeleton.death");
    public static final DeferredHolder<SoundEvent, SoundEvent> ENTITY_MUTANT_SKELETON_HURT_SOUND_EVENT = sound(
            "entity.mutant_skeleton.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> ENTITY_MUTANT_SKELETON_STEP_SOUND_EVENT = sound(
            "entity.mutant_skeleton.step");
    public static final DeferredHolder<SoundEvent, SoundEvent> ENTITY_MUTANT_ZOMBIE_AMBIENT_SOUND_EVENT = sound(
            "entity.mutant_zombie.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> ENTITY_MUTANT_ZOMBIE_ATTACK_SOUND_EVENT = sound(
            "entity.mutant_zombie.attack");
    public static final DeferredHolder<SoundEvent, SoundEvent> ENTITY_MUTANT_ZOMBIE_DEATH_SOUND_EVENT = sound(
            "entity.mutant_zombie.death");
    public static final DeferredHolder<SoundEvent, SoundEvent> ENTITY_MUTANT_ZOMBIE_GRUNT_SOUND_EVENT = sound(
            "entity.mutant_zombie.grunt");
    public static final DeferredHolder<SoundEvent, SoundEvent> ENTITY_MUTANT_ZOMBIE_HURT_SOUND_EVENT = sound(
            "entity.mutant_zombie.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> ENTITY_MUTANT_ZOMBIE_ROAR_SOUND_EVENT = sound(
            "entity.mutant_zombie.roar");

    /**
     * This class only holds constants and helpers, so it is never instantiated.
     */
    private MutantRegistry() {
    }

    private static DeferredHolder<SoundEvent, SoundEvent> sound(String path) {
        // A variable-range event, with the event's id built from the same path it is registered
        // under.
        return SOUNDS.register(
                path,
                () -> SoundEvent.createVariableRangeEvent(MyriadCalamity.id(path)));
    }

    public static void register(IEventBus bus) {
        // Call once with the mod event bus during startup; if it is never called, none of the
        // sound holders above resolve.
        SOUNDS.register(bus);
    }
}

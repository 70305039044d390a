package net.pelmetra.myriadcalamity;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.pelmetra.myriadcalamity.entity.DebugProjectile;
import net.pelmetra.myriadcalamity.item.DebugProjectileStickItem;
import net.pelmetra.myriadcalamity.network.DebugStickAdjustPayload;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.syncher.EntityDataSerializer;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.pelmetra.myriadcalamity.config.MyriadConfig;
import net.pelmetra.myriadcalamity.entity.DivineDragon;
import net.pelmetra.myriadcalamity.entity.DivineThunderHazard;
import net.pelmetra.myriadcalamity.entity.SakuraFeatherBlade;
import net.pelmetra.myriadcalamity.entity.SakuraRingWave;
import net.pelmetra.myriadcalamity.entity.SakuraTornadoEntity;
import net.pelmetra.myriadcalamity.entity.SakuraWindBlade;
import net.pelmetra.myriadcalamity.item.DivineDragonTearsItem;
import net.pelmetra.myriadcalamity.item.EverblossomBranchItem;

/** The mod's entry point: its registries and the mod-bus wiring of what they hold. */
@Mod(MyriadCalamity.MOD_ID)
public final class MyriadCalamity {
    public static final String MOD_ID = "myriad_calamity";

    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, MOD_ID);
    private static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, MOD_ID);

    public static final DeferredHolder<Item, DebugProjectileStickItem> DEBUG_PROJECTILE_STICK = ITEMS.register(
            "debug_projectile_stick", () -> new DebugProjectileStickItem(new Item.Properties()));

    public static final DeferredHolder<EntityType<?>, EntityType<DebugProjectile>> DEBUG_PROJECTILE = entity(
            "debug_projectile", EntityType.Builder.<DebugProjectile>of(DebugProjectile::new, MobCategory.MISC).sized(0.25F, 0.25F));

    public MyriadCalamity(IEventBus modBus, ModContainer container) {
        ITEMS.register(modBus);
        ENTITY_TYPES.register(modBus);
        SOUND_EVENTS.register(modBus);
        DATA_SERIALIZERS.register(modBus);
        modBus.addListener(EntityAttributeCreationEvent.class, MyriadCalamity::registerAttributes);
        container.registerConfig(ModConfig.Type.COMMON, MyriadConfig.SPEC);
        modBus.addListener(RegisterPayloadHandlersEvent.class, MyriadCalamity::registerPayloads);
    }

    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    private static <T extends Entity> DeferredHolder<EntityType<?>, EntityType<T>> entity(String name, EntityType.Builder<T> builder) {
        return ENTITY_TYPES.register(name, () -> builder.build(ResourceKey.create(Registries.ENTITY_TYPE, id(name))));
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        event.registrar("1")
                .playToServer(DebugStickAdjustPayload.TYPE, DebugStickAdjustPayload.STREAM_CODEC,
                        (payload, context) -> DebugProjectileStickItem.cycleSpeed((ServerPlayer) context.player()));
    }

    private static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(Registries.SOUND_EVENT, MOD_ID);
    private static final DeferredRegister<EntityDataSerializer<?>> DATA_SERIALIZERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.ENTITY_DATA_SERIALIZERS, MOD_ID);

    /** Synchs the Divine Dragon's grab plan; registered before DivineDragon's synched data is defined. */
    public static final DeferredHolder<EntityDataSerializer<?>, EntityDataSerializer<CompoundTag>> PLAN_SERIALIZER =
            DATA_SERIALIZERS.register("plan", () -> EntityDataSerializer.forValueType(ByteBufCodecs.COMPOUND_TAG));

    public static final DeferredHolder<Item, EverblossomBranchItem> EVERBLOSSOM_BRANCH = ITEMS.register(
            "everblossom_branch", () -> new EverblossomBranchItem(new Item.Properties().stacksTo(1)));
    public static final DeferredHolder<Item, DivineDragonTearsItem> DIVINE_DRAGON_TEARS = ITEMS.register(
            "divine_dragon_tears", () -> new DivineDragonTearsItem(new Item.Properties()));

    public static final DeferredHolder<EntityType<?>, EntityType<DivineDragon>> DIVINE_DRAGON = entity(
            "divine_dragon", EntityType.Builder.<DivineDragon>of(DivineDragon::new, MobCategory.MONSTER).sized(8.0F, 8.0F));
    public static final DeferredHolder<EntityType<?>, EntityType<DivineDragon.DragonPart>> DIVINE_DRAGON_PART = entity(
            "divine_dragon_part", EntityType.Builder.<DivineDragon.DragonPart>of(DivineDragon.DragonPart::new, MobCategory.MISC).sized(11.0F, 9.5F));
    public static final DeferredHolder<EntityType<?>, EntityType<DivineThunderHazard>> DIVINE_THUNDER_HAZARD = entity(
            "divine_thunder_hazard", EntityType.Builder.<DivineThunderHazard>of(DivineThunderHazard::new, MobCategory.MISC).sized(1.0F, 1.0F));
    public static final DeferredHolder<EntityType<?>, EntityType<SakuraWindBlade>> SAKURA_WIND_BLADE = entity(
            "sakura_wind_blade", EntityType.Builder.<SakuraWindBlade>of(SakuraWindBlade::new, MobCategory.MISC).sized(1.0F, 0.5F));
    public static final DeferredHolder<EntityType<?>, EntityType<SakuraRingWave>> SAKURA_RING_WAVE = entity(
            "sakura_ring_wave", EntityType.Builder.<SakuraRingWave>of(SakuraRingWave::new, MobCategory.MISC).sized(1.0F, 1.0F));
    public static final DeferredHolder<EntityType<?>, EntityType<SakuraFeatherBlade>> SAKURA_FEATHER_BLADE = entity(
            "sakura_feather_blade", EntityType.Builder.<SakuraFeatherBlade>of(SakuraFeatherBlade::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final DeferredHolder<EntityType<?>, EntityType<SakuraTornadoEntity>> SAKURA_TORNADO = entity(
            "sakura_tornado", EntityType.Builder.<SakuraTornadoEntity>of(SakuraTornadoEntity::new, MobCategory.MISC).sized(3.0F, 8.0F));

    public static final DeferredHolder<SoundEvent, SoundEvent> DIVINE_DRAGON_AMBIENT = sound("divine_dragon.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> DIVINE_DRAGON_ATTACK_ROAR = sound("divine_dragon.attack_roar");
    public static final DeferredHolder<SoundEvent, SoundEvent> DIVINE_DRAGON_CATACLYSM = sound("divine_dragon.cataclysm");
    public static final DeferredHolder<SoundEvent, SoundEvent> DIVINE_DRAGON_COIL = sound("divine_dragon.coil");
    public static final DeferredHolder<SoundEvent, SoundEvent> DIVINE_DRAGON_DEATH_CRY = sound("divine_dragon.death_cry");
    public static final DeferredHolder<SoundEvent, SoundEvent> DIVINE_DRAGON_GALE_ROAR = sound("divine_dragon.gale_roar");
    public static final DeferredHolder<SoundEvent, SoundEvent> DIVINE_DRAGON_HURT = sound("divine_dragon.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> DIVINE_DRAGON_LIGHTNING_STRIKE = sound("divine_dragon.lightning_strike");
    public static final DeferredHolder<SoundEvent, SoundEvent> DIVINE_DRAGON_SWORD_SWING = sound("divine_dragon.sword_swing");
    public static final DeferredHolder<SoundEvent, SoundEvent> DIVINE_DRAGON_THUNDER_CHARGE = sound("divine_dragon.thunder_charge");
    public static final DeferredHolder<SoundEvent, SoundEvent> DIVINE_DRAGON_THUNDER_ROAR = sound("divine_dragon.thunder_roar");
    public static final DeferredHolder<SoundEvent, SoundEvent> DIVINE_DRAGON_WIND_SLASH = sound("divine_dragon.wind_slash");

    private static DeferredHolder<SoundEvent, SoundEvent> sound(String name) {
        return SOUND_EVENTS.register(name, () -> SoundEvent.createVariableRangeEvent(id(name)));
    }

    private static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(DIVINE_DRAGON.get(), DivineDragon.attributes().build());
        event.put(DIVINE_DRAGON_PART.get(), DivineDragon.DragonPart.attributes().build());
    }
}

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
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.pelmetra.myriadcalamity.config.MyriadConfig;
import net.pelmetra.myriadcalamity.entity.DebugProjectile;
import net.pelmetra.myriadcalamity.entity.SteveBoss;
import net.pelmetra.myriadcalamity.entity.SteveFishingHook;
import net.pelmetra.myriadcalamity.entity.StevePearl;
import net.pelmetra.myriadcalamity.item.DebugProjectileStickItem;
import net.pelmetra.myriadcalamity.item.LanBroadcastItem;
import net.pelmetra.myriadcalamity.network.DebugStickAdjustPayload;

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

    public static final DeferredHolder<Item, LanBroadcastItem> LAN_BROADCAST = ITEMS.register(
            "lan_broadcast", () -> new LanBroadcastItem(new Item.Properties()));

    // Steve stands and fights like a player (0.6 x 1.8); his hook and pearl are as small as a bobber and a pearl.
    public static final DeferredHolder<EntityType<?>, EntityType<SteveBoss>> STEVE = entity(
            "steve", EntityType.Builder.<SteveBoss>of(SteveBoss::new, MobCategory.MONSTER).sized(0.6F, 1.8F));
    public static final DeferredHolder<EntityType<?>, EntityType<SteveFishingHook>> STEVE_HOOK = entity(
            "steve_hook", EntityType.Builder.<SteveFishingHook>of(SteveFishingHook::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final DeferredHolder<EntityType<?>, EntityType<StevePearl>> STEVE_PEARL = entity(
            "steve_pearl", EntityType.Builder.<StevePearl>of(StevePearl::new, MobCategory.MISC).sized(0.25F, 0.25F));

    public MyriadCalamity(IEventBus modBus, ModContainer container) {
        ITEMS.register(modBus);
        ENTITY_TYPES.register(modBus);
        modBus.addListener(RegisterPayloadHandlersEvent.class, MyriadCalamity::registerPayloads);
        modBus.addListener(EntityAttributeCreationEvent.class, MyriadCalamity::registerAttributes);
        container.registerConfig(ModConfig.Type.SERVER, MyriadConfig.SPEC);
    }

    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    private static <T extends Entity> DeferredHolder<EntityType<?>, EntityType<T>> entity(String name, EntityType.Builder<T> builder) {
        return ENTITY_TYPES.register(name, () -> builder.build(ResourceKey.create(Registries.ENTITY_TYPE, id(name))));
    }

    private static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(STEVE.get(), SteveBoss.attributes().build());
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        event.registrar("1")
                .playToServer(DebugStickAdjustPayload.TYPE, DebugStickAdjustPayload.STREAM_CODEC,
                        (payload, context) -> DebugProjectileStickItem.cycleSpeed((ServerPlayer) context.player()));
    }
}

package net.pelmetra.myriadcalamity;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.pelmetra.myriadcalamity.client.DebugProjectileRenderer;
import net.pelmetra.myriadcalamity.client.DivineFlyingSwordRenderer;
import net.pelmetra.myriadcalamity.client.TriPointedBladeRenderer;
import net.pelmetra.myriadcalamity.client.YangJianRenderer;
import net.pelmetra.myriadcalamity.config.MyriadConfig;
import net.pelmetra.myriadcalamity.entity.DebugProjectile;
import net.pelmetra.myriadcalamity.entity.DivineFlyingSword;
import net.pelmetra.myriadcalamity.entity.TriPointedBlade;
import net.pelmetra.myriadcalamity.entity.YangJian;
import net.pelmetra.myriadcalamity.item.DebugProjectileStickItem;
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

    public static final DeferredHolder<EntityType<?>, EntityType<YangJian>> YANG_JIAN = entity(
            "yang_jian", EntityType.Builder.<YangJian>of(YangJian::new, MobCategory.MONSTER).sized(0.8F, 2.6F));
    public static final DeferredHolder<EntityType<?>, EntityType<DivineFlyingSword>> DIVINE_FLYING_SWORD = entity(
            "divine_flying_sword", EntityType.Builder.<DivineFlyingSword>of(DivineFlyingSword::new, MobCategory.MISC).sized(0.4F, 0.4F));
    public static final DeferredHolder<EntityType<?>, EntityType<TriPointedBlade>> TRI_POINTED_BLADE = entity(
            "tri_pointed_blade", EntityType.Builder.<TriPointedBlade>of(TriPointedBlade::new, MobCategory.MISC).sized(0.6F, 0.6F));

    public MyriadCalamity(IEventBus modBus, ModContainer container) {
        ITEMS.register(modBus);
        ENTITY_TYPES.register(modBus);
        container.registerConfig(ModConfig.Type.CLIENT, MyriadConfig.CLIENT_SPEC);
        modBus.addListener(RegisterPayloadHandlersEvent.class, MyriadCalamity::registerPayloads);
        modBus.addListener(EntityAttributeCreationEvent.class, MyriadCalamity::registerAttributes);
        // Client only: a dedicated server never loads the renderers.
        if (FMLEnvironment.getDist() == Dist.CLIENT) {
            modBus.addListener(EntityRenderersEvent.RegisterRenderers.class, MyriadCalamity::registerRenderers);
        }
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

    private static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(YANG_JIAN.get(), YangJian.createAttributes().build());
    }

    /** Every entity type's renderer; the host draws types left out with its plain renderer. */
    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(DEBUG_PROJECTILE.get(), DebugProjectileRenderer::new);
        event.registerEntityRenderer(YANG_JIAN.get(), YangJianRenderer::new);
        event.registerEntityRenderer(DIVINE_FLYING_SWORD.get(), DivineFlyingSwordRenderer::new);
        event.registerEntityRenderer(TRI_POINTED_BLADE.get(), TriPointedBladeRenderer::new);
    }
}

/*
 * Registers the mod's items, one block, its entity types, its sound events and one entity data
 * serializer through deferred registers, then wires those registers and its event listeners onto
 * the mod bus when the loader constructs the mod. The static holders exist as soon as the class
 * loads, but the objects behind them are built only when the registers fire. Calling get() on a
 * holder is therefore valid only after registration, which is why attribute, payload and renderer
 * setup happen later in event listeners. Entity types go through entity(), sounds through sound(),
 * and both derive their registry keys from id().
 */
package net.pelmetra.myriadcalamity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.pelmetra.myriadcalamity.client.CogworkBladeRenderer;
import net.pelmetra.myriadcalamity.client.CogworkDancerRenderer;
import net.pelmetra.myriadcalamity.client.DebugProjectileRenderer;
import net.pelmetra.myriadcalamity.client.PixelFxClient;
import net.pelmetra.myriadcalamity.client.ZombossRenderer;
import net.pelmetra.myriadcalamity.entity.CogworkBlade;
import net.pelmetra.myriadcalamity.entity.CogworkDancer;
import net.pelmetra.myriadcalamity.block.ZombossTombstoneBlock;
import net.pelmetra.myriadcalamity.config.MyriadConfig;
import net.pelmetra.myriadcalamity.entity.DebugProjectile;
import net.pelmetra.myriadcalamity.entity.MutantSkeleton;
import net.pelmetra.myriadcalamity.entity.MutantZombie;
import net.pelmetra.myriadcalamity.entity.SteveBoss;
import net.pelmetra.myriadcalamity.entity.SteveFishingHook;
import net.pelmetra.myriadcalamity.entity.StevePearl;
import net.pelmetra.myriadcalamity.entity.Zomboss;
import net.pelmetra.myriadcalamity.entity.ZombossProjectile;
import net.pelmetra.myriadcalamity.entity.ZombossTombstone;
import net.pelmetra.myriadcalamity.entity.ZombossTombstoneRules;
import net.pelmetra.myriadcalamity.client.DivineFlyingSwordRenderer;
import net.pelmetra.myriadcalamity.client.TriPointedBladeRenderer;
import net.pelmetra.myriadcalamity.client.YangJianRenderer;
import net.pelmetra.myriadcalamity.client.DivineDragonRenderer;
import net.pelmetra.myriadcalamity.client.DivineThunderHazardRenderer;
import net.pelmetra.myriadcalamity.client.SakuraFeatherBladeRenderer;
import net.pelmetra.myriadcalamity.client.SakuraRingWaveRenderer;
import net.pelmetra.myriadcalamity.client.SakuraTornadoRenderer;
import net.pelmetra.myriadcalamity.client.SakuraWindBladeRenderer;
import net.pelmetra.myriadcalamity.client.SteveBossRenderer;
import net.pelmetra.myriadcalamity.client.SteveFishingHookRenderer;
import net.pelmetra.myriadcalamity.entity.DivineFlyingSword;
import net.pelmetra.myriadcalamity.entity.TriPointedBlade;
import net.pelmetra.myriadcalamity.entity.YangJian;
import net.pelmetra.myriadcalamity.item.DebugProjectileStickItem;
import net.pelmetra.myriadcalamity.item.LanBroadcastItem;
import net.pelmetra.myriadcalamity.mutant.HulkHammerItem;
import net.pelmetra.myriadcalamity.mutant.MutantRegistry;
import net.pelmetra.myriadcalamity.mutant.client.renderer.entity.BodyPartRenderer;
import net.pelmetra.myriadcalamity.mutant.client.renderer.entity.MutantArrowRenderer;
import net.pelmetra.myriadcalamity.mutant.client.renderer.entity.MutantSkeletonRenderer;
import net.pelmetra.myriadcalamity.mutant.client.renderer.entity.MutantZombieRenderer;
import net.pelmetra.myriadcalamity.mutant.world.entity.MutantSkeletonBodyPart;
import net.pelmetra.myriadcalamity.mutant.world.entity.projectile.MutantArrow;
import net.pelmetra.myriadcalamity.network.DebugStickAdjustPayload;
import net.pelmetra.myriadcalamity.network.PixelFxPayload;
import net.pelmetra.myriadcalamity.world.DivineArena;
import net.pelmetra.myriadcalamity.world.PixelFx;
import net.pelmetra.myriadcalamity.world.ZombossArena;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.syncher.EntityDataSerializer;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.pelmetra.myriadcalamity.entity.DivineDragon;
import net.pelmetra.myriadcalamity.entity.DivineThunderHazard;
import net.pelmetra.myriadcalamity.entity.SakuraFeatherBlade;
import net.pelmetra.myriadcalamity.entity.SakuraRingWave;
import net.pelmetra.myriadcalamity.entity.SakuraTornadoEntity;
import net.pelmetra.myriadcalamity.entity.SakuraWindBlade;
import net.pelmetra.myriadcalamity.item.DivineDragonTearsItem;
import net.pelmetra.myriadcalamity.item.RealmItem;

/** The mod's entry point: its registries and the mod-bus wiring of what they hold. */
@Mod(MyriadCalamity.MOD_ID)
public final class MyriadCalamity {
    /**
     * The namespace of every entry registered here and of every id() lookup, including the
     * resource paths the client models read through it; changing it renames all of them.
     */
    public static final String MOD_ID = "myriad_calamity";

    /**
     * Each deferred register is bound to one registry and this namespace; register() only records
     * a supplier, and nothing is created until the constructor attaches the register to the mod
     * bus.
     */
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, MOD_ID);
    private static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, MOD_ID);
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, MOD_ID);
    private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, MOD_ID);
    /**
     * NeoForge's registry of entity data serializers, which is separate from the vanilla
     * registries above; it holds only PLAN_SERIALIZER here.
     */
    private static final DeferredRegister<EntityDataSerializer<?>> DATA_SERIALIZERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.ENTITY_DATA_SERIALIZERS, MOD_ID);

    /**
     * The debug stick's speed is cycled server-side by DebugStickAdjustPayload, whose handler is
     * wired in registerPayloads.
     */
    public static final DeferredHolder<Item, DebugProjectileStickItem> DEBUG_PROJECTILE_STICK = ITEMS.register(
            "debug_projectile_stick", () -> new DebugProjectileStickItem(new Item.Properties()));

    /**
     * sized() takes width then height in blocks, so this projectile is a 0.25 cube.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DebugProjectile>> DEBUG_PROJECTILE = entity(
            "debug_projectile", EntityType.Builder.<DebugProjectile>of(DebugProjectile::new, MobCategory.MISC).sized(0.25F, 0.25F));

    /**
     * Its renderer builds the dancer's diamond body from getBbHeight and getBbWidth, so changing
     * these sizes also reshapes how it is drawn.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CogworkDancer>> COGWORK_DANCER = entity(
            "cogwork_dancer", EntityType.Builder.<CogworkDancer>of(CogworkDancer::new, MobCategory.MONSTER).sized(0.8F, 2.4F));

    /**
     * The blade is wide and flat, 0.6 by 0.25, and it is listed in MISC rather than MONSTER.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CogworkBlade>> COGWORK_BLADE = entity(
            "cogwork_blade", EntityType.Builder.<CogworkBlade>of(CogworkBlade::new, MobCategory.MISC).sized(0.6F, 0.25F));

    /**
     * RealmItem takes its use behaviour as a method reference, so the challenge letter's effect
     * lives in ZombossArena.useLetter; a single letter per stack.
     */
    public static final DeferredHolder<Item, RealmItem> CHALLENGE_LETTER = ITEMS.register(
            "challenge_letter", () -> new RealmItem(new Item.Properties().stacksTo(1), ZombossArena::useLetter));
    /**
     * The attribute, tool and weapon values are built by HulkHammerItem's static factories when
     * the supplier runs at registration, not at class load; one hammer per stack, with 1024 uses.
     */
    public static final DeferredHolder<Item, HulkHammerItem> HULK_HAMMER = ITEMS.register(
            "hulk_hammer", () -> new HulkHammerItem(new Item.Properties().stacksTo(1).durability(1024)
                    .attributes(HulkHammerItem.attributes()).component(DataComponents.TOOL, HulkHammerItem.tool())
                    .component(DataComponents.WEAPON, HulkHammerItem.weapon())));

    /**
     * strength(1.5F) sets both the hardness and the explosion resistance of the tombstone base to
     * 1.5.
     */
    public static final DeferredHolder<Block, ZombossTombstoneBlock> ZOMBOSS_TOMBSTONE_BASE = BLOCKS.register(
            "zomboss_tombstone_base", () -> new ZombossTombstoneBlock(BlockBehaviour.Properties.of().strength(1.5F)));

    /**
     * The boss itself has only a 1 by 1 box and is drawn by NoopRenderer, while the 3.6 by 14 part
     * type is drawn by PartRenderer, so the tall part entity is what players see and hit.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Zomboss>> ZOMBOSS = entity(
            "zomboss", EntityType.Builder.<Zomboss>of(Zomboss::new, MobCategory.MONSTER).sized(1.0F, 1.0F));
    public static final DeferredHolder<EntityType<?>, EntityType<Zomboss.Part>> ZOMBOSS_PART = entity(
            "zomboss_part", EntityType.Builder.<Zomboss.Part>of(Zomboss.Part::new, MobCategory.MISC).sized(3.6F, 14.0F));
    /**
     * The tombstone's hitbox comes from ZombossTombstoneRules constants, so the rules and the
     * registered size stay in one place.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ZombossTombstone>> ZOMBOSS_TOMBSTONE = entity(
            "zomboss_tombstone", EntityType.Builder.<ZombossTombstone>of(ZombossTombstone::new, MobCategory.MISC)
                    .sized(ZombossTombstoneRules.MARKER_WIDTH, ZombossTombstoneRules.MARKER_HEIGHT));
    /**
     * One class, ZombossProjectile, backs two entity types; the type alone tells an RV from an
     * elemental ball and gives each its own size, while both share ProjectileRenderer.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ZombossProjectile>> ZOMBOSS_RV = entity(
            "zomboss_rv", EntityType.Builder.<ZombossProjectile>of(ZombossProjectile::new, MobCategory.MISC)
                    .sized(ZombossProjectile.RV_WIDTH, ZombossProjectile.RV_HEIGHT));
    public static final DeferredHolder<EntityType<?>, EntityType<ZombossProjectile>> ZOMBOSS_ELEMENTAL_BALL = entity(
            "zomboss_elemental_ball", EntityType.Builder.<ZombossProjectile>of(ZombossProjectile::new, MobCategory.MISC)
                    .sized(ZombossProjectile.BALL_DIAMETER, ZombossProjectile.BALL_DIAMETER));
    /**
     * Mutant zombie hitbox: 1.8 wide and 3.2 tall.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MutantZombie>> MUTANT_ZOMBIE = entity(
            "mutant_zombie", EntityType.Builder.<MutantZombie>of(MutantZombie::new, MobCategory.MONSTER).sized(1.8F, 3.2F));
    /**
     * Mutant skeleton hitbox: 1.2 wide and 3.6 tall.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MutantSkeleton>> MUTANT_SKELETON = entity(
            "mutant_skeleton", EntityType.Builder.<MutantSkeleton>of(MutantSkeleton::new, MobCategory.MONSTER).sized(1.2F, 3.6F));
    /**
     * The skeleton's body parts are small 0.7 cubes in MISC, drawn by BodyPartRenderer.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MutantSkeletonBodyPart>> MUTANT_SKELETON_PART = entity(
            "mutant_skeleton_body_part", EntityType.Builder.<MutantSkeletonBodyPart>of(MutantSkeletonBodyPart::new, MobCategory.MISC)
                    .sized(0.7F, 0.7F));
    /**
     * Mutant arrow hitbox is a 0.5 cube.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MutantArrow>> MUTANT_ARROW = entity(
            "mutant_arrow", EntityType.Builder.<MutantArrow>of(MutantArrow::new, MobCategory.MISC).sized(0.5F, 0.5F));

    /**
     * The string becomes the path of the sound id, so "entity.zomboss.step" registers as
     * myriad_calamity:entity.zomboss.step, and the sound definitions must use that exact key.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> ZOMBOSS_STEP = sound("entity.zomboss.step");
    public static final DeferredHolder<SoundEvent, SoundEvent> ZOMBOSS_STOMP = sound("entity.zomboss.stomp");
    public static final DeferredHolder<SoundEvent, SoundEvent> ZOMBOSS_SUMMON = sound("entity.zomboss.summon");
    public static final DeferredHolder<SoundEvent, SoundEvent> ZOMBOSS_LAUGH = sound("entity.zomboss.laugh");
    public static final DeferredHolder<SoundEvent, SoundEvent> ZOMBOSS_HURT = sound("entity.zomboss.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> ZOMBOSS_DEFEAT = sound("entity.zomboss.defeat");
    public static final DeferredHolder<SoundEvent, SoundEvent> ZOMBOSS_RV_THROW = sound("entity.zomboss.rv_throw");
    public static final DeferredHolder<SoundEvent, SoundEvent> ZOMBOSS_RV_CRASH = sound("entity.zomboss.rv_crash");
    public static final DeferredHolder<SoundEvent, SoundEvent> ZOMBOSS_HEAD_EMERGE = sound("entity.zomboss.head_emerge");
    public static final DeferredHolder<SoundEvent, SoundEvent> ZOMBOSS_HEAD_RETRACT = sound("entity.zomboss.head_retract");
    public static final DeferredHolder<SoundEvent, SoundEvent> ZOMBOSS_FIREBALL = sound("entity.zomboss.fireball");
    public static final DeferredHolder<SoundEvent, SoundEvent> ZOMBOSS_ICEBALL = sound("entity.zomboss.iceball");
    public static final DeferredHolder<SoundEvent, SoundEvent> ZOMBOSS_BALL_BOUNCE = sound("entity.zomboss.ball_bounce");
    public static final DeferredHolder<SoundEvent, SoundEvent> ZOMBOSS_BALL_COUNTER = sound("entity.zomboss.ball_counter");
    public static final DeferredHolder<SoundEvent, SoundEvent> ZOMBOSS_TOMBSTONE_RISE = sound("entity.zomboss.tombstone_rise");
    /**
     * Yang Jian stands 0.8 by 2.6; YangJianModel places the held blade in blocks from these feet.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<YangJian>> YANG_JIAN = entity(
            "yang_jian", EntityType.Builder.<YangJian>of(YangJian::new, MobCategory.MONSTER).sized(0.8F, 2.6F));
    /**
     * Flying swords are 0.4 cubes in MISC.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DivineFlyingSword>> DIVINE_FLYING_SWORD = entity(
            "divine_flying_sword", EntityType.Builder.<DivineFlyingSword>of(DivineFlyingSword::new, MobCategory.MISC).sized(0.4F, 0.4F));
    /**
     * The tri-pointed blade entity is a 0.6 cube, drawn by TriPointedBladeRenderer.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<TriPointedBlade>> TRI_POINTED_BLADE = entity(
            "tri_pointed_blade", EntityType.Builder.<TriPointedBlade>of(TriPointedBlade::new, MobCategory.MISC).sized(0.6F, 0.6F));

    /** Synchs the Divine Dragon's grab plan; registered before DivineDragon's synched data is defined. */
    public static final DeferredHolder<EntityDataSerializer<?>, EntityDataSerializer<CompoundTag>> PLAN_SERIALIZER =
            DATA_SERIALIZERS.register("plan", () -> EntityDataSerializer.forValueType(ByteBufCodecs.COMPOUND_TAG));

    /**
     * This shares RealmItem with the challenge letter, but DivineArena.useBranch handles its use;
     * one branch per stack.
     */
    public static final DeferredHolder<Item, RealmItem> EVERBLOSSOM_BRANCH = ITEMS.register(
            "everblossom_branch", () -> new RealmItem(new Item.Properties().stacksTo(1), DivineArena::useBranch));
    public static final DeferredHolder<Item, DivineDragonTearsItem> DIVINE_DRAGON_TEARS = ITEMS.register(
            "divine_dragon_tears", () -> new DivineDragonTearsItem(new Item.Properties()));

    /**
     * Unlike the Zomboss, the dragon's own type carries the renderer and its 11 by 9.5 part type
     * uses NoopRenderer, so the part only adds a hitbox.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DivineDragon>> DIVINE_DRAGON = entity(
            "divine_dragon", EntityType.Builder.<DivineDragon>of(DivineDragon::new, MobCategory.MONSTER).sized(8.0F, 8.0F));
    public static final DeferredHolder<EntityType<?>, EntityType<DivineDragon.DragonPart>> DIVINE_DRAGON_PART = entity(
            "divine_dragon_part", EntityType.Builder.<DivineDragon.DragonPart>of(DivineDragon.DragonPart::new, MobCategory.MISC).sized(11.0F, 9.5F));
    /**
     * The thunder hazard is a 1 block cube drawn by DivineThunderHazardRenderer.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DivineThunderHazard>> DIVINE_THUNDER_HAZARD = entity(
            "divine_thunder_hazard", EntityType.Builder.<DivineThunderHazard>of(DivineThunderHazard::new, MobCategory.MISC).sized(1.0F, 1.0F));
    /**
     * Wind blades are twice as wide as tall, 1.0 by 0.5.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SakuraWindBlade>> SAKURA_WIND_BLADE = entity(
            "sakura_wind_blade", EntityType.Builder.<SakuraWindBlade>of(SakuraWindBlade::new, MobCategory.MISC).sized(1.0F, 0.5F));
    /**
     * The ring wave registers at a 1 block cube; its renderer is SakuraRingWaveRenderer.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SakuraRingWave>> SAKURA_RING_WAVE = entity(
            "sakura_ring_wave", EntityType.Builder.<SakuraRingWave>of(SakuraRingWave::new, MobCategory.MISC).sized(1.0F, 1.0F));
    /**
     * Feather blades are 0.5 cubes.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SakuraFeatherBlade>> SAKURA_FEATHER_BLADE = entity(
            "sakura_feather_blade", EntityType.Builder.<SakuraFeatherBlade>of(SakuraFeatherBlade::new, MobCategory.MISC).sized(0.5F, 0.5F));
    /**
     * The tornado is a tall column, 3 wide and 8 high.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SakuraTornadoEntity>> SAKURA_TORNADO = entity(
            "sakura_tornado", EntityType.Builder.<SakuraTornadoEntity>of(SakuraTornadoEntity::new, MobCategory.MISC).sized(3.0F, 8.0F));

    /**
     * These ids have no "entity." prefix, unlike the Zomboss ones, so this one is
     * myriad_calamity:divine_dragon.ambient and the sound definitions must match it exactly.
     */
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
    /**
     * The field is private, but the ITEMS.register call in its initializer is enough to register
     * the item when the class loads.
     */
    private static final DeferredHolder<Item, LanBroadcastItem> LAN_BROADCAST = ITEMS.register(
            "lan_broadcast", () -> new LanBroadcastItem(new Item.Properties()));

    // Steve stands and fights like a player (0.6 x 1.8); his hook and pearl are as small as a bobber and a pearl.
    public static final DeferredHolder<EntityType<?>, EntityType<SteveBoss>> STEVE = entity(
            "steve", EntityType.Builder.<SteveBoss>of(SteveBoss::new, MobCategory.MONSTER).sized(0.6F, 1.8F));
    /**
     * The hook is a 0.25 cube and draws with SteveFishingHookRenderer.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SteveFishingHook>> STEVE_HOOK = entity(
            "steve_hook", EntityType.Builder.<SteveFishingHook>of(SteveFishingHook::new, MobCategory.MISC).sized(0.25F, 0.25F));
    /**
     * The pearl is drawn by the vanilla ThrownItemRenderer, which needs an entity that supplies
     * its item, so StevePearl must keep doing so.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<StevePearl>> STEVE_PEARL = entity(
            "steve_pearl", EntityType.Builder.<StevePearl>of(StevePearl::new, MobCategory.MISC).sized(0.25F, 0.25F));

    /**
     * The loader calls this once, passing the mod bus and container; the registers must be
     * attached here, during construction, so that they take part in the registry events that fire
     * afterwards.
     */
    public MyriadCalamity(IEventBus modBus, ModContainer container) {
        ITEMS.register(modBus);
        ENTITY_TYPES.register(modBus);
        BLOCKS.register(modBus);
        SOUNDS.register(modBus);
        DATA_SERIALIZERS.register(modBus);
        // The mutant content keeps its own registers, and MutantRegistry attaches them to the same
        // bus.
        MutantRegistry.register(modBus);
        // The COMMON spec and the CLIENT spec are registered as two separate config files.
        container.registerConfig(ModConfig.Type.COMMON, MyriadConfig.SPEC);
        container.registerConfig(ModConfig.Type.CLIENT, MyriadConfig.CLIENT_SPEC);
        // Payloads are registered from the mod-bus event, so the handlers in registerPayloads
        // exist before any connection sends one.
        modBus.addListener(RegisterPayloadHandlersEvent.class, MyriadCalamity::registerPayloads);
        // Attributes attach in their own event, which runs after the entity types exist, so get()
        // on the holders is valid there.
        modBus.addListener(EntityAttributeCreationEvent.class, MyriadCalamity::registerAttributes);
        // Client only: a dedicated server never loads the renderers.
        if (FMLEnvironment.getDist() == Dist.CLIENT) {
            // Renderer registration reads entity type holders, which are filled by then because
            // the renderer event follows registration.
            modBus.addListener(EntityRenderersEvent.RegisterRenderers.class, MyriadCalamity::registerRenderers);
            // At client setup, PixelFx receives the client's local spawn function, which it uses
            // for effects shown on this side.
            modBus.addListener(FMLClientSetupEvent.class, event -> PixelFx.registerClient(PixelFxClient::spawnLocal));
            // This listener goes on the game bus, not the mod bus, and advances the client pixel
            // effects after every client tick.
            NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> PixelFxClient.tick(Minecraft.getInstance()));
        }
    }

    /**
     * Builds an id in this mod's namespace; for example, id("zomboss") gives
     * myriad_calamity:zomboss.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    /**
     * The builder is captured and built only when the supplier runs; build needs a resource key,
     * made here from the same name, so "steve" gives both the registry name and the key
     * myriad_calamity:steve.
     */
    private static <T extends Entity> DeferredHolder<EntityType<?>, EntityType<T>> entity(String name, EntityType.Builder<T> builder) {
        return ENTITY_TYPES.register(name, () -> builder.build(ResourceKey.create(Registries.ENTITY_TYPE, id(name))));
    }

    /**
     * Variable-range events let their audible range scale with the volume they are played at; the
     * id path is the name as given.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> sound(String name) {
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(id(name)));
    }

    /**
     * Each type listed gets the default attribute set built by its own class's static builder; a
     * living type added above also needs a line here, or it has no attribute map.
     */
    private static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(ZOMBOSS.get(), Zomboss.attributes().build());
        event.put(ZOMBOSS_PART.get(), Zomboss.Part.attributes().build());
        event.put(ZOMBOSS_TOMBSTONE.get(), ZombossTombstone.attributes().build());
        event.put(MUTANT_ZOMBIE.get(), MutantZombie.attributes().build());
        event.put(MUTANT_SKELETON.get(), MutantSkeleton.attributes().build());
        event.put(COGWORK_DANCER.get(), CogworkDancer.createAttributes().build());
        event.put(YANG_JIAN.get(), YangJian.createAttributes().build());
        event.put(DIVINE_DRAGON.get(), DivineDragon.attributes().build());
        event.put(DIVINE_DRAGON_PART.get(), DivineDragon.DragonPart.attributes().build());
        event.put(STEVE.get(), SteveBoss.attributes().build());
    }

    /**
     * Both directions share the registrar version "1"; the server-bound handler ignores the
     * payload's contents and casts the sender to ServerPlayer, which holds for packets that reach
     * the server.
     */
    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        event.registrar("1")
                .playToServer(DebugStickAdjustPayload.TYPE, DebugStickAdjustPayload.STREAM_CODEC,
                        (payload, context) -> DebugProjectileStickItem.cycleSpeed((ServerPlayer) context.player()))
                .playToClient(PixelFxPayload.TYPE, PixelFxPayload.STREAM_CODEC, (payload, context) -> PixelFx.handleClient(payload));
    }

    /** The renderers of the mod's entity types (client only). */
    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each type maps to a renderer factory; get() is valid here because the entity types are
        // registered before this event.
        event.registerEntityRenderer(DEBUG_PROJECTILE.get(), DebugProjectileRenderer::new);
        event.registerEntityRenderer(COGWORK_DANCER.get(), CogworkDancerRenderer::new);
        event.registerEntityRenderer(COGWORK_BLADE.get(), CogworkBladeRenderer::new);
        event.registerEntityRenderer(YANG_JIAN.get(), YangJianRenderer::new);
        event.registerEntityRenderer(DIVINE_FLYING_SWORD.get(), DivineFlyingSwordRenderer::new);
        event.registerEntityRenderer(TRI_POINTED_BLADE.get(), TriPointedBladeRenderer::new);
        // The boss entity draws nothing itself; its visible body is the part type's renderer
        // below.
        event.registerEntityRenderer(ZOMBOSS.get(), NoopRenderer::new);
        event.registerEntityRenderer(ZOMBOSS_PART.get(), ZombossRenderer.PartRenderer::new);
        event.registerEntityRenderer(ZOMBOSS_TOMBSTONE.get(), ZombossRenderer.TombstoneRenderer::new);
        // The RV and the elemental ball share one projectile renderer, which tells them apart from
        // the entity.
        event.registerEntityRenderer(ZOMBOSS_RV.get(), ZombossRenderer.ProjectileRenderer::new);
        event.registerEntityRenderer(ZOMBOSS_ELEMENTAL_BALL.get(), ZombossRenderer.ProjectileRenderer::new);
        event.registerEntityRenderer(MUTANT_ZOMBIE.get(), MutantZombieRenderer::new);
        event.registerEntityRenderer(MUTANT_SKELETON.get(), MutantSkeletonRenderer::new);
        event.registerEntityRenderer(MUTANT_SKELETON_PART.get(), BodyPartRenderer::new);
        event.registerEntityRenderer(MUTANT_ARROW.get(), MutantArrowRenderer::new);
        // The dragon's part is only a hitbox and draws nothing; the dragon itself is drawn by
        // DivineDragonRenderer.
        event.registerEntityRenderer(DIVINE_DRAGON_PART.get(), NoopRenderer::new);
        event.registerEntityRenderer(DIVINE_DRAGON.get(), DivineDragonRenderer::new);
        event.registerEntityRenderer(DIVINE_THUNDER_HAZARD.get(), DivineThunderHazardRenderer::new);
        event.registerEntityRenderer(SAKURA_WIND_BLADE.get(), SakuraWindBladeRenderer::new);
        event.registerEntityRenderer(SAKURA_RING_WAVE.get(), SakuraRingWaveRenderer::new);
        event.registerEntityRenderer(SAKURA_FEATHER_BLADE.get(), SakuraFeatherBladeRenderer::new);
        event.registerEntityRenderer(SAKURA_TORNADO.get(), SakuraTornadoRenderer::new);
        // Vanilla's thrown-item renderer draws the pearl as its item sprite.
        event.registerEntityRenderer(STEVE_PEARL.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(STEVE.get(), SteveBossRenderer::new);
        event.registerEntityRenderer(STEVE_HOOK.get(), SteveFishingHookRenderer::new);
    }
}

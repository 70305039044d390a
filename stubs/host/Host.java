// The stand-in host (see README): loads the mod as FML would (finds the @Mod class and @EventBusSubscriber classes on the
// class path, fires the registry and setup events), then runs one world folder: a flat stone overworld with the player
// Dev, ticked server then client, saved as NBT on quit. Everything it reports goes through print().
package host;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.minecraft.world.entity.Mob;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class Host {
    private static final StringBuilder LOG = new StringBuilder();
    private static Consumer<String> echo = System.out::println;
    private static IEventBus modBus;
    private static World world;

    private Host() {}

    /** The world seed: every random source and entity UUID of a world draws its seed from it in turn. */
    private static final long WORLD_SEED = 0;
    private static java.util.Random seeds = new java.util.Random(WORLD_SEED);

    public static long nextSeed() { return seeds.nextLong(); }

    public static void print(String line) {
        LOG.append(line).append('\n');
        echo.accept(line);
    }

    /** Everything printed since the last call. */
    public static String drainLog() {
        String out = LOG.toString();
        LOG.setLength(0);
        return out;
    }

    public static void setEcho(Consumer<String> sink) { echo = sink; }
    public static World world() { return world; }
    public static ServerPlayer player() { return world.player; }
    public static IEventBus modBus() { return modBus; }

    /** Loads the mod once per run: registries, attributes, payloads. */
    public static synchronized void boot() {
        if (modBus != null) return;
        modBus = BusBuilder.builder().build();
        Language.load("minecraft", "myriad_calamity");
        DefaultAttributes.put(EntityType.ZOMBIE, Zombie.createAttributes().build());
        DefaultAttributes.put(EntityType.PLAYER, Player.createAttributes().build());
        DefaultAttributes.put(EntityType.SKELETON, net.minecraft.world.entity.monster.skeleton.Skeleton.createAttributes().build());
        DefaultAttributes.put(EntityType.RAVAGER, net.minecraft.world.entity.monster.Monster.createMonsterAttributes().add(
                net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH, 100).build());
        forEachData("damage_type", (id, json) -> net.minecraft.core.RegistryAccess.SERVER.registerDamageType(id,
                new net.minecraft.world.damagesource.DamageType(json.get("message_id").getAsString(), json.get("exhaustion").getAsFloat())));
        DefaultAttributes.put(EntityType.SKELETON_HORSE, Mob.createMobAttributes().build());
        Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace("air"), Blocks.AIR);
        java.util.Objects.requireNonNull(net.minecraft.world.item.Items.AIR, "vanilla items");
        for (Class<?> type : modClasses()) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            // Every class carrying the annotation is subscribed, whatever sides its value() lists
            // and whatever its modid says. FML instead skips a subscriber whose sides leave out
            // the one running.
            if (subscriber != null) subscribe(type);
        }
        for (Class<?> type : modClasses()) if (type.isAnnotationPresent(Mod.class)) construct(type);
        for (Registry<?> registry : BuiltInRegistries.ALL) modBus.post(new RegisterEvent(registry));
        modBus.post(new RegisterEvent(NeoForgeRegistries.ENTITY_DATA_SERIALIZERS));
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        Frame.registerRenderers();
        modBus.post(new net.neoforged.fml.event.lifecycle.FMLClientSetupEvent());
        print("loaded myriad_calamity");
    }

    /** Opens (or creates) the world in the folder and puts Dev in it. */
    public static World open(Path folder) {
        boot();
        seeds = new java.util.Random(WORLD_SEED);
        Configs.load(folder);
        world = new World(folder);
        world.login();
        return world;
    }

    private static List<Class<?>> classes;

    private static List<Class<?>> modClasses() {
        if (classes != null) return classes;
        classes = new ArrayList<>();
        try {
            Path root = Path.of(Host.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            Path mod = root.resolve("net/pelmetra");
            try (Stream<Path> files = Files.walk(mod)) {
                // Only the class files under net/pelmetra, in the folder that holds the host's own
                // classes, are scanned. FML instead finds @Mod and subscriber classes through the
                // annotation scan of each mod file.
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                    String name = root.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
                    classes.add(Class.forName(name, false, Host.class.getClassLoader()));
                }
            }
        } catch (IOException | URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException("Could not scan the mod's classes", e);
        }
        return classes;
    }

    /** Registers each static @SubscribeEvent method on the mod bus for mod-bus events, else on the game bus. */
    @SuppressWarnings("unchecked")
    private static void subscribe(Class<?> type) {
        for (Method method : type.getDeclaredMethods()) {
            SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
            if (annotation == null || !Modifier.isStatic(method.getModifiers())) continue;
            Class<Event> event = (Class<Event>) method.getParameterTypes()[0];
            IEventBus bus = IModBusEvent.class.isAssignableFrom(event) ? modBus : NeoForge.EVENT_BUS;
            method.setAccessible(true);
            bus.addListener(annotation.priority(), annotation.receiveCanceled(), event, e -> {
                try {
                    method.invoke(null, e);
                } catch (ReflectiveOperationException ex) {
                    // A listener's exception reaches whoever posted the event wrapped in an
                    // IllegalStateException. The NeoForge bus calls its listeners directly, so
                    // their exceptions pass through as thrown.
                    throw new IllegalStateException("Listener " + method + " failed", ex.getCause() != null ? ex.getCause() : ex);
                }
            });
        }
    }

    private static void construct(Class<?> type) {
        try {
            Constructor<?> constructor = type.getConstructors()[0];
            Object[] args = new Object[constructor.getParameterCount()];
            for (int i = 0; i < args.length; i++) {
                Class<?> param = constructor.getParameterTypes()[i];
                // The first public constructor is used, and any parameter that is not an IEventBus
                // or a ModContainer gets null. FML also supplies the Dist and the FMLModContainer,
                // and rejects a constructor that asks for any other type.
                args[i] = param == IEventBus.class ? modBus : param == ModContainer.class
                        ? new ModContainer(type.getAnnotation(Mod.class).value()) : null;
            }
            constructor.newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not construct " + type, e);
        }
    }

    /** The flat overworld: stone up to y 63, air above. */
    static BlockState flat(BlockPos pos) {
        return pos.getY() <= 63 && pos.getY() >= -64 ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    /** Runs one game tick: the server's levels, then the client. */
    public static void tick() {
        world.server.tickServer();
        // A removed Dev is respawned on the same tick, with no death screen or respawn request
        // from the client as in the game.
        if (world.player.isRemoved()) world.player.respawn();
        Minecraft.getInstance().tick(world.player);
    }

    /** Moves an entity to a place, across levels if needed. */
    public static boolean teleport(Entity entity, ServerLevel target, double x, double y, double z, float yaw, float pitch) {
        if (entity.level() != target && NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent(entity, target.dimension())).isCanceled()) {
            print("teleport " + entity + " to " + target.dimension().identifier() + " refused");
            return false;
        }
        if (entity.level() != target) {
            ((ServerLevel) entity.level()).removeEntity(entity);
            entity.setLevel(target);
            target.addLoadedEntity(entity);
        }
        entity.snapTo(x, y, z, yaw, pitch);
        entity.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        print("teleport " + entity + " in " + target.dimension().identifier());
        return true;
    }

    /** Each data/<namespace>/<kind>/<path>.json of the mod's resources, as the game reads its data packs. */
    static void forEachData(String kind, java.util.function.BiConsumer<Identifier, com.google.gson.JsonObject> action) {
        try {
            // Only the data folder beside the host's classes is read. The game merges every
            // enabled data pack, its own built-in one included.
            Path data = Path.of(Host.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolve("data");
            if (!Files.isDirectory(data)) return;
            try (Stream<Path> namespaces = Files.list(data)) {
                for (Path namespace : namespaces.sorted().toList()) {
                    Path folder = namespace.resolve(kind);
                    if (!Files.isDirectory(folder)) continue;
                    try (Stream<Path> files = Files.walk(folder)) {
                        for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                            String path = folder.relativize(file).toString().replace('\\', '/').replaceAll("\\.json$", "");
                            action.accept(Identifier.fromNamespaceAndPath(namespace.getFileName().toString(), path),
                                    com.google.gson.JsonParser.parseString(Files.readString(file)).getAsJsonObject());
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not read the mod's data", e);
        }
    }

    /** A flat generator from a dimension's layers (bottom up from y -64); no layers is all air. */
}

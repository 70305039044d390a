package net.pelmetra.myriadcalamity.world;

import java.util.Arrays;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.pelmetra.myriadcalamity.MyriadCalamity;
import net.pelmetra.myriadcalamity.network.PixelFxPayload;

/**
 * Server-side facade for pixel-effect animations (the {@code px_*} PNG
 * sequences): spawns VFX animations with no gameplay attached.
 *
 * <p>Each call builds a {@link PixelFxPayload} and sends it to every player in the
 * level's dimension; the client hands it to the registered {@link LocalSpawner}.
 * Placement supports billboard, ground ring, expanding ring and wall rift modes.
 */
public final class PixelFx {

    /** Uncolored: keep the texture color as authored. */
    public static final int NATIVE = 0xFFFFFF;

    /** Pixel-animation catalog: wire id, texture, and frame count. */
    public enum Kind {
        /**
         * Ids go on the wire and index BY_ID, so they must be unique and run 0..n-1. A gap leaves
         * a null slot that byId reports as unknown, and an id >= count fails class initialisation.
         */
        EXPLOSION(0, "explosion", 12),
        SHOCKWAVE_RING(1, "shockwave_ring", 10),
        WARNING_RING(2, "warning_ring", 8),
        FIRE_BURST(3, "fire_burst", 8),
        ICE_SHATTER(4, "ice_shatter", 8),
        STEAM_CLASH(5, "steam_clash", 8),
        ELECTRIC_SPARK(6, "electric_spark", 8),
        PORTAL_RIFT(7, "portal_rift", 10),
        SMOKE_PUFF(8, "smoke_puff", 8),
        TOMBSTONE_RUNE(9, "tombstone_rune", 8);

        /** Id sent in the payload. */
        public final byte id;
        public final Identifier texture;
        /** Frame count of the animation. */
        public final int frames;

        Kind(int id, String texture, int frames) {
            this.id = (byte) id;
            this.texture = MyriadCalamity.id("textures/effect/pixelfx/px_" + texture + ".png");
            this.frames = frames;
        }

        private static final Kind[] BY_ID = new Kind[values().length];
        static { for (Kind k : values()) BY_ID[k.id] = k; }

        /** Wire id to kind; null for an unknown id. */
        public static Kind byId(byte id) {
            // Bytes are signed, so a wire value above 127 arrives negative and is rejected here.
            return (id < 0 || id >= BY_ID.length) ? null : BY_ID[id];
        }
    }

    /** Render placement; the ordinal is sent in the payload. */
    public enum Mode {
        /**
         * The ordinal is the wire id, so reordering or inserting constants changes what clients
         * decode.
         */
        BILLBOARD,
        GROUND_RING,
        EXPANDING_RING,
        WALL_RIFT;

        private static final Mode[] BY_ID = values();

        public static Mode byId(byte id) {
            return (id < 0 || id >= BY_ID.length) ? null : BY_ID[id];
        }
    }
    /**
     * Volatile so a spawner registered on one thread is visible to others. Until registerClient
     * runs it is null, and spawnLocal does nothing.
     */
    private static volatile LocalSpawner localSpawner;

    @FunctionalInterface
    public interface LocalSpawner {
        void spawn(Kind kind, Mode mode, Vec3 position, Vec3 motion, float startScale,
                   float endScale, int durationTicks, int rgb, boolean additive);
    }

    private PixelFx() {}

    public static void registerClient(LocalSpawner spawner) {
        localSpawner = spawner;
    }

    public static void spawnLocal(Kind kind, Mode mode, Vec3 position, Vec3 motion,
                                  float startScale, float endScale, int durationTicks,
                                  int rgb, boolean additiveGlow) {
        // Read once so the null check and the call see the same spawner.
        LocalSpawner spawner = localSpawner;
        if (spawner != null) {
            spawner.spawn(kind, mode, position, motion, startScale, endScale, durationTicks,
                    rgb, additiveGlow);
        }
    }

    public static void handleClient(PixelFxPayload payload) {
        Kind kind = Kind.byId(payload.kind());
        Mode mode = Mode.byId(payload.mode());
        // Payloads with ids this side doesn't know are dropped instead of throwing.
        if (kind == null || mode == null) return;
        spawnLocal(kind, mode,
                new Vec3(payload.x(), payload.y(), payload.z()),
                new Vec3(payload.vx(), payload.vy(), payload.vz()),
                payload.startScale(), payload.endScale(), payload.durationTicks(), payload.rgb(),
                payload.additiveGlow());
    }

    /**
     * Spawn one billboard animation that scales from {@code startScale} to
     * {@code endScale} over {@code durationTicks}.
     */
    public static void emit(ServerLevel level, Kind kind, Vec3 position, Vec3 velocity,
                            float startScale, float endScale, int durationTicks,
                            int rgb, boolean additiveGlow) {
        PacketDistributor.sendToPlayersInDimension(level,
                payload(kind, Mode.BILLBOARD, position, velocity, startScale, endScale,
                        durationTicks, rgb, additiveGlow));
    }

    /**
     * Scatter {@code count} animations around {@code center}: each spawns at a random
     * offset within {@code spreadXZ}/{@code spreadY}, drifts outward and upward at
     * {@code speed}, and grows by a quarter of its random start scale.
     */
    public static void burst(ServerLevel level, Kind kind, Vec3 center, int count, double spreadXZ,
                             double spreadY, double speed, float minScale, float maxScale,
                             int durationTicks, int rgb, boolean additiveGlow) {
        // Guards the payloads[0] access below; a zero or negative count sends nothing.
        if (count <= 0) return;
        RandomSource random = level.getRandom();
        PixelFxPayload[] payloads = new PixelFxPayload[count];
        for (int i = 0; i < count; i++) {
            Vec3 dir = new Vec3(random.nextDouble() * 2.0 - 1.0,
                    random.nextDouble() * 2.0 - 1.0,
                    random.nextDouble() * 2.0 - 1.0);
            // Offsets fill a box, not a sphere, because each axis is uniform in -1..1 before
            // scaling.
            Vec3 pos = center.add(dir.multiply(spreadXZ, spreadY, spreadXZ));
            // The vertical part is forced into 0.3..1.0, so every particle rises and the vector is
            // never zero before normalizing. For example, dir.y = -0.5 gives 0.65.
            Vec3 vel = new Vec3(dir.x, Math.abs(dir.y) * 0.7 + 0.3, dir.z).normalize().scale(speed);
            float start = Mth.lerp(random.nextFloat(), minScale, maxScale);
            // Each particle grows 25% over its life, e.g. a start of 2 ends at 2.5.
            payloads[i] = payload(kind, Mode.BILLBOARD, pos, vel, start, start * 1.25f,
                    durationTicks, rgb, additiveGlow);
        }
        // Sends every payload in one call instead of one call per particle.
        PacketDistributor.sendToPlayersInDimension(level, payloads[0],
                Arrays.copyOfRange(payloads, 1, count));
    }

    /**
     * Spawn a ring laid flat at {@code center}: an expanding ring when
     * {@code endRadius} is larger than {@code startRadius}, otherwise a static ground ring.
     */
    public static void groundRing(ServerLevel level, Kind kind, Vec3 center, float startRadius,
                                  float endRadius, int durationTicks, int rgb,
                                  boolean additiveGlow) {
        // The radii travel as startScale and endScale. Equal or shrinking radii give a static
        // ground ring.
        Mode mode = endRadius > startRadius ? Mode.EXPANDING_RING : Mode.GROUND_RING;
        PacketDistributor.sendToPlayersInDimension(level,
                payload(kind, mode, center, Vec3.ZERO, startRadius, endRadius, durationTicks,
                        rgb, additiveGlow));
    }

    /** Spawn a wall-aligned portal rift; {@code inward} is sent as the motion vector. */
    public static void wallRift(ServerLevel level, Vec3 center, Vec3 inward, float scale,
                                int durationTicks) {
        // Grows 15%, e.g. scale 2 ends at 2.3. Always native color with additive glow.
        PacketDistributor.sendToPlayersInDimension(level,
                payload(Kind.PORTAL_RIFT, Mode.WALL_RIFT, center, inward, scale, scale * 1.15f,
                        durationTicks, NATIVE, true));
    }

    private static PixelFxPayload payload(Kind kind, Mode mode, Vec3 position, Vec3 velocity,
                                          float startScale, float endScale, int durationTicks,
                                          int rgb, boolean additiveGlow) {
        // Doubles are narrowed to float for the wire, so far from the origin positions round. Near
        // x = 1,000,000 the step is 0.0625.
        return new PixelFxPayload(kind.id, (byte) mode.ordinal(), (float) position.x,
                (float) position.y, (float) position.z, (float) velocity.x,
                (float) velocity.y, (float) velocity.z, startScale, endScale,
                durationTicks, rgb, additiveGlow);
    }
}

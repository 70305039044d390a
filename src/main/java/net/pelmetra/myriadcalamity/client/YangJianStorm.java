/*
 * Draws a client-side storm around the cloud arena platform: a haze ring, two drifting cloud
 * meshes and periodic blue and crimson lightning. tick runs per client tick, applies the rainiest
 * weather found among rendered arena-boss YangJian entities to CloudArena, and eases coverage and
 * red tint toward it, keeping the prior values for frame interpolation. visible gates drawing on
 * the tracked level and nonzero coverage. render interpolates those values by the partial tick,
 * then draws haze, clouds and lightning. Flash timing and placement derive purely from game time,
 * so no flash state is stored between frames.
 */
package net.pelmetra.myriadcalamity.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.pelmetra.myriadcalamity.entity.YangJian;
import net.pelmetra.myriadcalamity.world.CloudArena;
import net.pelmetra.myriadcalamity.world.CloudWeather;

import org.joml.Matrix4f;

/**
 * Storm clouds, haze and lightning drawn around the cloud arena platform while an arena boss drives the weather.
 */
final class YangJianStorm {
    /**
     * The mesh is 16 cells of 12 blocks, 192 blocks across; cloud alpha is full inside radius 62
     * and fades to zero at 93.
     */
    private static final int CLOUD_CELLS = 16;
    private static final double CLOUD_CELL_SIZE = 12.0;
    private static final double CLOUD_RING_OUTER = 93.0;
    private static final double CLOUD_RING_INNER = 62.0;
    /**
     * Compared by identity each tick; a change of level, including to null, zeroes the eased
     * values so one world's storm never fades into another.
     */
    private static ClientLevel currentLevel;
    private static float coverage;
    private static float previousCoverage;
    private static float red;
    private static float previousRed;

    static void tick(Minecraft client) {
        ClientLevel level = client.level;
        if (level != currentLevel) {
            currentLevel = level;
            previousRed = red = 0.0F;
            previousCoverage = coverage = 0.0F;
        }
        // Outside the realm the eased values are left untouched rather than decayed.
        if (level == null || client.player == null || !CloudArena.inCloudRealm(level)) return;

        // Starts from CLEAR and replaces it only on strictly more rain, so ties keep the first
        // boss found and no boss means CLEAR is applied.
        CloudWeather weather = CloudWeather.CLEAR;
        for (Entity entity : level.entitiesForRendering()) {
            if (entity instanceof YangJian boss && boss.isArenaBoss()) {
                CloudWeather candidate = boss.weather();
                if (candidate.rain() > weather.rain()) weather = candidate;
            }
        }
        CloudArena.applyWeather(level, weather);
        // Previous values are saved before approaching so render can lerp between the last two
        // ticks.
        previousCoverage = coverage;
        previousRed = red;
        // Moves at most 0.042 per tick, so a full 0 to 1 change takes 24 ticks.
        coverage = Mth.approach(coverage, weather.coverage(), 0.042F);
        red = Mth.approach(red, weather.red(), 0.042F);
    }

    static boolean visible(ClientLevel level) {
        // Summing both keeps drawing for the frame where coverage has just reached zero but its
        // previous value has not.
        return level != null && level == currentLevel && previousCoverage + coverage > 0.0F;
    }

    static void render(
            ClientLevel level,
            float partial,
            Vec3 camera,
            boolean skipFlashes,
            VertexConsumer overlay,
            VertexConsumer beams,
            Matrix4f matrix
    ) {
        Vec3 platform = Vec3.atBottomCenterOf(CloudArena.CENTER.above()).subtract(camera);
        // Skips all drawing when the platform is more than 75 blocks away horizontally or 60
        // vertically.
        if (platform.horizontalDistanceSqr() > 75.0 * 75.0 || Math.abs(platform.y) > 60.0) return;

        double density = Mth.lerp(partial, previousCoverage, coverage);
        double redAmount = Mth.lerp(partial, previousRed, red);
        double time = (double) level.getGameTime() + partial;
        Flash blue = Flash.at(time, false);
        Flash crimson = Flash.at(time, true);
        // Density is split by the red amount, e.g. density 1 with red 0.25 gives 0.75 blue and
        // 0.25 red flash strength.
        double blueFlash = density * (1.0 - redAmount);
        double redFlash = density * redAmount;
        // skipFlashes removes only the flash lighting on clouds and haze; the bolts below test the
        // unmasked values.
        double blueLight = skipFlashes ? 0.0 : blue.light() * blueFlash;
        double redLight = skipFlashes ? 0.0 : crimson.light() * redFlash;
        double illumination = blueLight + redLight;

        haze(overlay, matrix, platform, density, redAmount, illumination);
        // The higher layer 1 (35 blocks up) is drawn before layer 0 (25 blocks up).
        for (int layer = 1; layer >= 0; layer--) {
            clouds(overlay, matrix, platform, time, density, redAmount, blue, crimson, blueLight, redLight, layer);
        }
        if (blue.light() * blueFlash > 0.0) {
            lightning(beams, matrix, platform, blue, false, blueFlash);
        }
        if (crimson.light() * redFlash > 0.0) {
            lightning(beams, matrix, platform, crimson, true, redFlash);
        }
    }

    private static void clouds(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 platform,
            double time,
            double density,
            double red,
            Flash blue,
            Flash crimson,
            double blueLight,
            double redLight,
            int layer
    ) {
        double speed = layer == 0 ? 0.044 : 0.025;
        double worldX = time * speed;
        double worldZ = time * speed * 0.49;
        // Offsets scroll the grid within one cell while the tile counts feed the noise seed, e.g.
        // time 1000 at speed 0.044 gives worldX 44, offsetX 8, tileX 3.
        double offsetX = worldX % CLOUD_CELL_SIZE;
        double offsetZ = worldZ % CLOUD_CELL_SIZE;
        int tileX = (int) Math.floor(worldX / CLOUD_CELL_SIZE);
        int tileZ = (int) Math.floor(worldZ / CLOUD_CELL_SIZE);
        int axis = CLOUD_CELLS + 1;

        // Evaluate each grid corner once; neighbouring cells share them so the layer forms one mesh.
        Vec3[] vertices = new Vec3[axis * axis];
        int[] colours = new int[vertices.length];
        for (int z = 0; z < axis; z++) {
            for (int x = 0; x < axis; x++) {
                double cx = (x - CLOUD_CELLS / 2.0) * CLOUD_CELL_SIZE + offsetX;
                double cz = (z - CLOUD_CELLS / 2.0) * CLOUD_CELL_SIZE + offsetZ;
                // Subtracting the tile makes each corner inherit its neighbour's seed when the
                // offset wraps, so the noise stays fixed to the drifting cloud instead of the
                // grid.
                int stableCell = x - tileX + (z - tileZ) * 2689 + layer * 13103;
                double wave = YangJianVisuals.unit(stableCell + 3919);
                double radius = Math.hypot(cx, cz);
                // Linear fade across the ring: radius 62 gives 1, 77.5 gives 0.5, 93 and beyond
                // give 0.
                double horizon = Mth.clamp((CLOUD_RING_OUTER - radius) / (CLOUD_RING_OUTER - CLOUD_RING_INNER), 0.0, 1.0);

                // Layer base colour, shifted toward the storm tint, varied by noise and lit by nearby flashes.
                int base = layer == 0 ? 0x161c28 : 0x26314b;
                base = mix(base, 0x3c2436, red * 0.58);
                base = mix(base, 0x59657d, wave * 0.55);
                if (blueLight > 0.0) base = mix(base, 0xafc7ff, blueLight * blue.falloff(cx, cz) * 0.67);
                if (redLight > 0.0) base = mix(base, 0xcc425b, redLight * crimson.falloff(cx, cz) * 0.67);
                double localAlpha = layer == 0 ? 0.36 + wave * 0.61 : 0.57 + wave * 0.35;
                vertices[z * axis + x] = platform.add(cx, 25 + layer * 10 + wave * 4.6, cz);
                colours[z * axis + x] = YangJianVisuals.tint(base, density * localAlpha * horizon);
            }
        }

        for (int z = 0; z < CLOUD_CELLS; z++) {
            for (int x = 0; x < CLOUD_CELLS; x++) {
                int a = z * axis + x;
                int b = a + 1;
                int c = b + axis;
                int d = a + axis;
                // Skips a cell only when all four corner colours have a zero top byte.
                if ((colours[a] | colours[b] | colours[c] | colours[d]) >>> 24 != 0) {
                    YangJianVisuals.quad(consumer, matrix, vertices[a], vertices[b], vertices[c], vertices[d],
                            colours[a], colours[b], colours[c], colours[d]);
                }
            }
        }
    }

    private static void haze(VertexConsumer consumer, Matrix4f matrix, Vec3 platform, double density, double red, double light) {
        int base = mix(mix(0x51596a, 0x432839, red), 0xb07991, light * 0.16);
        int clear = YangJianVisuals.tint(base, 0.0);
        double alpha = density * (0.57 + red * 0.20);
        // During the shader pack's colour pass the haze wall is cut to 38% of its alpha.
        if (ShaderPackSupport.pass() == ShaderPackSupport.Pass.COLOR) alpha *= 0.38;
        int wall = YangJianVisuals.tint(base, alpha);
        // 48 steps of pi/24 close a full circle in 7.5 degree segments.
        for (int step = 0; step < 48; step++) {
            double arc0 = Math.PI * step / 24.0;
            double arc1 = Math.PI * (step + 1) / 24.0;
            Vec3 floor0 = YangJianVisuals.radial(platform, arc0, CLOUD_RING_OUTER);
            Vec3 floor1 = YangJianVisuals.radial(platform, arc1, CLOUD_RING_OUTER);
            // The lower band rises from clear at 20 below to full wall colour at 11 above; the
            // upper band fades back to clear at 49.
            YangJianVisuals.quad(consumer, matrix,
                    floor0.add(0.0, -20.0, 0.0), floor1.add(0.0, -20.0, 0.0),
                    floor1.add(0.0, 11.0, 0.0), floor0.add(0.0, 11.0, 0.0),
                    clear, clear, wall, wall);
            YangJianVisuals.quad(consumer, matrix,
                    floor0.add(0.0, 11.0, 0.0), floor1.add(0.0, 11.0, 0.0),
                    floor1.add(0.0, 49.0, 0.0), floor0.add(0.0, 49.0, 0.0),
                    wall, wall, clear, clear);
        }
    }

    private static void lightning(VertexConsumer consumer, Matrix4f matrix, Vec3 platform, Flash flash, boolean red, double strength) {
        Vec3 origin = platform.add(flash.x(), 25.0, flash.z());
        double brightness = flash.light() * (0.78 + 0.22 * flash.light()) * strength;
        // Scales the flash offset to about 0.73 of its length and turns it about 23 degrees,
        // ending 19.5 blocks up.
        Vec3 branchEnd = platform.add(flash.x() * 0.67 - flash.z() * 0.28, 19.5, flash.z() * 0.67 + flash.x() * 0.28);
        YangJianVisuals.Palette palette = red ? YangJianVisuals.RED : YangJianVisuals.BLUE;
        YangJianVisuals.bolt(consumer, matrix, origin, branchEnd, 0.37, 2.35, flash.age(), flash.seed(), palette, brightness, true);
        if (red) {
            Vec3 ground = platform.add(flash.x() * 0.82, -0.6, flash.z() * 0.82);
            // The leader grows from the cloud toward the ground, starting at age -0.7 and reaching
            // it at age 2.3.
            Vec3 leader = origin.lerp(ground, Math.min(1.0, (flash.age() + 0.7) / 3.0));
            YangJianVisuals.bolt(consumer, matrix, origin, leader, 0.43, 2.1, flash.age(), flash.seed() + 71, palette, brightness, true);
        }
    }

    private record Flash(double age, int seed, double x, double z, double light) {
        double falloff(double pointX, double pointZ) {
            // Light reaches zero 52 blocks from the flash.
            return Math.max(0.0, 1.0 - Math.hypot(pointX - x, pointZ - z) / 52.0);
        }

        static Flash at(double time, boolean red) {
            int period = red ? 45 : 144;
            // Each period window (45 ticks red, 144 blue) holds one flash, seeded from the window
            // index.
            long index = (long) Math.floor(time / period);
            int seed = (int) index * 953 + (red ? 7837 : 941);
            // The start is 4 ticks plus unit(seed) times 17 (red) or 70 (blue) into the window.
            double start = (double) index * period + 4.0 + YangJianVisuals.unit(seed) * (period - (red ? 28 : 74));
            double age = time - start;
            double angle = YangJianVisuals.unit(seed + 111) * Math.PI * 2.0;
            double distance = 36.0 + YangJianVisuals.unit(seed + 507) * 14.0;
            // Zero outside ages 0 to 9; otherwise a decaying strike plus a second pulse, giving
            // about 0.84 at age 0 and 0.56 at age 4.1.
            double brightness = age < 0.0 || age >= 9.0 ? 0.0 : 0.84 * Math.exp(-age / 2.2)
                    + 0.43 * Math.exp(-Math.abs(age - 4.1) * 1.4);
            return new Flash(age, seed, Math.cos(angle) * distance, Math.sin(angle) * distance, brightness);
        }
    }

    /**
     * Blends each RGB channel and truncates; any alpha byte in the inputs is dropped, e.g. black
     * and white at 0.5 give 0x7f7f7f.
     */
    private static int mix(int first, int second, double amount) {
        int r = (int) Mth.lerp(amount, first >> 16 & 0xff, second >> 16 & 0xff);
        int g = (int) Mth.lerp(amount, first >> 8 & 0xff, second >> 8 & 0xff);
        int b = (int) Mth.lerp(amount, first & 0xff, second & 0xff);
        return r << 16 | g << 8 | b;
    }

    /**
     * Holds only static state and methods, so it is never instantiated.
     */
    private YangJianStorm() {
    }
}

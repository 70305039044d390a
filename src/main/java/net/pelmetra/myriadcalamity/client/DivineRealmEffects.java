/*
 * Drives the client-side look of the divine realm by adjusting fog colour and distance, camera
 * angles, a full-screen white overlay, storm geometry and particles while the level is in the
 * realm. Each handler first checks the realm through DivineArena, then looks for a living dragon
 * whose intro is active. When it finds one, it feeds that dragon's action age through
 * DivineDragonMath curves to scale the effect. Storm geometry is built during render-state
 * extraction, stored on the render state under a context key, and read back in the later submit
 * event. The tick handler also pushes the intro dragon's weather onto the client level and spawns
 * ambient particles.
 */
package net.pelmetra.myriadcalamity.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.pelmetra.myriadcalamity.MyriadCalamity;
import net.pelmetra.myriadcalamity.entity.DivineDragon;
import net.pelmetra.myriadcalamity.entity.DivineDragonMath;
import net.pelmetra.myriadcalamity.world.DivineArena;

import org.joml.Matrix4f;

@EventBusSubscriber(modid = "myriad_calamity", value = Dist.CLIENT)
public final class DivineRealmEffects {
    /**
     * Key under which extractIntroStorm stores the storm geometry on the level render state, for
     * submitIntroStorm to read back.
     */
    private static final ContextKey<CombatGeometry> INTRO_STORM =
            new ContextKey<>(MyriadCalamity.id("divine_intro_storm"));

    /**
     * Returns the first living dragon with an active intro among the client's renderable entities,
     * or null for a non-client level or when none match. Every handler here calls it, so if
     * several dragons qualify, only the first in iteration order drives the effects.
     */
    private static DivineDragon findIntroDragon(Level level) {
        if (!(level instanceof ClientLevel cl)) return null;
        for (Entity e : cl.entitiesForRendering()) {
            if (e instanceof DivineDragon dragon && dragon.isAlive() && dragon.isIntroActive()) {
                return dragon;
            }
        }
        return null;
    }

    @SubscribeEvent
    public static void fogColor(ViewportEvent.ComputeFogColor event) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || !DivineArena.inDivineRealm(level)) return;
        // Skipped whenever the camera's fluid fog type is anything but NONE, so those fogs keep
        // their own colour.
        if (event.getCamera().getFluidInCamera() != FogType.NONE) return;
        float rain = level.getRainLevel(1.0F);
        float thunder = level.getThunderLevel(1.0F);
        // Weather darkens the base colour: with full rain and thunder, r drops to 0.46 - 0.16 -
        // 0.08 = 0.22.
        float r = 0.46F - 0.16F * rain - 0.08F * thunder;
        float g = 0.54F - 0.18F * rain - 0.1F * thunder;
        float b = 0.68F - 0.14F * rain - 0.08F * thunder;
        DivineDragon intro = findIntroDragon(level);
        if (intro != null) {
            float age = intro.actionAge((float) event.getPartialTick());
            float mist = DivineDragonMath.introMistDensity(age);
            float flash = DivineDragonMath.introSkyFlash(age);
            boolean shader = ShaderPackSupport.active();
            // Mist pulls the colour toward a dark blue-grey, darker still with a shader pack.
            // Mth.lerp(mist, r, target) gives r at mist 0 and target at mist 1.
            r = Mth.lerp(mist, r, shader ? 0.2F : 0.28F);
            g = Mth.lerp(mist, g, shader ? 0.25F : 0.34F);
            b = Mth.lerp(mist, b, shader ? 0.34F : 0.44F);
            // With a shader pack the flash weight is cut to 40% and its target is dimmer. A flash
            // of 1 then moves the colour only 0.4 of the way toward 0.58/0.65/0.74, instead of all
            // the way to near white.
            float flashBlend = shader ? flash * 0.4F : flash;
            r = Mth.lerp(flashBlend, r, shader ? 0.58F : 0.96F);
            g = Mth.lerp(flashBlend, g, shader ? 0.65F : 0.98F);
            b = Mth.lerp(flashBlend, b, shader ? 0.74F : 1.0F);
        }
        event.setRed(r);
        event.setGreen(g);
        event.setBlue(b);
    }

    @SubscribeEvent
    public static void fogDistance(ViewportEvent.RenderFog event) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || !DivineArena.inDivineRealm(level)) return;
        // Only the open-air fog type is replaced; fluid fog types keep their own distances.
        if (event.getType() != FogType.NONE) return;
        float start = 128.0F;
        float end = 268.0F;
        DivineDragon intro = findIntroDragon(level);
        if (intro != null) {
            float age = intro.actionAge((float) event.getPartialTick());
            float mist = DivineDragonMath.introMistDensity(age);
            // Mist pulls the fog band toward the camera: at mist 0.5, start is 128 + 0.5 × (14 -
            // 128) = 71 and end is 183.
            start = Mth.lerp(mist, 128.0F, 14.0F);
            end = Mth.lerp(mist, 268.0F, 98.0F);
        }
        event.setNearPlaneDistance(start);
        event.setFarPlaneDistance(end);
    }

    @SubscribeEvent
    public static void introCameraShake(ViewportEvent.ComputeCameraAngles event) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || !DivineArena.inDivineRealm(level)) return;
        DivineDragon intro = findIntroDragon(level);
        if (intro == null) return;
        float age = intro.actionAge((float) event.getPartialTick());
        float shake = DivineDragonMath.introCameraShake(age);
        // Below a shake of 0.005 the angles are left untouched.
        if (shake <= 0.005F) return;
        // Sines at unrelated frequencies of the age give an irregular wobble, and the constants
        // are peak amplitudes at shake 1. For example, the yaw offset can reach 1.45 + 0.65 = 2.1
        // before scaling.
        float yawOff = (float) (Math.sin(age * 3.7) * 1.45 + Math.cos(age * 6.3) * 0.65) * shake;
        float pitchOff = (float) (Math.cos(age * 4.4) * 1.35 + Math.sin(age * 7.1) * 0.55) * shake;
        float rollOff = (float) (Math.sin(age * 5.2) * 1.85) * shake;
        event.setYaw(event.getYaw() + yawOff);
        event.setPitch(event.getPitch() + pitchOff);
        event.setRoll(event.getRoll() + rollOff);
    }

    @SubscribeEvent
    public static void extractIntroStorm(ExtractLevelRenderStateEvent event) {
        ClientLevel level = event.getLevel();
        if (level == null || !DivineArena.inDivineRealm(level)) return;
        if (event.getCamera().getFluidInCamera() != FogType.NONE) return;
        DivineDragon intro = findIntroDragon(level);
        if (intro == null) return;
        float partial = event.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        float age = intro.actionAge(partial);
        float mist = DivineDragonMath.introMistDensity(age);
        float flash = DivineDragonMath.introSkyFlash(age);
        // The arena floor centre is made camera-relative, so the identity pose below places
        // geometry without further translation.
        Vec3 floorCenter = new Vec3(0.5, 129.0, 0.5).subtract(event.getCamera().position());
        CombatGeometry geometry = new CombatGeometry();
        Matrix4f pose = new Matrix4f();
        // Mist and bolts share one seed derived from the dragon's entity id.
        int seed = intro.getId() + 313;
        // Mist goes to a translucent layer with fixed packed light and bolts go to an emissive
        // layer, both writing into the same geometry object.
        DivineDragonVfx.introStormMist(
                CombatEffectRenderLayer.translucent(geometry, LightCoordsUtil.pack(0, 15)),
                pose, floorCenter, age, mist, flash, seed);
        DivineDragonVfx.introStormBolts(
                CombatEffectRenderLayer.emissive(geometry),
                pose, floorCenter, age, mist, flash, seed);
        // Render data is set only when an intro dragon exists; otherwise submitIntroStorm finds no
        // geometry under the key and submits nothing.
        event.getRenderState().setRenderData(INTRO_STORM, geometry);
    }

    @SubscribeEvent
    public static void submitIntroStorm(SubmitCustomGeometryEvent event) {
        CombatGeometry geometry = event.getLevelRenderState().getRenderData(INTRO_STORM);
        if (geometry != null) {
            geometry.submit(event.getPoseStack(), event.getSubmitNodeCollector());
        }
    }

    @SubscribeEvent
    public static void renderIntroWhiteFlash(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || !DivineArena.inDivineRealm(minecraft.level)) return;
        DivineDragon intro = findIntroDragon(minecraft.level);
        if (intro == null) return;
        float age = intro.actionAge(event.getPartialTick().getGameTimeDeltaPartialTick(false));
        float alpha = DivineDragonMath.introWhiteFlashAlpha(age);
        if (alpha <= 0.008F) return;
        // Hiding lightning flashes scales the overlay to 35% rather than removing it, so alpha 0.5
        // becomes 0.175, which gives a = 44.
        if (minecraft.options.hideLightningFlash().get()) alpha *= 0.35F;
        // Alpha becomes an 8-bit value placed in the top byte over white: alpha 0.5 gives a = 127
        // and colour 0x7FFFFFFF.
        int a = Mth.clamp((int) (alpha * 255.0F), 0, 255);
        if (a <= 0) return;
        int w = event.getGuiGraphics().guiWidth();
        int h = event.getGuiGraphics().guiHeight();
        event.getGuiGraphics().fill(0, 0, w, h, (a << 24) | 0xFFFFFF);
    }

    @SubscribeEvent
    public static void atmosphereParticles(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Nothing spawns while paused or without a level or player; the player position anchors
        // several particle groups below.
        if (minecraft.isPaused() || minecraft.level == null || minecraft.player == null) return;
        if (!DivineArena.inDivineRealm(minecraft.level)) return;
        DivineDragon intro = findIntroDragon(minecraft.level);
        boolean shaderIntro = intro != null && ShaderPackSupport.active();
        RandomSource random = minecraft.level.getRandom();
        if (intro != null) {
            // On every tick during the intro, the client level's weather is set from the dragon's
            // weather value.
            DivineArena.applyWeather(minecraft.level, intro.weather());
            // The tick handler uses partial 0 because there is no frame interpolation at this
            // point.
            float age = intro.actionAge(0.0F);
            float mist = DivineDragonMath.introMistDensity(age);
            if (mist > 0.05F) {
                // The count scales with mist with a floor of 2. At mist 0.1, 14 × 0.1 = 1.4
                // truncates to 1 and is raised to 2; at mist 1 it is 14, or 11 with shaders.
                int mistCount = Math.max(2, (int) ((shaderIntro ? 11 : 14) * mist));
                for (int i = 0; i < mistCount; i++) {
                    double angle = random.nextDouble() * Math.PI * 2.0;
                    double radius = 10.0 + random.nextDouble() * 44.0;
                    // Velocity is tangent to the circle around the arena centre, so the mist
                    // drifts around it.
                    double sx = -Math.sin(angle) * 0.14;
                    double sz = Math.cos(angle) * 0.14;
                    // Without shaders every third particle is campfire smoke; with shaders two of
                    // every three are.
                    boolean smoke = shaderIntro ? (i % 3 != 2) : (i % 3 == 0);
                    minecraft.level.addParticle(
                            smoke ? ParticleTypes.CAMPFIRE_COSY_SMOKE : ParticleTypes.CLOUD,
                            0.5 + Math.cos(angle) * radius,
                            128.5 + random.nextDouble() * 28.0,
                            0.5 + Math.sin(angle) * radius,
                            sx, 0.015 + random.nextDouble() * 0.03, sz
                    );
                }
                // Extra mist within ±17 blocks of the player, all drifting in the same direction.
                for (int i = 0; i < (shaderIntro ? 4 : 6); i++) {
                    double px = minecraft.player.getX() + (random.nextDouble() - 0.5) * 34.0;
                    double py = 128.6 + random.nextDouble() * 11.0;
                    double pz = minecraft.player.getZ() + (random.nextDouble() - 0.5) * 34.0;
                    minecraft.level.addParticle(
                            shaderIntro && i % 3 != 2 ? ParticleTypes.CAMPFIRE_COSY_SMOKE : ParticleTypes.CLOUD,
                            px, py, pz, 0.11, 0.012, -0.05);
                }
                // For ages from 58 up to but not including 90, sparks and end rods rise at 0.18
                // with horizontal velocity pointing inward toward the arena axis.
                if (age >= 58.0F && age < 90.0F) {
                    for (int i = 0; i < 7; i++) {
                        double a = random.nextDouble() * Math.PI * 2.0;
                        double r = 4.0 + random.nextDouble() * 16.0;
                        minecraft.level.addParticle(
                                i % 2 == 0 ? ParticleTypes.ELECTRIC_SPARK : ParticleTypes.END_ROD,
                                0.5 + Math.cos(a) * r,
                                146.0 + random.nextDouble() * 18.0,
                                0.5 + Math.sin(a) * r,
                                -Math.cos(a) * 0.22, 0.18, -Math.sin(a) * 0.22
                        );
                    }
                }
            }
        }
        // The intro particles above run on every tick; the ambient ring and leaves below run only
        // on even game ticks.
        if (minecraft.level.getGameTime() % 2L != 0L) return;

        // A low cloud ring 82 to 104 blocks from the arena centre, at heights 125 to 129.5.
        for (int i = 0; i < 6; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            double radius = 82.0 + random.nextDouble() * 22.0;
            minecraft.level.addParticle(
                    shaderIntro && i % 3 != 2 ? ParticleTypes.CAMPFIRE_COSY_SMOKE : ParticleTypes.CLOUD,
                    0.5 + Math.cos(angle) * radius,
                    125.0 + random.nextDouble() * 4.5,
                    0.5 + Math.sin(angle) * radius,
                    0.03, 0.006, 0.015
            );
        }
        // Cherry leaves fall within ±24 blocks of the player horizontally, from 2 to 24 blocks
        // above them.
        for (int i = 0; i < 5; i++) {
            double px = minecraft.player.getX() + (random.nextDouble() - 0.5) * 48.0;
            double py = minecraft.player.getY() + 2.0 + random.nextDouble() * 22.0;
            double pz = minecraft.player.getZ() + (random.nextDouble() - 0.5) * 48.0;
            minecraft.level.addParticle(ParticleTypes.CHERRY_LEAVES, px, py, pz, 0.06, -0.025, 0.04);
        }
    }
}

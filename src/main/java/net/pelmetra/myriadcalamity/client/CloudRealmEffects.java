/*
 * Client-side storm and cloud-realm visuals, driven by NeoForge events. Every unpaused client tick
 * advances YangJianStorm and, inside the cloud realm, spawns drifting cloud particles. Each
 * frame's render-state extraction has the storm draw into a fresh CombatGeometry, which is stored
 * on the level render state under the STORM key. The later custom-geometry submit event reads that
 * geometry back and submits it, so it draws nothing unless extraction stored one that frame.
 */
package net.pelmetra.myriadcalamity.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.level.material.FogType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.pelmetra.myriadcalamity.MyriadCalamity;
import net.pelmetra.myriadcalamity.world.CloudArena;

@EventBusSubscriber(modid = "myriad_calamity", value = Dist.CLIENT)
public final class CloudRealmEffects {
    /**
     * Key linking the extract and submit handlers through the level render state.
     */
    private static final ContextKey<CombatGeometry> STORM =
            new ContextKey<>(MyriadCalamity.id("cloud_realm_storm"));

    @SubscribeEvent
    public static void wisps(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.isPaused()) {
            return;
        }
        // The storm ticks before the level and realm checks, so it advances even outside the cloud
        // realm.
        YangJianStorm.tick(minecraft);
        if (minecraft.level == null || minecraft.player == null || !CloudArena.inCloudRealm(minecraft.level)) {
            return;
        }
        // Spawns only on game times divisible by 3, e.g. 0, 3, 6, giving 3 particles every third
        // tick.
        if (minecraft.level.getGameTime() % 3L != 0L) {
            return;
        }

        // Drifting cloud wisps on a ring around the arena
        RandomSource random = minecraft.level.getRandom();
        for (int i = 0; i < 3; ++i) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            // Radius 25 to 40 around x=z=0.5, with height 124 to 129.
            double radius = 25.0 + random.nextDouble() * 15.0;
            minecraft.level.addParticle(ParticleTypes.CLOUD,
                    0.5 + Math.cos(angle) * radius,
                    124.0 + random.nextDouble() * 5.0,
                    0.5 + Math.sin(angle) * radius,
                    0.028, 0.005, 0.009);
        }
    }

    @SubscribeEvent
    public static void extractStorm(ExtractLevelRenderStateEvent event) {
        // Skipping here stores no data, so submitStorm then gets null.
        if (!YangJianStorm.visible(event.getLevel()) || event.getCamera().getFluidInCamera() != FogType.NONE) {
            return;
        }
        CombatGeometry geometry = new CombatGeometry();
        // The hide-lightning-flash option is passed through to the storm renderer.
        YangJianStorm.render(event.getLevel(), event.getDeltaTracker().getGameTimeDeltaPartialTick(false),
                event.getCamera().position(), Minecraft.getInstance().options.hideLightningFlash().get(),
                CombatEffectRenderLayer.translucent(geometry), CombatEffectRenderLayer.additive(geometry),
                new PoseStack().last().pose());
        event.getRenderState().setRenderData(STORM, geometry);
    }

    @SubscribeEvent
    public static void submitStorm(SubmitCustomGeometryEvent event) {
        CombatGeometry geometry = event.getLevelRenderState().getRenderData(STORM);
        // Null when extraction returned early this frame.
        if (geometry != null) {
            geometry.submit(event.getPoseStack(), event.getSubmitNodeCollector());
        }
    }
}

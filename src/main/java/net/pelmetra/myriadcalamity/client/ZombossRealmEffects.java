/*
 * Client-only viewport event handlers that act only while the current level is in the boss realm:
 * they blacken open-air fog, pull it in to 56–72 blocks and shake the camera from every Zomboss in
 * the arena room. Each handler returns early when there is no level or the realm check fails.
 */
package net.pelmetra.myriadcalamity.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.material.FogType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.pelmetra.myriadcalamity.entity.Zomboss;
import net.pelmetra.myriadcalamity.world.ZombossArena;

@EventBusSubscriber(modid = "myriad_calamity", value = Dist.CLIENT)
public final class ZombossRealmEffects {
    private ZombossRealmEffects() {
    }

    @SubscribeEvent
    public static void fogColor(ViewportEvent.ComputeFogColor event) {
        ClientLevel level = Minecraft.getInstance().level;
        // Fog inside water, lava or similar keeps its normal colour.
        if (level == null || !ZombossArena.inRealm(level) || event.getCamera().getFluidInCamera() != FogType.NONE) {
            return;
        }
        event.setRed(0f);
        event.setGreen(0f);
        event.setBlue(0f);
    }

    @SubscribeEvent
    public static void fogDistance(ViewportEvent.RenderFog event) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || !ZombossArena.inRealm(level) || event.getType() != FogType.NONE) {
            return;
        }
        // Fog starts at 56 and is full at 72, so the room fades to black beyond that range.
        event.setNearPlaneDistance(56f);
        event.setFarPlaneDistance(72f);
    }

    @SubscribeEvent
    public static void footstepCameraShake(ViewportEvent.ComputeCameraAngles event) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || !ZombossArena.inRealm(level)) return;
        double partialTick = event.getPartialTick();
        // Shake from several bosses adds up.
        for (Zomboss zomboss : level.getEntitiesOfClass(Zomboss.class, ZombossArena.ROOM)) {
            double strength = zomboss.cameraShake(partialTick);
            // Negligible strengths are skipped.
            if (strength <= 0.001) continue;
            // Each axis uses its own frequency and amplitude so they don't move in step: a
            // strength of 2 gives pitch up to ±2, yaw ±0.84 and roll ±1.56.
            double time = (zomboss.tickCount + partialTick) * 2.2;
            event.setPitch(event.getPitch() + (float) (Math.cos(time * 1.3) * strength));
            event.setYaw(event.getYaw() + (float) (Math.sin(time) * strength * 0.42));
            event.setRoll(event.getRoll() + (float) (Math.sin(time * 1.1) * strength * 0.78));
        }
    }
}

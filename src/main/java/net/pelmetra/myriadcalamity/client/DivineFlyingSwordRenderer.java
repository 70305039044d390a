/*
 * Draws a flying sword projectile once it has a plan: a trail, then before release a pulsing flare
 * behind it or, in the first 4.5 ticks of flight, a widening ring and cone, and finally the sword
 * mesh turned to face its heading. The myriad flag picks the red palette and longer trail
 * argument; the step-throw flag shrinks the mesh, changes the trail argument and drops the flare,
 * ring and cone.
 */
package net.pelmetra.myriadcalamity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.pelmetra.myriadcalamity.entity.DivineFlyingSword;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class DivineFlyingSwordRenderer extends CombatEntityRenderer<DivineFlyingSword> {
    private final YangJianWeapons weapons;
    private final YangJianProjectileTrail trail = new YangJianProjectileTrail();

    public DivineFlyingSwordRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.weapons = new YangJianWeapons(context.getResourceManager());
        this.shadowRadius = 0.12F;
    }

    @Override
    protected AABB getBoundingBoxForCulling(DivineFlyingSword entity) {
        return entity.combatRenderBounds();
    }

    @Override
    protected void collect(DivineFlyingSword sword, float partialTick, PoseStack pose, CombatGeometry buffers, int light) {
        // Without a plan nothing at all is drawn, not even the sword mesh.
        if (!sword.hasPlan()) {
            return;
        }

        YangJianVisuals.Palette palette = sword.myriadSword() ? YangJianVisuals.RED : YangJianVisuals.SILVER;
        VertexConsumer v = buffers.quads();
        Matrix4f m = pose.last().pose();
        Vec3 heading = sword.facing(partialTick);
        // A step-throw sword shows its trail only while flying; any other sword always shows it.
        if (!sword.stepThrow() || sword.flying(partialTick)) {
            trail.render(sword, partialTick, sword.myriadSword() ? 6.8 : 5.4, sword.stepThrow() ? 0.13 : 0.22, palette, v, m);
        }

        if (!sword.stepThrow()) {
            float age = sword.effectAge(partialTick);
            // Negative before the release tick, which selects the flare over the launch effects.
            float flightAge = age - sword.releaseTick();
            Vec3 side = YangJianVisuals.side(heading);
            Vec3 up = heading.cross(side).normalize();
            if (flightAge < 0.0F) {
                // The entity id shifts the pulse phase so several swords do not pulse in step.
                double pulse = 0.75 + 0.25 * Math.sin(age * 0.55 + sword.getId());
                YangJianVisuals.flare(v, m, heading.scale(-0.35), side, up, 0.28 * pulse, 0.62 * pulse, palette);
            } else if (flightAge < 4.5F) {
                // E.g. flightAge 2.25 gives t 0.5, fade 0.25 and a ring radius of 0.58 at 0.7
                // behind the sword.
                double t = flightAge / 4.5;
                // Quadratic fade over the first 4.5 ticks of flight.
                double fade = (1.0 - t) * (1.0 - t);
                // Thin ring widening behind the sword.
                YangJianVisuals.orientedRing(v, m, heading.scale(-0.45 - t * 0.5), side, up,
                        0.22 + t * 0.72, 0.055 * fade + 0.015, YangJianVisuals.tint(palette.core(), fade * 0.9));
                // Sonic cone ahead of the sword.
                YangJianVisuals.sonicCone(v, m, heading.scale(0.65), heading, 1.35, 0.36, palette, fade * 0.75);
            }
        }

        pose.pushPose();
        // Turns the mesh's -y axis onto the heading, so a blade modeled pointing down points along
        // the flight.
        pose.mulPose(new Quaternionf().rotationTo(new Vector3f(0.0F, -1.0F, 0.0F), new Vector3f((float) heading.x, (float) heading.y, (float) heading.z)));
        float scale = sword.stepThrow() ? 0.40F : 0.65F;
        pose.scale(scale, scale, scale);
        // Drawn with light 0xF000F0 and an all-ones colour, so the blade is fully lit and
        // untinted.
        buffers.mesh(pose, RenderTypes.entityCutout(YangJianRenderer.TEXTURE),
                (stack, vertices) -> this.weapons.renderSword(stack, vertices, 0xF000F0, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF));
        pose.popPose();
    }
}

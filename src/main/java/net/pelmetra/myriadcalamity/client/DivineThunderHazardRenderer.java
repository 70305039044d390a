/*
 * Renders a thunder hazard entity in two phases. While the hazard is warning, it draws a charging
 * seal whose charge follows the windup. Afterwards it draws a gold lightning strike, plus an
 * impact bolt and an expanding dome for the first 8 age units after landing. All geometry is
 * centred on the origin of the pose passed to collect, and culling uses the hazard's own combat
 * bounds.
 */
package net.pelmetra.myriadcalamity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.pelmetra.myriadcalamity.entity.DivineThunderHazard;

import org.joml.Matrix4f;

public final class DivineThunderHazardRenderer extends CombatEntityRenderer<DivineThunderHazard> {
    /**
     * Height of the strike column above the hazard origin, passed to the strike effect.
     */
    private static final double BOLT_HEIGHT = 96.0;

    public DivineThunderHazardRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0F;
    }

    @Override
    protected void collect(
            DivineThunderHazard hazard,
            float partial,
            PoseStack pose,
            CombatGeometry buffers,
            int light
    ) {
        float age = hazard.age(partial);
        int windup = hazard.windup();
        // Nothing is drawn before age 0 or once windup plus duration has passed; with windup 20
        // and duration 10, drawing covers ages 0 up to 30.
        if (age < 0.0F || age >= windup + hazard.duration()) return;

        Matrix4f mat = pose.last().pose();
        Vec3 center = Vec3.ZERO;

        if (hazard.isWarning(partial)) {
            VertexConsumer v = buffers.quads();
            // Math.max keeps a zero windup from dividing by zero; with windup 20, age 5 gives a
            // charge of 0.25.
            float charge = Mth.clamp(age / Math.max(1, windup), 0.0F, 1.0F);
            DivineDragonVfx.sacredThunderSeal(
                    v, mat, center, hazard.radius(), charge, age, hazard.isLocked());
        } else {
            // With a shader pack the strike uses the additive layer instead of the plain quad
            // buffer.
            VertexConsumer v = ShaderPackSupport.active()
                    ? CombatEffectRenderLayer.additive(buffers)
                    : buffers.quads();
            float landed = age - windup;
            // Strike width follows the radius but is capped at 3.6; locked hazards use 0.44
            // instead of 0.34.
            YangJianLightningEffects.strike(
                    v, mat, center,
                    BOLT_HEIGHT,
                    Math.min(3.6, hazard.radius() * 0.98),
                    hazard.isLocked() ? 0.44 : 0.34,
                    landed, 0, hazard.getId(),
                    DivineDragonVfx.GOLD, 1.0
            );
            if (landed < 8.0F) {
                // Impact effects fade over 8 units: at landed 4 the fade is 0.5^1.25 ≈ 0.42.
                double impFade = Math.pow(1.0 - landed / 8.0, 1.25);
                YangJianVisuals.bolt(
                        v, mat, center.add(0.0, 62.0, 0.0), center,
                        0.42, 4.6, landed * 1.6, hazard.getId() * 19,
                        DivineDragonVfx.GOLD, impFade * 0.85, true
                );
                // The dome grows linearly with landed time, at a rate proportional to the hazard
                // radius.
                DivineDragonVfx.shockwaveDome(
                        v, mat, center,
                        0.8 + landed * (hazard.radius() * 0.36),
                        0.7 + landed * 0.65,
                        DivineDragonVfx.GOLD, impFade * 0.78
                );
            }
        }
    }

    @Override
    protected AABB getBoundingBoxForCulling(DivineThunderHazard entity) {
        // The culling box comes from the entity's combat bounds rather than the renderer's
        // default.
        return entity.combatRenderBounds();
    }
}

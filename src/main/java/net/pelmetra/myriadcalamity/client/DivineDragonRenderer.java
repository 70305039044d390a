/*
 * Builds the per-frame render state for the dragon boss and its combat effects. extractRenderState
 * poses the shared rig, snapshots body and shell meshes, and stores them, wrapped in an upward
 * translation when groundLift finds the posed rig below the floor outside the arena during the
 * stagger or dissolve. That same lift is passed to collect, so the stagger rings follow the raised
 * head. collect writes the floor rings and the effects for the current action into a
 * CombatGeometry that is built only while the boss is not dissolving. A null mesh marks the
 * concealed intro, and submit then draws nothing.
 */
package net.pelmetra.myriadcalamity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.pelmetra.myriadcalamity.MyriadCalamity;
import net.pelmetra.myriadcalamity.entity.DivineDragon;
import net.pelmetra.myriadcalamity.entity.DivineDragonHitboxes;
import net.pelmetra.myriadcalamity.entity.DivineDragonMath;
import net.pelmetra.myriadcalamity.world.DivineArena;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

/**
 * Renders the divine dragon boss from the {@link DivineDragonModel} rig, scaled by {@link #MODEL_SCALE}.
 */
public final class DivineDragonRenderer extends RiggedBossRenderer<DivineDragon> {
    /**
     * Also used by lifted and groundLift, so the probed height and the lift conversion always
     * match the drawn size.
     */
    public static final float MODEL_SCALE = 2.25F;
    public static final Identifier TEXTURE = MyriadCalamity.id("textures/entity/divine_dragon.png");

    /**
     * Posed in place by setupAnim on every extract, so snapshot must be read right after it,
     * before the next boss reuses the rig.
     */
    private final DivineDragonModel rig;
    /** Reused vertex consumer that records the dragon's lowest vertex height for the grounding probe. */
    private final GroundProbe groundProbe = new GroundProbe();

    public DivineDragonRenderer(EntityRendererProvider.Context context) {
        super(context, 0.0F);
        this.rig = new DivineDragonModel(context.getResourceManager());
    }

    @Override
    protected void scale(RiggedBossRenderer.State state, PoseStack pose) {
        pose.scale(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);
    }

    protected float getFlipDegrees() {
        return 0.0F;
    }

    @Override
    protected AABB getBoundingBoxForCulling(DivineDragon boss) {
        return boss.combatRenderBounds();
    }

    @Override
    public boolean shouldRender(DivineDragon boss, Frustum frustum, double camX, double camY, double camZ) {
        return boss.shouldRender(camX, camY, camZ) && frustum.isVisible(getBoundingBoxForCulling(boss));
    }

    @Override
    public void extractRenderState(DivineDragon boss, RiggedBossRenderer.State state, float partialTick) {
        // The optional fields are reset before the concealment check, so a concealed boss keeps no
        // effects, overlay or translucent mesh type from an earlier call.
        super.extractRenderState(boss, state, partialTick);
        state.texture = TEXTURE;
        state.effects = null;
        state.overlayMesh = null;
        state.meshType = null;
        // Returning here skips rig posing, and the null mesh is what submit tests to draw nothing.
        if (boss.isIntroConcealed(partialTick)) {
            state.mesh = null;
            return;
        }

        // Must be set before groundLift, whose probe rotates by state.bodyRot.
        state.bodyRot = Mth.rotLerp(partialTick, boss.yBodyRotO, boss.yBodyRot);

        int ai = boss.action();
        // The arena counts when either the boss flag is set or the boss stands in the arena
        // dimension.
        boolean inArena = boss.isArenaBoss() || boss.level().dimension().equals(DivineArena.LEVEL);
        boolean dying = boss.isDissolving();
        if (dying) {
            // Translucent while dissolving.
            state.meshType = RenderTypes.entityTranslucent(TEXTURE);
        }

        // setupAnim has to run first; snapshot reads the pose it just set.
        this.rig.setupAnim(boss, partialTick);
        DivineDragonModel.Geometry frame = this.rig.snapshot();

        // Outside the arena, the stagger pose (action 19) and the dissolve are lifted so their
        // lowest vertex does not sink below the floor.
        double lift = !inArena && (ai == DivineDragon.STAGGER_COLLAPSE || dying) ? groundLift(state, frame) : 0.0;
        // The unwrapped meshes are used when no lift is needed, which includes every frame inside
        // the arena.
        state.mesh = lift > 0.0
                ? lifted(frame.body(), lift, state.scale)
                : frame.body();

        // An invisible boss still gets its body mesh but loses the translucent shell overlay.
        if (!boss.isInvisible()) {
            RiggedBossRenderer.Mesh shell = lift > 0.0
                    ? lifted(frame.shell(), lift, state.scale)
                    : frame.shell();
            // The lambda captures the shell chosen above, so any lift is carried into the overlay
            // draw.
            state.overlayMesh = new RiggedBossRenderer.OverlayMesh(RenderTypes.entityTranslucentCullItemTarget(TEXTURE),
                    (pose, vertices, packedLight, overlay, packedColor) -> {
                        // Skip the translucent shell during the shader pack's shadow pass.
                        if (ShaderPackSupport.pass() == ShaderPackSupport.Pass.SHADOW) {
                            return;
                        }
                        shell.draw(pose, vertices, packedLight, overlay, packedColor);
                    });
        }

        // Effects are built with a fresh identity PoseStack, so every effect position is relative
        // to the entity origin and unrotated.
        if (!dying) {
            state.effects = new CombatGeometry();
            // lift is forwarded so the stagger rings sample the head at its raised height.
            collect(boss, partialTick, new PoseStack(), state.effects, inArena, lift);
        }
    }

    @Override
    public void submit(RiggedBossRenderer.State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        // Nothing is drawn while the intro conceals the boss.
        if (state.mesh != null) {
            super.submit(state, pose, collector, camera);
        }
    }

    /**
     * Wraps a mesh so it is drawn raised by a render-space lift, converted into model space
     * through the entity scale and {@link #MODEL_SCALE}.
     */
    private static RiggedBossRenderer.Mesh lifted(RiggedBossRenderer.Mesh mesh, double lift, float entityScale) {
        // The render-space lift is divided by the combined scale and negated to match the rig's
        // y-flipped model space (see the probe's -MODEL_SCALE y factor); e.g. lift 0.9 at entity
        // scale 1 gives 0.9 / 2.25 = 0.4, translated as -0.4. The 0.0001 floor avoids dividing by
        // a zero scale.
        double modelLift = -lift / Math.max(0.0001F, entityScale * MODEL_SCALE);
        return (pose, vertices, light, overlay, tint) -> {
            // Push and pop keep the translation from leaking into later draws that share this
            // pose.
            pose.pushPose();
            pose.translate(0.0, modelLift, 0.0);
            mesh.draw(pose, vertices, light, overlay, tint);
            pose.popPose();
        };
    }

    /** How far the lowest vertex of the posed rig sits below the floor (render y = 0), or 0. */
    private double groundLift(RiggedBossRenderer.State state, DivineDragonModel.Geometry frame) {
        // The probe pose starts at the entity origin and applies entity scale, body rotation and
        // the flipped model scale, so recorded heights are render-space y where the floor is 0.
        PoseStack probePose = new PoseStack();
        float entityScale = state.scale;
        probePose.scale(entityScale, entityScale, entityScale);
        setupRotations(state, probePose, state.bodyRot, entityScale);
        probePose.scale(-MODEL_SCALE, -MODEL_SCALE, MODEL_SCALE);
        probePose.translate(0.0F, -1.501F, 0.0F);
        // The probe is a shared field, so it is reseeded on every call. Seeding at 0.001 means
        // only vertices below that count: a lowest y of -0.8 yields a lift of 0.001 + 0.8 = 0.801,
        // while a rig entirely above the floor yields 0.
        this.groundProbe.lowestY = 0.001F;
        // Light, overlay and colour are ignored by the probe; both meshes are drawn so whichever
        // reaches lower sets the lift.
        frame.body().draw(probePose, groundProbe, 0, 0, -1);
        frame.shell().draw(probePose, groundProbe, 0, 0, -1);
        return Math.max(0.0, 0.001 - this.groundProbe.lowestY);
    }

    /** Records the lowest transformed y of everything drawn into it; all other vertex calls no-op. */
    private static final class GroundProbe implements VertexConsumer {
        private float lowestY;

        @Override
        public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
            return this.addVertex(pose.pose(), x, y, z);
        }

        @Override
        public VertexConsumer addVertex(Matrix4fc matrix, float x, float y, float z) {
            // The row-1 dot product of the matrix with (x, y, z, 1), i.e. only the transformed
            // height is computed.
            float height = matrix.m01() * x + matrix.m11() * y + matrix.m21() * z + matrix.m31();
            this.lowestY = Math.min(this.lowestY, height);
            return this;
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            // Untransformed vertices are taken as already in probe space.
            this.lowestY = Math.min(this.lowestY, y);
            return this;
        }

        public void addVertex(float x, float y, float z, int packedColor, float u, float v, int packedOverlay, int packedLight, float normalX, float normalY, float normalZ) {
            this.lowestY = Math.min(this.lowestY, y);
        }

        /**
         * The attribute setters record nothing and return this, so chained vertex calls from the
         * meshes still work.
         */
        @Override
        public VertexConsumer setColor(int color) {
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            return this;
        }

        public VertexConsumer setUv1(int u, int v) {
            return this;
        }

        public VertexConsumer setUv2(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
            return this;
        }

        @Override
        public VertexConsumer setLineWidth(float width) {
            return this;
        }
    }

    private static void collect(DivineDragon boss, float partialTick, PoseStack pose, CombatGeometry buffers, boolean inArena, double lift) {
        VertexConsumer v = buffers.quads();
        Matrix4f mat = pose.last().pose();
        // Inside the arena the floor is pinned at world y 129.05, so a boss at y 150 gets -20.95;
        // elsewhere the floor sits a fixed 21 below the entity.
        double floorOffset = inArena ? 129.05 - boss.getY() : -21.0;
        int ai = boss.action();
        // Clamped so any negative age is treated as 0 in all the timing checks below.
        float actionAge = Math.max(0.0F, boss.actionAge(partialTick));

        // Jade floor rings: fade in late in the intro (action 1), then pulse steadily.
        double barrierFade = ai == DivineDragon.INTRO_AWAKEN ? Mth.clamp((actionAge - DivineDragonMath.INTRO_REVEAL_TICK) / 24.0F, 0.0F, 1.0F) : 1.0;
        // The pulse swings between 0.72 and 1.0 and is multiplied by the intro fade, which rises
        // from 0 to 1 over the 24 ticks after the reveal tick, e.g. 12 ticks after it the fade is
        // 0.5.
        double pulse = (0.72 + 0.28 * Math.sin((boss.tickCount + partialTick) * 0.08)) * barrierFade;
        Vec3 base = new Vec3(0.0, floorOffset, 0.0);
        // Nearly invisible rings, such as before the intro reveal, are skipped entirely.
        if (pulse > 0.02) {
            YangJianVisuals.ring(v, mat, base, DivineDragonMath.EXCLUSION_RADIUS, 0.38, YangJianVisuals.tint(DivineDragonVfx.JADE.body(), 0.26 * pulse));
            // Raised 0.05 so the thin bright core ring lies just above the wide faint ring instead
            // of in the same plane.
            YangJianVisuals.ring(v, mat, base.add(0.0, 0.05, 0.0), DivineDragonMath.EXCLUSION_RADIUS, 0.10, YangJianVisuals.tint(DivineDragonVfx.JADE.core(), 0.48 * pulse));
        }

        // Interpolated the same way as in extractRenderState, so the effects turn with the body.
        float bodyRot = Mth.rotLerp(partialTick, boss.yBodyRotO, boss.yBodyRot);
        // 11 ticks equals the trail's 0.55s sample floor; from there on the sample window never
        // runs backward.
        if (boss.isSwordSlashAction(ai) && actionAge > 11.0F) {
            renderSwordSwingTrail(v, mat, boss, ai, actionAge, bodyRot);
        }
        if (ai == DivineDragon.SWEEPING_GALE_BREATH && actionAge >= 10.0F && actionAge <= 132.0F) {
            renderGaleBreath(v, mat, boss, actionAge, bodyRot, floorOffset);
        }
        if (ai == DivineDragon.SKY_BITE_THROW) {
            renderSkyBiteVisuals(v, mat, boss, actionAge, floorOffset);
        }
        if (ai == DivineDragon.STAGGER_COLLAPSE) {
            // Stagger: pulsing gold rings below the head.
            double sPulse = 0.65 + 0.35 * Math.sin(actionAge * 0.35);
            // The head is sampled from the stagger clip, with lift as the vertical offset so the
            // rings stay under a raised head.
            float time = DivineDragonMath.staggerAnimationSeconds(actionAge);
            // Head position includes the ground lift.
            double[] head = new double[3];
            DivineDragonHitboxes.sampleWorld("stagger_collapse", time,
                    DivineDragonHitboxes.HEAD, 0.0, lift, 0.0, bodyRot, head);
            Vec3 headRel = new Vec3(head[0], head[1], head[2]);
            YangJianVisuals.ring(v, mat, headRel.add(0.0, -1.5, 0.0), 7.8, 0.28,
                    YangJianVisuals.tint(DivineDragonVfx.GOLD.core(), 0.65 * sPulse));
            // A six-sided polygon ring, 0.2 higher and wider than the gold ring, rotating by 0.14
            // per tick of action age.
            DivineDragonVfx.drawPolygonRing(v, mat, headRel.add(0.0, -1.3, 0.0), 8.6, 6,
                    actionAge * 0.14, 0.16, YangJianVisuals.tint(DivineDragonVfx.GOLD.body(), 0.55 * sPulse));
        }
    }

    /**
     * Sword slash ribbon along the blade path sampled from the action's clip over the last
     * 0.34s; its intensity follows how far the blade travelled in that window.
     */
    private static void renderSwordSwingTrail(VertexConsumer v, Matrix4f mat, DivineDragon boss,
                                              int ai, float actionAge, float bodyRot) {
        String clip = DivineDragon.clipNameForAction(ai);
        // Action age in ticks is converted at 20 ticks per second to clip time.
        float nowSec = actionAge / 20.0F;
        // Sample window: the last 0.34s, never earlier than 0.55s into the clip.
        float firstSec = Math.max(0.55F, nowSec - 0.34F);
        double[] tmpS = new double[3];
        double[] tmpC = new double[3];
        int samples = 9;
        Vec3[] innerPts = new Vec3[samples];
        Vec3[] outerPts = new Vec3[samples];
        double totalTravel = 0.0;
        Vec3 prev = null;
        for (int i = 0; i < samples; i++) {
            // Nine evenly spaced times from firstSec to nowSec, the last at the current pose.
            float tSec = Mth.lerp((float) i / (samples - 1), firstSec, nowSec);
            DivineDragonHitboxes.sampleWorld(clip, tSec, DivineDragonHitboxes.SWORD,
                    0.0, 0.0, 0.0, bodyRot, tmpS);
            DivineDragonHitboxes.sampleWorld(clip, tSec, DivineDragonHitboxes.CHEST,
                    0.0, 0.0, 0.0, bodyRot, tmpC);
            Vec3 sw = new Vec3(tmpS[0], tmpS[1], tmpS[2]);
            Vec3 ch = new Vec3(tmpC[0], tmpC[1], tmpC[2]);
            // Ribbon edges run along the direction from hitbox 2 to hitbox 5.
            Vec3 outDir = sw.subtract(ch);
            // A near-zero sword-to-chest vector falls back to straight up instead of normalizing
            // noise.
            if (outDir.lengthSqr() > 0.0001) {
                outDir = outDir.normalize();
            } else {
                outDir = new Vec3(0.0, 1.0, 0.0);
            }
            // The ribbon spans 3.2 inward and 7.2 outward of the sword point, 10.4 across.
            innerPts[i] = sw.subtract(outDir.scale(3.2));
            outerPts[i] = sw.add(outDir.scale(7.2));
            // Path length of the blade across the window.
            if (prev != null) {
                totalTravel += sw.distanceTo(prev);
            }
            prev = sw;
        }
        // The farther the blade travelled, the brighter the ribbon.
        double speedIntensity = Mth.clamp((totalTravel - 6.0) / 24.0, 0.0, 1.0);
        // With the (travel - 6) / 24 ramp, a travel of 18 gives intensity 0.5, and the ribbon
        // appears only above about 7.2 blocks of travel.
        if (speedIntensity > 0.05) {
            DivineDragonVfx.swordSlashRibbon(v, mat, innerPts, outerPts, speedIntensity * 0.92);
        }
    }

    /**
     * Gale breath: charge rings at the mouth while not firing, otherwise the cyclone beam from
     * the mouth to the swept target on the floor ({@link DivineDragonVfx#galeCycloneBeam}).
     */
    private static void renderGaleBreath(VertexConsumer v, Matrix4f mat, DivineDragon boss,
                                         float actionAge, float bodyRot, double floorOffset) {
        double[] mouthW = new double[3];
        // The mouth is sampled from the gale clip at the current clip time.
        DivineDragonHitboxes.sampleWorld("sweeping_gale_breath", actionAge / 20.0F, DivineDragonHitboxes.MOUTH,
                0.0, 0.0, 0.0, bodyRot, mouthW);
        Vec3 mouthOrigin = new Vec3(mouthW[0], mouthW[1], mouthW[2]);

        double sweepYawDeg = boss.galeBreathYawDeg(actionAge);
        double rad = Math.toRadians(sweepYawDeg);
        // Yaw 0 points along +z, yaw 90 along -x.
        Vec3 dir = new Vec3(-Math.sin(rad), 0.0, Math.cos(rad)).normalize();
        // The beam ends on the floor at the breath target radius, 0.55 above the floor offset.
        Vec3 endTarget = dir.scale(boss.breathTargetRadius()).add(0.0, floorOffset + 0.55, 0.0);
        if (!DivineDragonMath.isGaleBreathFiring(actionAge)) {
            // Until tick 128, a non-firing frame shows the charge rings; after it, nothing is
            // drawn.
            if (actionAge <= 128.0F) {
                // Charge-up: jade and sakura rings around the mouth, tightening as the charge builds.
                float charge = actionAge < 24.0F
                        ? Mth.clamp((actionAge - 10.0F) / 14.0F, 0.0F, 1.0F)
                        : Mth.clamp((actionAge - 72.0F) / 8.0F, 0.25F, 1.0F);
                // Before tick 24 charge ramps from tick 10, e.g. tick 17 gives 0.5; from 24 to 72
                // it holds at 0.25, then ramps to 1 by tick 80. The jade ring shrinks from 5.52 at
                // charge 0 to 2.64 at charge 1.
                double reach = 4.8 * (1.15 - 0.6 * charge);
                Vec3 side = new Vec3(-dir.z, 0.0, dir.x);
                Vec3 up = new Vec3(0.0, 1.0, 0.0);
                DivineDragonVfx.orientedRing(v, mat, mouthOrigin, side, up, reach, 0.28, YangJianVisuals.tint(DivineDragonVfx.JADE.core(), 0.78 * charge));
                DivineDragonVfx.orientedRing(v, mat, mouthOrigin, side, up, 7.2 * (1.1 - 0.5 * charge), 0.20, YangJianVisuals.tint(DivineDragonVfx.SAKURA.body(), 0.52 * charge));
                return;
            }
            return; // nothing once the breath is over
        }
        float fade;
        // Each burst fades in over 3 ticks from tick 24 or 80 and out over the last 4 ticks before
        // 72 or 128, e.g. tick 70 gives (72 - 70) / 4 = 0.5.
        if (actionAge <= 72.0F) {
            fade = actionAge > 68.0F ? (72.0F - actionAge) / 4.0F : Math.min(1.0F, (actionAge - 24.0F) / 3.0F);
        } else {
            fade = actionAge > 124.0F ? (128.0F - actionAge) / 4.0F : Math.min(1.0F, (actionAge - 80.0F) / 3.0F);
        }
        // The entity id, offset by 17, seeds the beam's per-boss variation.
        DivineDragonVfx.galeCycloneBeam(v, mat, mouthOrigin, endTarget, actionAge, fade, boss.getId() + 17);
    }

    /**
     * Sky bite: the floor danger corridor during grab state 1, and the thunder prison at the
     * recorded grab point (entity-relative) during grab state 3.
     */
    private static void renderSkyBiteVisuals(VertexConsumer v, Matrix4f mat, DivineDragon boss,
                                             float actionAge, double floorOffset) {
        int gs = boss.grabState();
        // The corridor shows for the first 42 ticks of the telegraph, switching its final flag on
        // from tick 24.
        if (gs == DivineDragon.GRAB_TELEGRAPH && actionAge <= 42.0F) {
            double rad = Math.toRadians(boss.grabCorridorYawDeg());
            Vec3 dir = new Vec3(-Math.sin(rad), 0.0, Math.cos(rad)).normalize();
            Vec3 originFloor = new Vec3(0.0, floorOffset + 0.09, 0.0);
            DivineDragonVfx.grabDangerCorridor(v, mat, originFloor, dir, DivineDragonMath.GRAB_CORRIDOR_MIN_RANGE,
                    DivineDragonMath.GRAB_CORRIDOR_MAX_RANGE, DivineDragonMath.GRAB_CORRIDOR_HALF_WIDTH,
                    actionAge, actionAge >= 24.0F);
        }
        if (gs == DivineDragon.GRAB_AIR_THUNDER && actionAge >= 56.0F && actionAge <= 120.0F) {
            // The recorded grab point is turned into an offset from the boss, because effect
            // geometry is drawn from the entity origin.
            Vec3 airRel = new Vec3(boss.grabAirX() - boss.getX(),
                    boss.grabAirY() - boss.getY(), boss.grabAirZ() - boss.getZ());
            // Offset 73 gives the prison a seed distinct from the gale beam's.
            DivineDragonVfx.skyThunderPrison(v, mat, airRel, actionAge, boss.getId() + 73);
        }
    }

}

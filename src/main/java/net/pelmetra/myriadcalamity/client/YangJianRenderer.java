/*
 * Builds Yang Jian's per-frame render state: the base renderer fills the shared fields, then this
 * sets the texture and body mesh, poses the rig for the partial tick and records the weapon into a
 * CombatGeometry stored on the state. While the boss is transitioning, the blade and ground
 * effects are added to the same geometry. Culling uses the boss's combatRenderBounds instead of
 * the default box.
 */
package net.pelmetra.myriadcalamity.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.pelmetra.myriadcalamity.MyriadCalamity;
import net.pelmetra.myriadcalamity.entity.YangJian;

/**
 * Draws Yang Jian from its rig with the tri-pointed blade in hand, and during the transition the
 * blade's and the ground's effects (YangJianTransitionEffects).
 */
public final class YangJianRenderer extends RiggedBossRenderer<YangJian> {
    public static final Identifier TEXTURE = MyriadCalamity.id("textures/entity/yang_jian.png");

    private final YangJianModel model;

    public YangJianRenderer(EntityRendererProvider.Context context) {
        super(context, 0.6F);
        this.model = new YangJianModel(context.getResourceManager());
    }

    @Override
    protected AABB getBoundingBoxForCulling(YangJian boss) {
        return boss.combatRenderBounds();
    }

    @Override
    public void extractRenderState(YangJian boss, RiggedBossRenderer.State state, float partialTick) {
        super.extractRenderState(boss, state, partialTick);
        state.texture = TEXTURE;
        state.mesh = model::renderBody;
        // The model is one instance shared by every boss this renderer draws, so it is posed for
        // this boss here, before the weapon below is posed and recorded from it.
        model.setupAnim(boss, partialTick);
        // rotLerp interpolates the short way round: from 350 to 10 at half a tick it gives 360,
        // not 180.
        float bodyYaw = Mth.rotLerp(partialTick, boss.yBodyRotO, boss.yBodyRot);
        // The effects are relative to the boss's feet, world-aligned, as submit replays them.
        CombatGeometry effects = new CombatGeometry();
        PoseStack pose = new PoseStack();
        pose.pushPose();
        pose.mulPose(model.weaponPose(bodyYaw));
        effects.mesh(pose, RenderTypes.entityCutout(TEXTURE),
                (stack, vertices) -> model.renderWeapon(stack, vertices, state.lightCoords, OverlayTexture.NO_OVERLAY));
        // After the pop, pose.last() is the fresh stack's identity again, so the transition
        // effects start from the feet frame, not the weapon's.
        pose.popPose();
        if (boss.transitioning()) {
            YangJianTransitionEffects.weapon(boss, model, partialTick, effects.quads(), pose.last().pose());
            YangJianTransitionEffects.ground(boss, partialTick, pose, effects, new Vec3(state.x, state.y, state.z));
        }
        state.effects = effects;
    }
}

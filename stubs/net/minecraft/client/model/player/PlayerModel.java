// Stand-in for Minecraft's PlayerModel (plain stand-in host, see README): the humanoid model of players, wide or slim armed.
package net.minecraft.client.model.player;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public class PlayerModel extends HumanoidModel<AvatarRenderState> {
    /** Slim arms are a pixel narrower; the stand-in's cubes are the wide ones either way. */
    public PlayerModel(ModelPart root, boolean slim) { super(root); }
}

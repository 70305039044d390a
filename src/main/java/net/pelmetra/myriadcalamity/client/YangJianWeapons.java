/*
 * Loads the thrown sword's mesh from the mod's resources once, when constructed, and draws it on
 * request with the caller's pose, light, overlay and colour.
 */
package net.pelmetra.myriadcalamity.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.server.packs.resources.ResourceManager;

/** Yang Jian's thrown weapons (mesh/yang_jian_weapons.json): the flying sword, its tip along -Y. */
final class YangJianWeapons {
	private final BossGeoMesh sword;

	YangJianWeapons(ResourceManager resources) {
		sword = new BossGeoMesh("sword", YangJianModel.read(resources, "mesh/yang_jian_weapons.json").getAsJsonArray("sword"));
	}

	void renderSword(PoseStack pose, VertexConsumer buffer, int light, int overlay, int color) {
		sword.draw(pose, buffer, light, overlay, color, false, false);
	}
}

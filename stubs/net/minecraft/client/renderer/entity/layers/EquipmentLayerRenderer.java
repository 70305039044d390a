// Stand-in for Minecraft's EquipmentLayerRenderer (plain stand-in host, see README): draws a worn item over a model, its
// cubes in the armour type textured by the item's id (there are no equipment assets in the stand-in).
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

public class EquipmentLayerRenderer {
    public void submit(ItemStack stack, ModelPart model, PoseStack pose, SubmitNodeCollector collector, int light) {
        model.submit(pose, collector, RenderTypes.armorCutoutNoCull(BuiltInRegistries.ITEM.getKey(stack.getItem())), light,
                OverlayTexture.NO_OVERLAY, -1);
    }
}

// Stand-in for Minecraft's ModelLayers (plain stand-in host, see README): the model layers the mod's renderers bake.
package net.minecraft.client.model.geom;

import net.minecraft.client.renderer.entity.ArmorModelSet;
import net.minecraft.resources.Identifier;

public final class ModelLayers {
    private ModelLayers() {}

    public static final ModelLayerLocation PLAYER = new ModelLayerLocation(Identifier.withDefaultNamespace("player"), "main");
    /** The player's armour: the inner layer (legs) a little and the outer ones a little more inflated than the body. */
    public static final ArmorModelSet<ModelLayerLocation> PLAYER_ARMOR = new ArmorModelSet<>(
            new ModelLayerLocation(Identifier.withDefaultNamespace("player"), "helmet"),
            new ModelLayerLocation(Identifier.withDefaultNamespace("player"), "chestplate"),
            new ModelLayerLocation(Identifier.withDefaultNamespace("player"), "leggings"),
            new ModelLayerLocation(Identifier.withDefaultNamespace("player"), "boots"));
}

// Stand-in for Minecraft's EntityRendererProvider (plain stand-in host, see README): makes a renderer from the context.
package net.minecraft.client.renderer.entity;

import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    /** What renderers are built with: the client's resources. */
    class Context {
        private final ResourceManager resources;

        public Context(ResourceManager resources) { this.resources = resources; }

        public ResourceManager getResourceManager() { return resources; }

        /**
         * Each context makes its own model set and equipment renderer here, while the game's
         * context is handed the client's shared model set.
         */
        private final net.minecraft.client.model.geom.EntityModelSet models = new net.minecraft.client.model.geom.EntityModelSet();
        private final net.minecraft.client.renderer.entity.layers.EquipmentLayerRenderer equipment =
                new net.minecraft.client.renderer.entity.layers.EquipmentLayerRenderer();

        public net.minecraft.client.model.geom.EntityModelSet getModelSet() { return models; }
        public net.minecraft.client.model.geom.ModelPart bakeLayer(net.minecraft.client.model.geom.ModelLayerLocation layer) {
            return models.bakeLayer(layer);
        }
        public net.minecraft.client.renderer.entity.layers.EquipmentLayerRenderer getEquipmentRenderer() { return equipment; }
    }
}

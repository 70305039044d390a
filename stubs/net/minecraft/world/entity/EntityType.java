// Stand-in for Minecraft's EntityType (plain stand-in host, see README): a factory with the entity's size.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Zombie> ZOMBIE = vanilla("zombie", Builder.of(Zombie::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = vanilla("player",
            Builder.<net.minecraft.world.entity.player.Player>of((type, level) -> null, MobCategory.MISC).sized(0.6F, 1.8F));

    private final EntityFactory<T> factory;
    private final float width, height;

    /**
     * The category is dropped here, so this stub keeps no mob category and offers no getCategory,
     * unlike Minecraft's EntityType.
     */
    private EntityType(EntityFactory<T> factory, MobCategory category, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> vanilla(String name, Builder<T> builder) {
        EntityType<T> type = builder.build(ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(name)));
        net.minecraft.core.Registry.register(BuiltInRegistries.ENTITY_TYPE, Identifier.withDefaultNamespace(name), type);
        return type;
    }

    /**
     * The reason is ignored and no feature check is made, so the factory's entity is always
     * returned; Minecraft returns null for a type not enabled in the level's features.
     */
    public T create(Level level, EntitySpawnReason reason) { return factory.create(this, level); }
    public float getWidth() { return width; }
    public float getHeight() { return height; }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F, height = 1.8F;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * The key is ignored here, whereas Minecraft's builder uses it for the type's description
         * id and loot table.
         */
        public EntityType<T> build(ResourceKey<EntityType<?>> key) { return new EntityType<>(factory, category, width, height); }
    }
    public static final EntityType<net.minecraft.world.entity.monster.skeleton.Skeleton> SKELETON = vanilla("skeleton",
            Builder.of(net.minecraft.world.entity.monster.skeleton.Skeleton::new, MobCategory.MONSTER).sized(0.6F, 1.99F));
    public static final EntityType<net.minecraft.world.entity.projectile.arrow.Arrow> ARROW = vanilla("arrow",
            Builder.<net.minecraft.world.entity.projectile.arrow.Arrow>of(net.minecraft.world.entity.projectile.arrow.Arrow::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final EntityType<net.minecraft.world.entity.monster.Ravager> RAVAGER = vanilla("ravager",
            Builder.of(net.minecraft.world.entity.monster.Ravager::new, MobCategory.MONSTER).sized(1.95F, 2.2F));

    public String getDescriptionId() {
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return "entity." + id.getNamespace() + "." + id.getPath();
    }

    public static final EntityType<net.minecraft.world.entity.item.ItemEntity> ITEM = vanilla("item",
            Builder.<net.minecraft.world.entity.item.ItemEntity>of(net.minecraft.world.entity.item.ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = vanilla("lightning_bolt",
            Builder.<LightningBolt>of(LightningBolt::new, MobCategory.MISC).sized(0.0F, 0.0F));
    public static final EntityType<net.minecraft.world.entity.animal.equine.SkeletonHorse> SKELETON_HORSE = vanilla("skeleton_horse",
            Builder.<net.minecraft.world.entity.animal.equine.SkeletonHorse>of(net.minecraft.world.entity.animal.equine.SkeletonHorse::new,
                    MobCategory.MISC).sized(1.3964844F, 1.6F));

    // The vanilla projectiles the Steve boss throws and the primed TNT, sizes and dangers.
    public static final EntityType<net.minecraft.world.entity.projectile.hurtingprojectile.windcharge.WindCharge> WIND_CHARGE = vanilla("wind_charge",
            Builder.<net.minecraft.world.entity.projectile.hurtingprojectile.windcharge.WindCharge>of(
                    net.minecraft.world.entity.projectile.hurtingprojectile.windcharge.WindCharge::new, MobCategory.MISC).sized(0.3125F, 0.3125F));
    public static final EntityType<net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownSplashPotion> SPLASH_POTION = vanilla("splash_potion",
            Builder.<net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownSplashPotion>of(
                    net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownSplashPotion::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<net.minecraft.world.entity.item.PrimedTnt> TNT = vanilla("tnt",
            Builder.<net.minecraft.world.entity.item.PrimedTnt>of(net.minecraft.world.entity.item.PrimedTnt::new, MobCategory.MISC).sized(0.98F, 0.98F));

    public EntityDimensions getDimensions() { return EntityDimensions.scalable(width, height); }

    /** Lava and magma harm what stands in or on them. */
    public boolean isBlockDangerous(net.minecraft.world.level.block.state.BlockState state) { return state.isDangerous(); }
}

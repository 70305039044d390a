// Stand-in for Minecraft's DamageSource (plain stand-in host, see README): a damage type with the causing entities.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.tags.TagKey;

public class DamageSource {
    private final ResourceKey<DamageType> type;
    private final Entity direct, causing;

    public DamageSource(ResourceKey<DamageType> type, Entity direct, Entity causing) {
        this.type = type;
        this.direct = direct;
        this.causing = causing;
    }

    public boolean is(ResourceKey<DamageType> key) { return type.equals(key); }
    public Entity getEntity() { return causing; }
    public Entity getDirectEntity() { return direct; }
    public String getMsgId() { return type.identifier().getPath(); }

    @Override public String toString() { return type.identifier().toString(); }
    public boolean is(TagKey<DamageType> tag) { return tag.contains(type); }
    /** The damage type itself (its message id), equal for sources of the same type. */
    public DamageType type() { return new DamageType(getMsgId(), 0.1F); }
}

// Stand-in for Minecraft's SynchedEntityData (plain stand-in host, see README): an entity's synched values, copied to its
// client twin each tick.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final Entity entity;
    private final Map<Integer, Object> values;

    private SynchedEntityData(Entity entity, Map<Integer, Object> values) {
        this.entity = entity;
        this.values = values;
    }

    public static <T> EntityDataAccessor<T> defineId(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        // One counter is shared by every class and the owner is ignored; Minecraft numbers ids per
        // entity class, following on from the parent class's count.
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor.id())) throw new IllegalArgumentException("Unknown synched data " + accessor.id());
        return (T) values.get(accessor.id());
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        Object old = get(accessor);
        values.put(accessor.id(), value);
        if (!java.util.Objects.equals(old, value)) entity.onSyncedDataUpdated(accessor);
    }

    /** Copies every value of the server entity into its client twin, firing the twin's update hook for each change. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void copyFrom(SynchedEntityData source, Map<Integer, EntityDataAccessor<?>> accessors) {
        source.values.forEach((id, value) -> {
            EntityDataAccessor accessor = accessors.get(id);
            set(accessor, value == null ? null : accessor.serializer().copy(value));
        });
    }

    public static class Builder {
        private final Entity entity;
        private final Map<Integer, Object> values = new HashMap<>();
        private final Map<Integer, EntityDataAccessor<?>> accessors = new HashMap<>();

        public Builder(Entity entity) { this.entity = entity; }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            // A repeated id quietly replaces the earlier value here, where Minecraft's builder
            // throws.
            values.put(accessor.id(), value);
            accessors.put(accessor.id(), accessor);
            return this;
        }

        public Map<Integer, EntityDataAccessor<?>> accessors() { return accessors; }

        public SynchedEntityData build() { return new SynchedEntityData(entity, values); }
    }
}

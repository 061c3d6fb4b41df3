// Stand-in for Minecraft 1.21.1's SynchedEntityData: plain, written from the mod's callers.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.entity.Entity;

/**
 * The synced values of one entity, kept per accessor. Client and server share the same entity
 * objects here, so a set is seen by both at once; the owner hears of every change.
 */
public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final Entity owner;
    private final Map<EntityDataAccessor<?>, Object> values;

    private SynchedEntityData(Entity owner, Map<EntityDataAccessor<?>, Object> values) {
        this.owner = owner;
        this.values = values;
    }

    /**
     * Ignores the owner class and numbers accessors from one global counter. Minecraft counts ids
     * per entity class, continuing from its parent classes, and throws past 254.
     */
    public static <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        Object value = values.get(accessor);
        if (value == null && !values.containsKey(accessor)) {
            throw new IllegalArgumentException("Synced data " + accessor + " was never defined for " + owner);
        }
        return (T) value;
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        set(accessor, value, false);
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        Object old = get(accessor);
        if (force || !Objects.equals(old, value)) {
            values.put(accessor, accessor.serializer().copy(value));
            owner.onSyncedDataUpdated(accessor);
        }
    }

    public static class Builder {
        private final Entity owner;
        private final Map<EntityDataAccessor<?>, Object> values = new HashMap<>();

        public Builder(Entity owner) {
            this.owner = owner;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.containsKey(accessor)) {
                throw new IllegalArgumentException("Duplicate synced data " + accessor + " for " + owner.getClass());
            }
            values.put(accessor, accessor.serializer().copy(value));
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(owner, values);
        }
    }
}

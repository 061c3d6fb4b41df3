// Stand-in for Minecraft 1.21.1's EntityDataAccessor: plain, written from the mod's callers.
package net.minecraft.network.syncher;

/** The key of one synced value: an id and the value's serializer. */
public final class EntityDataAccessor<T> {
    /**
     * Equal only to itself; vanilla's accessors are equal when their ids are.
     */
    private final int id;
    private final EntityDataSerializer<T> serializer;

    public EntityDataAccessor(int id, EntityDataSerializer<T> serializer) {
        this.id = id;
        this.serializer = serializer;
    }

    public EntityDataSerializer<T> serializer() {
        return serializer;
    }

    @Override
    public String toString() {
        return "<entity data: " + id + ">";
    }
}

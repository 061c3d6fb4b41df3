// Stand-in for Minecraft 1.21.1's EntityDataSerializer: plain, written from the mod's callers.
package net.minecraft.network.syncher;

/** The kind of a synced value; values are kept in memory, so it only copies mutable ones. */
public interface EntityDataSerializer<T> {
    default T copy(T value) {
        return value;
    }
}

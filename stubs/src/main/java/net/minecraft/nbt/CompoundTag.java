// Stand-in for Minecraft 1.21.1's CompoundTag: plain, written from the mod's callers.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Named saved values, kept in memory. A getter for a missing key (or one of another type) gives
 * 0, false, "" or an empty compound, as saved data does.
 */
public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public Set<String> getAllKeys() {
        return values.keySet();
    }

    public void put(String key, Tag tag) {
        values.put(key, tag);
    }

    public CompoundTag getCompound(String key) {
        return values.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public int getInt(String key) {
        return values.get(key) instanceof Number n ? n.intValue() : 0;
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public long getLong(String key) {
        return values.get(key) instanceof Number n ? n.longValue() : 0L;
    }

    public void putFloat(String key, float value) {
        values.put(key, value);
    }

    public float getFloat(String key) {
        return values.get(key) instanceof Number n ? n.floatValue() : 0.0F;
    }

    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    public double getDouble(String key) {
        return values.get(key) instanceof Number n ? n.doubleValue() : 0.0;
    }

    /**
     * Stores a Boolean, where Minecraft stores a byte of 1 or 0.
     */
    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    /**
     * Only a value stored by putBoolean reads as true here, and getInt on that key gives 0. In
     * Minecraft, getBoolean reads any non-zero number as true, and getInt on a boolean key gives 1
     * or 0.
     */
    public boolean getBoolean(String key) {
        return values.get(key) instanceof Boolean b && b;
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public String getString(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    public void putUUID(String key, UUID value) {
        values.put(key, value);
    }

    public boolean hasUUID(String key) {
        return values.get(key) instanceof UUID;
    }

    public UUID getUUID(String key) {
        if (!(values.get(key) instanceof UUID uuid)) {
            throw new IllegalArgumentException("No UUID under " + key);
        }
        return uuid;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((key, value) -> copy.values.put(key, value instanceof Tag tag ? tag.copy() : value));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag other && other.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        values.forEach((key, value) -> {
            if (out.length() > 1) out.append(',');
            out.append(key).append(':').append(value instanceof String s ? '"' + s + '"' : value);
        });
        return out.append('}').toString();
    }
}

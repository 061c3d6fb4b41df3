// Stand-in for Minecraft 1.21.1's AttributeMap: plain, written from the mod's callers.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

/** The attribute instances of one entity. */
public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    void put(AttributeInstance instance) {
        instances.put(instance.getAttribute(), instance);
    }

    @Nullable
    public AttributeInstance getInstance(Attribute attribute) {
        return instances.get(attribute);
    }

    /** The live value, or the attribute's default when the entity lacks it. */
    public double getValue(Attribute attribute) {
        // For a missing attribute the game throws IllegalArgumentException instead.
        AttributeInstance instance = instances.get(attribute);
        return instance == null ? attribute.getDefaultValue() : instance.getValue();
    }

    public Collection<AttributeInstance> getInstances() {
        return instances.values();
    }
}

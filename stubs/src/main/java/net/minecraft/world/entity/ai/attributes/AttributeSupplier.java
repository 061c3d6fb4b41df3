// Stand-in for Minecraft 1.21.1's AttributeSupplier: plain, written from the mod's callers.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

/** The attributes an entity type starts with and their base values. */
public class AttributeSupplier {
    private final Map<Attribute, Double> baseValues;

    private AttributeSupplier(Map<Attribute, Double> baseValues) {
        this.baseValues = new LinkedHashMap<>(baseValues);
    }

    public static Builder builder() {
        return new Builder();
    }

    /** A fresh instance per supplied attribute, for a new entity. */
    public AttributeMap createMap() {
        AttributeMap map = new AttributeMap();
        baseValues.forEach((attribute, value) -> map.put(new AttributeInstance(attribute, value)));
        return map;
    }

    public static class Builder {
        private final Map<Attribute, Double> baseValues = new LinkedHashMap<>();

        public Builder add(Attribute attribute) {
            return add(attribute, attribute.getDefaultValue());
        }

        public Builder add(Attribute attribute, double value) {
            baseValues.put(attribute, value);
            return this;
        }

        public AttributeSupplier build() {
            return new AttributeSupplier(baseValues);
        }
    }
}

// Stand-in for NeoForge's EntityAttributeCreationEvent: mod-bus event collecting each living entity type's attributes.
package net.neoforged.neoforge.event.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.neoforged.bus.api.Event;

public class EntityAttributeCreationEvent extends Event {
    private final Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new LinkedHashMap<>();

    public void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        // Checks only this event's entries; NeoForge's also rejects types with vanilla default
        // attributes.
        if (attributes.putIfAbsent(type, supplier) != null) {
            throw new IllegalStateException("Duplicate attribute registration for " + type);
        }
    }

    public Map<EntityType<? extends LivingEntity>, AttributeSupplier> getAttributes() {
        return attributes;
    }
}

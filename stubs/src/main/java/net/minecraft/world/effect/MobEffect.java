// Stand-in for Minecraft 1.21.1's MobEffect: plain, written from the mod's callers.
package net.minecraft.world.effect;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * A kind of status effect. An effect may change one attribute while it lasts, by its amount
 * per level (amplifier + 1).
 */
public class MobEffect {
    private final String name;
    @Nullable
    private Attribute attribute;
    private double amountPerLevel;
    private AttributeModifier.Operation operation;

    public MobEffect(String name) {
        this.name = name;
    }

    /**
     * Only one attribute is kept in this stub, so a second call replaces the first, unlike
     * Minecraft, which keeps one modifier per attribute.
     */
    public MobEffect addAttributeModifier(Attribute attribute, double amountPerLevel, AttributeModifier.Operation operation) {
        this.attribute = attribute;
        this.amountPerLevel = amountPerLevel;
        this.operation = operation;
        return this;
    }

    private ResourceLocation modifierId() {
        return ResourceLocation.withDefaultNamespace("effect." + name);
    }

    public void addAttributeModifiers(AttributeMap attributes, int amplifier) {
        AttributeInstance instance = attribute == null ? null : attributes.getInstance(attribute);
        if (instance != null) {
            instance.removeModifier(modifierId());
            instance.addTransientModifier(new AttributeModifier(modifierId(), amountPerLevel * (amplifier + 1), operation));
        }
    }

    public void removeAttributeModifiers(AttributeMap attributes) {
        AttributeInstance instance = attribute == null ? null : attributes.getInstance(attribute);
        if (instance != null) {
            instance.removeModifier(modifierId());
        }
    }

    @Override
    public String toString() {
        return name;
    }
}

// Stand-in for Minecraft 1.21.1's AttributeModifier: plain, written from the mod's callers.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.ResourceLocation;

/** A change to an attribute, known by its id. */
public record AttributeModifier(ResourceLocation id, double amount, Operation operation) {
    public enum Operation {
        /** Added to the base value. */
        ADD_VALUE,
        /** The base value (after additions) times the amount, added on. */
        ADD_MULTIPLIED_BASE,
        /** The whole value multiplied by 1 + amount. */
        ADD_MULTIPLIED_TOTAL
    }
}

// Stand-in for Minecraft 1.21.1's DataComponentType: plain, written from the mod's callers; a key for a value kept on an ItemStack.
package net.minecraft.core.component;

import net.minecraft.core.registries.BuiltInRegistries;

/**
 * Carries no codecs here, unlike Minecraft's type, which holds its save and network codecs.
 */
public final class DataComponentType<T> {
    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this));
    }
}

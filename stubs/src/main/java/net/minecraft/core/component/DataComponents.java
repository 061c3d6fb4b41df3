// Stand-in for Minecraft 1.21.1's DataComponents: plain, written from the mod's callers.
package net.minecraft.core.component;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomData;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data");

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String name) {
        // The type here has no codecs; Minecraft's component types carry them for saving and
        // syncing the value.
        DataComponentType<T> type = new DataComponentType<>();
        BuiltInRegistries.DATA_COMPONENT_TYPE.register(ResourceLocation.withDefaultNamespace(name), type);
        return type;
    }

    public static void bootstrap() {
    }
}

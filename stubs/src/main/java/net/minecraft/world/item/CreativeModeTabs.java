// Stand-in for Minecraft 1.21.1's CreativeModeTabs: the vanilla tabs the mod names, registered under their vanilla ids.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> SPAWN_EGGS = register("spawn_eggs", "itemGroup.spawnEggs");

    private CreativeModeTabs() {
    }

    private static ResourceKey<CreativeModeTab> register(String name, String titleKey) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        BuiltInRegistries.CREATIVE_MODE_TAB.register(id, CreativeModeTab.builder().title(Component.translatable(titleKey)).build());
        return ResourceKey.create(Registries.CREATIVE_MODE_TAB, id);
    }

    /**
     * Does nothing, unlike Minecraft's bootstrap, which registers the tabs; here a tab is
     * registered when the class loads.
     */
    public static void bootstrap() {
    }
}

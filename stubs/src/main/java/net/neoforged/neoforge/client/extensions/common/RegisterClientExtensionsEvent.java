// Stand-in for NeoForge's RegisterClientExtensionsEvent: plain, written from the mod's callers.
package net.neoforged.neoforge.client.extensions.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;

/** Fired on the mod bus: items register their client extensions here. */
public class RegisterClientExtensionsEvent extends Event {
    private static final Map<Item, IClientItemExtensions> ITEMS = new ConcurrentHashMap<>();

    public void registerItem(IClientItemExtensions extensions, Item... items) {
        for (Item item : items) {
            // A second registration replaces; NeoForge throws instead.
            ITEMS.put(item, extensions);
        }
    }

    static IClientItemExtensions forItem(Item item) {
        return ITEMS.getOrDefault(item, IClientItemExtensions.DEFAULT);
    }
}

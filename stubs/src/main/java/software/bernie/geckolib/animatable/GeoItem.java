// Stand-in for GeckoLib's GeoItem: plain, written from the mod's callers.
package software.bernie.geckolib.animatable;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import software.bernie.geckolib.animatable.client.GeoRenderProvider;

/**
 * A GeckoLib animatable item. Each stack gets its own animation instance through an id kept in
 * the stack's custom data; a stack without one reads as {@link Long#MAX_VALUE}.
 */
public interface GeoItem extends GeoAnimatable {
    String ID_KEY = "GeckoLibID";
    /** The next id to hand out. */
    AtomicLong NEXT_ID = new AtomicLong();

    static long getId(ItemStack stack) {
        var tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return tag.contains(ID_KEY) ? tag.getLong(ID_KEY) : Long.MAX_VALUE;
    }

    static long getOrAssignId(ItemStack stack, ServerLevel level) {
        long id = getId(stack);
        if (id == Long.MAX_VALUE) {
            // This counts from 0 each run; GeckoLib keeps the counter in the level's saved data.
            long assigned = NEXT_ID.getAndIncrement();
            CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putLong(ID_KEY, assigned));
            id = assigned;
        }
        return id;
    }

    /** Hands the item's renderers to the client; the item overrides this when it has any. */
    default void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
    }
}

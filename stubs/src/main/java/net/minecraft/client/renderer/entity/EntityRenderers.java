// Stand-in for Minecraft's EntityRenderers: plain, written from the mod's callers.
package net.minecraft.client.renderer.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** The registered renderer providers by entity type; renderers are made once, on first use. */
public final class EntityRenderers {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();
    private static final Map<EntityType<?>, EntityRenderer<?>> RENDERERS = new LinkedHashMap<>();

    private EntityRenderers() {
    }

    public static synchronized <T extends Entity> void register(EntityType<? extends T> type,
            EntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
        RENDERERS.remove(type);
    }

    /** The renderer of that type, or null when none was registered. */
    @SuppressWarnings("unchecked")
    public static synchronized <T extends Entity> EntityRenderer<T> getRenderer(EntityType<?> type) {
        EntityRendererProvider<?> provider = PROVIDERS.get(type);
        if (provider == null) {
            return null;
        }
        // Made lazily per type here; Minecraft builds every renderer together when resources
        // reload.
        return (EntityRenderer<T>) RENDERERS.computeIfAbsent(type,
                t -> provider.create(new EntityRendererProvider.Context()));
    }
}

// Stand-in for Minecraft's EntityRendererProvider: plain, written from the mod's callers.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

/** Makes the renderer of one entity type. */
@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /** What renderers are made with; the stand-in's renderers need nothing from it. */
    final class Context {
        /**
         * Empty here; Minecraft's context carries the model set, dispatchers and font.
         */
        public Context() {
        }
    }
}

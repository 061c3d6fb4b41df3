// Stand-in for Minecraft's EntityRenderer: plain, written from the mod's callers.
package net.minecraft.client.renderer.entity;

import javax.annotation.Nullable;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

/**
 * Draws one type of entity. {@link #render} gets a pose stack already moved to the entity's
 * position (relative to the camera).
 */
public abstract class EntityRenderer<T extends Entity> {
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    /** Within its render distance and inside the view. */
    public boolean shouldRender(T entity, Frustum frustum, double camX, double camY, double camZ) {
        if (!entity.shouldRender(camX, camY, camZ)) {
            return false;
        }
        if (entity.noCulling) {
            return true;
        }
        AABB box = entity.getBoundingBoxForCulling().inflate(0.5);
        // Unlike Minecraft, there is no fallback box for a NaN or zero-size box and no check for a
        // leash holder in view.
        return frustum.isVisible(box);
    }

    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight) {
    }

    public abstract ResourceLocation getTextureLocation(T entity);

    /** For the render command: what the render since the last call did besides writing vertices, or null. */
    @Nullable
    public String takeRenderNotes() {
        return null;
    }
}

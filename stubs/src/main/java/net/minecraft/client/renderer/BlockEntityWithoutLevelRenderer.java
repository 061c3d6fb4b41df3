// Stand-in for Minecraft's BlockEntityWithoutLevelRenderer: plain, written from the mod's callers.
package net.minecraft.client.renderer;

import javax.annotation.Nullable;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Draws an item stack by code; the item's own renderer extends this. */
public class BlockEntityWithoutLevelRenderer {
    /** Draws the stack, held (or worn) by the holder when not null. */
    public void renderByItem(ItemStack stack, @Nullable LivingEntity holder, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight) {
    }

    /** For the render command: what the render since the last call did besides writing vertices, or null. */
    @Nullable
    public String takeRenderNotes() {
        return null;
    }
}

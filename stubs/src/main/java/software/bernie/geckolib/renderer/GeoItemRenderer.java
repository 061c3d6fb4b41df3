// Stand-in for GeckoLib's GeoItemRenderer: plain, written from the mod's callers.
package software.bernie.geckolib.renderer;

import javax.annotation.Nullable;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;

/**
 * Renders a GeckoLib item: the stack's own animation instance (its GeckoLib id) runs its
 * controllers with the stack (and its holder) as data, then the model's setCustomAnimations; the
 * bones are walked. It writes no geometry of its own.
 */
public class GeoItemRenderer<T extends Item & GeoAnimatable> extends BlockEntityWithoutLevelRenderer {
    protected final GeoModel<T> model;
    private String lastRender;

    public GeoItemRenderer(GeoModel<T> model) {
        this.model = model;
    }

    /**
     * This renderByItem takes the holder. Minecraft's takes a display context and an overlay
     * instead.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void renderByItem(ItemStack stack, @Nullable LivingEntity holder, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight) {
        T animatable = (T) stack.getItem();
        long instanceId = GeoItem.getId(stack);
        AnimationState<T> state = new AnimationState<>(0, 0);
        state.setData(DataTickets.ITEMSTACK, stack);
        if (holder != null) {
            state.setData(DataTickets.ENTITY, holder);
        }
        poseStack.pushPose();
        BakedGeoModel baked = model.getBakedModel(model.getModelResource(animatable));
        model.handleAnimations(animatable, instanceId, state, animatable.getTick(holder));
        RenderType renderType = model.getRenderType(animatable, model.getTextureResource(animatable));
        int[] counts = GeoRenderer.walkBones(poseStack, baked);
        lastRender = GeoRenderer.describe(model, animatable, instanceId, baked, counts, renderType);
        poseStack.popPose();
    }

    @Override
    public String takeRenderNotes() {
        String notes = lastRender;
        lastRender = null;
        return notes;
    }
}

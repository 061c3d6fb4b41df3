// Stand-in for GeckoLib's GeoArmorRenderer: plain, written from the mod's callers.
package software.bernie.geckolib.renderer;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;

/**
 * Renders a GeckoLib armour piece as a humanoid model: it takes the wearer's body pose, puts it
 * on the armour bones named armorHead, armorBody, armorRightArm, armorLeftArm, armorRightLeg,
 * armorLeftLeg, armorRightBoot and armorLeftBoot, shows only the bones of the worn slot, runs the
 * animations and walks the bones. It writes no geometry of its own.
 */
public class GeoArmorRenderer<T extends Item & GeoItem> extends HumanoidModel<LivingEntity> {
    private static final Map<EquipmentSlot, List<String>> SLOT_BONES = Map.of(
            EquipmentSlot.HEAD, List.of("armorHead"),
            EquipmentSlot.CHEST, List.of("armorBody", "armorRightArm", "armorLeftArm"),
            EquipmentSlot.LEGS, List.of("armorRightLeg", "armorLeftLeg"),
            EquipmentSlot.FEET, List.of("armorRightBoot", "armorLeftBoot"));

    protected final GeoModel<T> model;
    private String lastRender;

    public GeoArmorRenderer(GeoModel<T> model) {
        this.model = model;
    }

    /** Draws the stack worn in that slot, posed like the wearer's body model. */
    @SuppressWarnings("unchecked")
    public void renderArmor(LivingEntity wearer, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> baseModel,
            PoseStack poseStack, MultiBufferSource bufferSource, float partialTick) {
        T animatable = (T) stack.getItem();
        head.copyFrom(baseModel.head);
        body.copyFrom(baseModel.body);
        rightArm.copyFrom(baseModel.rightArm);
        leftArm.copyFrom(baseModel.leftArm);
        rightLeg.copyFrom(baseModel.rightLeg);
        leftLeg.copyFrom(baseModel.leftLeg);

        BakedGeoModel baked = model.getBakedModel(model.getModelResource(animatable));
        pose(baked, "armorHead", head, slot);
        pose(baked, "armorBody", body, slot);
        pose(baked, "armorRightArm", rightArm, slot);
        pose(baked, "armorLeftArm", leftArm, slot);
        pose(baked, "armorRightLeg", rightLeg, slot);
        pose(baked, "armorLeftLeg", leftLeg, slot);
        pose(baked, "armorRightBoot", rightLeg, slot);
        pose(baked, "armorLeftBoot", leftLeg, slot);

        long instanceId = GeoItem.getId(stack);
        AnimationState<T> state = new AnimationState<>(0, partialTick);
        state.setData(DataTickets.ITEMSTACK, stack);
        state.setData(DataTickets.ENTITY, wearer);
        // Nothing is drawn into bufferSource here; GeckoLib's armour renderer writes the bones'
        // cubes into it.
        poseStack.pushPose();
        model.handleAnimations(animatable, instanceId, state, wearer.tickCount + partialTick);
        RenderType renderType = model.getRenderType(animatable, model.getTextureResource(animatable));
        int[] counts = GeoRenderer.walkBones(poseStack, baked);
        lastRender = slot.getName() + ": " + GeoRenderer.describe(model, animatable, instanceId, baked, counts, renderType);
        poseStack.popPose();
    }

    private static void pose(BakedGeoModel baked, String boneName, ModelPart part, EquipmentSlot slot) {
        GeoBone bone = baked.getBone(boneName).orElse(null);
        if (bone == null) {
            return;
        }
        bone.setHidden(!SLOT_BONES.getOrDefault(slot, List.of()).contains(boneName));
        // The bone turns as the body part does; x and y are flipped as the bone space is.
        bone.updateRotation(bone.getInitialSnapshot().getRotX() - part.xRot,
                bone.getInitialSnapshot().getRotY() - part.yRot,
                bone.getInitialSnapshot().getRotZ() + part.zRot);
    }

    @Nullable
    public String takeRenderNotes() {
        String notes = lastRender;
        lastRender = null;
        return notes;
    }
}

// Stand-in for Minecraft's PlayerRenderer: plain, written from the mod's callers.
package net.minecraft.client.renderer.entity.player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.renderer.GeoArmorRenderer;

/**
 * Draws a player: each hand's arm pose (from the held item's client extensions, else empty or
 * holding an item), the player model's setupAnim, then the GeckoLib armour worn and the GeckoLib
 * items held. Only the pose is computed; no geometry is written for the body.
 */
public class PlayerRenderer extends EntityRenderer<Player> {
    private static final ResourceLocation SKIN = ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png");
    private static final EquipmentSlot[] ARMOR = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
    private static final Map<Item, GeoRenderProvider> PROVIDERS = new HashMap<>();

    private final PlayerModel<Player> model = new PlayerModel<>();
    private String lastRender;

    public PlayerRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.5F;
    }

    @Override
    public void render(Player player, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight) {
        HumanoidModel.ArmPose mainPose = armPose(player, InteractionHand.MAIN_HAND);
        HumanoidModel.ArmPose offPose = armPose(player, InteractionHand.OFF_HAND);
        boolean rightHanded = player.getMainArm() == HumanoidArm.RIGHT;
        model.rightArmPose = rightHanded ? mainPose : offPose;
        model.leftArmPose = rightHanded ? offPose : mainPose;

        float bodyYaw = Mth.rotLerp(partialTick, player.yBodyRotO, player.yBodyRot);
        float headYaw = Mth.rotLerp(partialTick, player.yHeadRotO, player.yHeadRot);
        float limbSwing = player.isPassenger() ? 0.0F : player.walkAnimation.position(partialTick);
        float limbSwingAmount = player.isPassenger() ? 0.0F : Math.min(player.walkAnimation.speed(partialTick), 1.0F);
        model.setupAnim(player, limbSwing, limbSwingAmount, player.tickCount + partialTick,
                Mth.wrapDegrees(headYaw - bodyYaw), player.getViewXRot(partialTick));

        List<String> parts = new ArrayList<>();
        parts.add("arm poses right " + model.rightArmPose + ", left " + model.leftArmPose);
        parts.add("right arm " + model.rightArm + "; left arm " + model.leftArm);
        parts.add("body " + model.body + "; right leg " + model.rightLeg + "; left leg " + model.leftLeg);
        for (EquipmentSlot slot : ARMOR) {
            ItemStack stack = player.getItemBySlot(slot);
            GeoRenderProvider provider = provider(stack);
            if (provider != null && provider.getGeoArmorRenderer(player, stack, slot, model) instanceof GeoArmorRenderer<?> armor) {
                armor.renderArmor(player, stack, slot, model, poseStack, bufferSource, partialTick);
                parts.add("armour " + armor.takeRenderNotes());
            }
        }
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            GeoRenderProvider provider = provider(stack);
            BlockEntityWithoutLevelRenderer itemRenderer = provider == null ? null : provider.getGeoItemRenderer();
            if (itemRenderer != null) {
                itemRenderer.renderByItem(stack, player, poseStack, bufferSource, packedLight);
                parts.add("held in " + hand + ": " + itemRenderer.takeRenderNotes());
            }
        }
        lastRender = String.join("\n", parts);
    }

    private static HumanoidModel.ArmPose armPose(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (stack.isEmpty()) {
            return HumanoidModel.ArmPose.EMPTY;
        }
        // Only the item's client extension is asked here. Minecraft's own renderer first picks
        // poses from the item's use animation, such as a drawn bow, blocking or a charged
        // crossbow, before it falls back to ITEM.
        HumanoidModel.ArmPose pose = IClientItemExtensions.of(stack).getArmPose(player, hand, stack);
        return pose != null ? pose : HumanoidModel.ArmPose.ITEM;
    }

    /** The GeckoLib renderers of the stack's item, asked for once per item. */
    private static GeoRenderProvider provider(ItemStack stack) {
        if (stack.isEmpty() || !(stack.getItem() instanceof GeoItem geoItem)) {
            return null;
        }
        return PROVIDERS.computeIfAbsent(stack.getItem(), item -> {
            GeoRenderProvider[] found = new GeoRenderProvider[1];
            geoItem.createGeoRenderer(provider -> found[0] = provider);
            return found[0];
        });
    }

    @Override
    public ResourceLocation getTextureLocation(Player player) {
        // Every player gets this one fixed skin here, unlike Minecraft, where the texture comes
        // from the player's own skin.
        return SKIN;
    }

    @Override
    public String takeRenderNotes() {
        String notes = lastRender;
        lastRender = null;
        return notes;
    }
}

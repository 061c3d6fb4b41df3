/*
 * Gives the heavy mech machine gun a custom arm pose on the client. When the mod-bus client
 * extension registration event fires, the item is given an extension whose getArmPose returns the
 * enum value held by the proxy. That value's transformer lays out both arms and the head as in a
 * crossbow hold, mirrored by which arm is active.
 */
package com.hp.mechafauna.client;

import com.hp.mechafauna.registry.ModItems;

import net.minecraft.client.model.AnimationUtils;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.asm.enumextension.EnumProxy;
import net.neoforged.neoforge.client.IArmPoseTransformer;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

/**
 * Subscribed on the mod event bus and only on the physical client, so the registration method runs
 * once during client setup.
 */
@EventBusSubscriber(modid = "mechafauna", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class HeavyMechMachineGunClientExtensions {

    private HeavyMechMachineGunClientExtensions() {}

    /**
     * Proxy for an extended ArmPose value built from these arguments; the transformer passes
     * whether the arm is the right one, which tells animateCrossbowHold which side leads.
     */
    public static final EnumProxy<HumanoidModel.ArmPose> ARM_POSE_PARAMETERS = new EnumProxy<>(
            HumanoidModel.ArmPose.class, true,
            (IArmPoseTransformer) (model, entity, arm) -> AnimationUtils.animateCrossbowHold(
                    model.rightArm, model.leftArm, model.head, arm == HumanoidArm.RIGHT));

    @SubscribeEvent
    public static void registerClientExtensions(RegisterClientExtensionsEvent event) {
        event.registerItem(new IClientItemExtensions() {
            @Override
            public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
                // The same pose for every entity, hand and stack, since none of the arguments are
                // read.
                return ARM_POSE_PARAMETERS.getValue();
            }
        }, ModItems.HEAVY_MECH_MACHINE_GUN.get());
    }
}

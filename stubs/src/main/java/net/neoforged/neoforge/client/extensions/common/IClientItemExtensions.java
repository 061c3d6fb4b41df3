// Stand-in for NeoForge's IClientItemExtensions: plain, written from the mod's callers.
package net.neoforged.neoforge.client.extensions.common;

import javax.annotation.Nullable;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Client-side behaviour an item registers; a null arm pose leaves the game's own. */
public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {
    };

    @Nullable
    default HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
        return null;
    }

    /** The extensions registered for the stack's item, or {@link #DEFAULT}. */
    static IClientItemExtensions of(ItemStack stack) {
        return RegisterClientExtensionsEvent.forItem(stack.getItem());
    }
}

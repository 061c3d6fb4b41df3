/*
 * Adds an anvil upgrade: a reinforcement core in the right slot sets a boolean flag in the left
 * item's custom data, the armor cooldown flag for mech armor or the bullet damage flag for the
 * heavy mech machine gun. The static has-checks let other code read these flags from a stack, and
 * the class is subscribed to the game event bus for the anvil event.
 */
package com.hp.mechafauna.item;

import com.hp.mechafauna.registry.ModItems;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AnvilUpdateEvent;

@EventBusSubscriber(modid = "mechafauna", bus = EventBusSubscriber.Bus.GAME)
public final class ReinforcementCoreItem extends Item {
    private static final String ARMOR_COOLDOWN_TAG = "mechafauna_reinforced_armor_cooldown";
    private static final String BULLET_DAMAGE_TAG = "mechafauna_reinforced_bullet_damage";

    public ReinforcementCoreItem() {
        super(new Properties().stacksTo(16));
    }

    public static boolean hasArmorCooldownUpgrade(ItemStack stack) {
        return hasUpgrade(stack, ARMOR_COOLDOWN_TAG);
    }

    public static boolean hasBulletDamageUpgrade(ItemStack stack) {
        return hasUpgrade(stack, BULLET_DAMAGE_TAG);
    }

    private static boolean hasUpgrade(ItemStack stack, String key) {
        // A stack without custom data reads as EMPTY, whose tag lacks the key, so getBoolean
        // yields false.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.EMPTY)
                .copyTag().getBoolean(key);
    }

    private static void applyUpgrade(ItemStack stack, String key) {
        // update reads the current tag, adds this key and writes it back, so flags already present
        // stay.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putBoolean(key, true));
    }

    @SubscribeEvent
    public static void onAnvilUpdate(AnvilUpdateEvent event) {
        if (!event.getRight().is(ModItems.REINFORCEMENT_CORE.get())) return;
        ItemStack base = event.getLeft();
        String upgradeTag;
        if (base.getItem() instanceof MechArmorItem) {
            upgradeTag = ARMOR_COOLDOWN_TAG;
        } else if (base.is(ModItems.HEAVY_MECH_MACHINE_GUN.get())) {
            upgradeTag = BULLET_DAMAGE_TAG;
        } else {
            return;
        }
        // An item that already has the flag gets no output, so the same upgrade cannot be applied
        // twice.
        if (hasUpgrade(base, upgradeTag)) return;

        // The output is a copy, so the left input stack is not modified before the player takes
        // the result.
        ItemStack output = base.copy();
        applyUpgrade(output, upgradeTag);
        event.setOutput(output);
        // The upgrade costs 5 levels and uses up one core from the right slot.
        event.setCost(5L);
        event.setMaterialCost(1);
    }
}

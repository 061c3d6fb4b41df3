package com.hp.mechafauna.item;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animatable.GeoItem;

/**
 * Client-side check behind the gun's fire animation. A rendered stack is a copy, so it is matched
 * to the stack a player is using by its GeckoLib id rather than by identity.
 */
public final class HeavyMechMachineGunClientState {
    /**
     * Static helper only; never instantiated.
     */
    private HeavyMechMachineGunClientState() {
    }

    /** True while some player in the client level is using a machine gun with this stack's id. */
    public static boolean isFiring(ItemStack stack) {
        // The id is read from the stack itself, so two copies of one stack share it and are
        // treated as the same gun.
        long id = GeoItem.getId(stack);
        Minecraft minecraft = Minecraft.getInstance();
        // Long.MAX_VALUE marks a stack that has no id yet.
        if (id == Long.MAX_VALUE || minecraft.level == null) {
            return false;
        }
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            // The item type is checked as well as the id, so another GeckoLib item that happens to
            // share the id does not start the gun's fire animation.
            if (entity instanceof Player player && player.isUsingItem()
                    && player.getUseItem().getItem() instanceof HeavyMechMachineGunItem
                    && GeoItem.getId(player.getUseItem()) == id) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Places a drone owned by the player 2.5 blocks along the look direction and 0.7 above the
 * player's feet. This happens on the server only, and one item is taken unless the player has
 * instabuild. A blocked spot or a rejected add returns FAIL, and the stack keeps its count.
 */
package com.hp.mechafauna.item;

import com.hp.mechafauna.entity.MechanicalDrone;
import com.hp.mechafauna.registry.ModEntities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class WeaponizedDroneItem extends Item {
    public WeaponizedDroneItem() {
        super(new Properties().stacksTo(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level instanceof ServerLevel server) {
            MechanicalDrone drone = ModEntities.MECHANICAL_DRONE.get().create(server);
            if (drone == null) return InteractionResultHolder.fail(stack);
            drone.setOwner(player);
            // The look vector is not flattened, so looking steeply up or down shortens the offset;
            // looking straight down puts the drone directly 0.7 above the player.
            drone.moveTo(player.getX() + player.getLookAngle().x * 2.5, player.getY() + 0.7,
                    player.getZ() + player.getLookAngle().z * 2.5, player.getYRot(), 0);
            if (!server.noCollision(drone, drone.getBoundingBox()) || !server.addFreshEntity(drone))
                return InteractionResultHolder.fail(stack);
            if (!player.getAbilities().instabuild) stack.consume(1, player);
            // With false, sidedSuccess yields CONSUME on the server.
            return InteractionResultHolder.sidedSuccess(stack, false);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}

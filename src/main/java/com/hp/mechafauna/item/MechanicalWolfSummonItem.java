/*
 * Spawns a rideable mechanical wolf owned by the player, either against the clicked block face or
 * about 1.6 blocks ahead when used in the air. Both entry points act only on the server and pass
 * into spawn, which creates the entity, sets its owner and position, checks that the spot is free,
 * and takes one item unless the player has instabuild. A failed spawn returns FAIL and the stack
 * keeps its count, while the client side just reports success.
 */
package com.hp.mechafauna.item;

import com.hp.mechafauna.entity.RideableMechanicalWolf;
import com.hp.mechafauna.registry.ModEntities;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class MechanicalWolfSummonItem extends Item {
    public MechanicalWolfSummonItem() {
        super(new Properties().stacksTo(16));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (context.getLevel() instanceof ServerLevel level) {
            Player player = context.getPlayer();
            // A use context can carry no player; the wolf needs an owner, so PASS lets the use
            // fall through to other handling.
            if (player == null) return InteractionResult.PASS;
            // The target is the block beside the clicked face; for example, clicking the top of a
            // block at y 64 targets y 65. x and z use that block's center (+0.5), while y uses its
            // integer bottom, so the wolf stands on the clicked surface.
            Vec3 point = context.getClickedPos().relative(context.getClickedFace()).getCenter();
            return spawn(level, player, context.getItemInHand(), point.x, context.getClickedPos()
                    .relative(context.getClickedFace()).getY(), point.z) ? InteractionResult.CONSUME : InteractionResult.FAIL;
        }
        return InteractionResult.sidedSuccess(context.getLevel().isClientSide());
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level instanceof ServerLevel server) {
            // Vertical component is dropped so looking up or down still places the wolf on the
            // player's level. Looking straight up or down leaves almost no horizontal part, so the
            // facing's yaw alone is used instead.
            Vec3 forward = player.getLookAngle().multiply(1, 0, 1);
            if (forward.lengthSqr() < 1.0E-4) forward = Vec3.directionFromRotation(0.0F, player.getYRot());
            forward = forward.normalize();
            // Example: standing at (10, 64, 10) with forward (0, 0, 1) places the wolf at (10, 64,
            // 11.6), on the player's own y.
            boolean spawned = spawn(server, player, stack, player.getX() + forward.x * 1.6, player.getY(), player.getZ() + forward.z * 1.6);
            return spawned ? InteractionResultHolder.consume(stack) : InteractionResultHolder.fail(stack);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    private boolean spawn(ServerLevel level, Player player, ItemStack stack, double x, double y, double z) {
        // create can return null, and then nothing is placed and the caller reports failure.
        RideableMechanicalWolf mount = ModEntities.RIDEABLE_MECHANICAL_WOLF.get().create(level);
        if (mount == null) return false;
        mount.setOwner(player);
        // The position has to be set before the collision check, because the bounding box tested
        // next follows the entity's position; the wolf takes the player's yaw with zero pitch.
        mount.moveTo(x, y, z, player.getYRot(), 0.0f);
        // Short-circuit order means addFreshEntity is only tried in a clear spot; either failure
        // discards the entity, which was never added.
        if (!level.noCollision(mount, mount.getBoundingBox()) || !level.addFreshEntity(mount)) {
            mount.discard();
            return false;
        }
        // The item is consumed only after the entity is in the world, so a blocked placement costs
        // nothing.
        if (!player.getAbilities().instabuild) stack.consume(1, player);
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        tooltip.add(Component.translatable("item.mechafauna.mechanical_wolf_summon.tooltip"));
    }
}

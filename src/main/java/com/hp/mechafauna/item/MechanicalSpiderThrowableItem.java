/*
 * Throwable spider item, stacking to 16. On the server, use spawns a mechanical spider just in
 * front of the player and launches it along the look direction. One item is consumed unless the
 * player is in creative mode. If the spawn space is blocked or the spawn is rejected, the spider
 * is discarded and the item is kept.
 */
package com.hp.mechafauna.item;

import com.hp.mechafauna.entity.MechanicalSpider;
import com.hp.mechafauna.registry.ModEntities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class MechanicalSpiderThrowableItem extends Item {
    public MechanicalSpiderThrowableItem() {
        super(new Properties().stacksTo(16));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the server spawns anything; the client just returns success for the hand swing.
        if (level instanceof ServerLevel serverLevel) {
            MechanicalSpider spider = ModEntities.MECHANICAL_SPIDER.get().create(serverLevel);
            if (spider == null) {
                return InteractionResultHolder.fail(stack);
            }
            float yaw = player.getYRot() * Mth.DEG_TO_RAD;
            // Built from yaw alone, so the spawn point is always 1.55 blocks ahead horizontally
            // whatever the pitch. Yaw 0 gives (0, 0, 1), that is +z.
            Vec3 forward = new Vec3(-Mth.sin(yaw), 0.0, Mth.cos(yaw));
            Vec3 look = player.getLookAngle();
            spider.moveTo(player.getX() + forward.x * 1.55, player.getY() + 0.90, player.getZ() + forward.z * 1.55,
                    player.getYRot(), player.getXRot());
            // Launch velocity uses the full look vector scaled by 1.15 plus 0.22 upward, so a
            // level look gives 1.15 forward and 0.22 up.
            spider.launchFromItem(player.getUUID(), look.scale(1.15).add(0.0, 0.22, 0.0));
            // The spider's box must be free of collisions and the level must accept it. Otherwise
            // the entity is discarded and the stack is left untouched.
            if (serverLevel.noCollision(spider, spider.getBoundingBox()) && serverLevel.addFreshEntity(spider)) {
                if (!player.getAbilities().instabuild) stack.consume(1, player);
                return InteractionResultHolder.sidedSuccess(stack, false);
            }
            spider.discard();
            return InteractionResultHolder.fail(stack);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}

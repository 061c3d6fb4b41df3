// Stand-in for Minecraft 1.21.1's SpawnEggItem: plain, written from the mod's callers; used on a block face it spawns its mob next to that face.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.context.UseOnContext;

public class SpawnEggItem extends Item {
    private final EntityType<? extends Mob> defaultType;

    /**
     * Both colours are ignored, where Minecraft keeps them to tint the egg.
     */
    public SpawnEggItem(EntityType<? extends Mob> defaultType, int backgroundColor, int highlightColor, Properties properties) {
        super(properties);
        this.defaultType = defaultType;
    }

    protected EntityType<? extends Mob> getDefaultType() {
        return defaultType;
    }

    public EntityType<?> getType(ItemStack stack) {
        return getDefaultType();
    }

    /**
     * Only spawns here, whereas Minecraft's egg also sets the mob of a clicked spawner and applies
     * the stack's entity data.
     */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (!(context.getLevel() instanceof ServerLevel level)) {
            return InteractionResult.SUCCESS;
        }
        ItemStack stack = context.getItemInHand();
        BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
        Entity entity = getType(stack).create(level);
        if (entity == null) {
            return InteractionResult.FAIL;
        }
        float yaw = context.getPlayer() == null ? 0.0F : context.getPlayer().getYRot() + 180.0F;
        entity.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yaw, 0.0F);
        if (!level.addFreshEntity(entity)) {
            return InteractionResult.FAIL;
        }
        stack.consume(1, context.getPlayer());
        return InteractionResult.CONSUME;
    }
}

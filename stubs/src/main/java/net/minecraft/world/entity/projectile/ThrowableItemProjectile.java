// Stand-in for Minecraft 1.21.1's ThrowableItemProjectile: plain, written from the mod's callers.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A thrown projectile that carries an item stack (synced, and saved as "Item"). */
public abstract class ThrowableItemProjectile extends ThrowableProjectile {
    private static final EntityDataAccessor<ItemStack> DATA_ITEM_STACK =
            SynchedEntityData.defineId(ThrowableItemProjectile.class, EntityDataSerializers.ITEM_STACK);

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
    }

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, LivingEntity shooter, Level level) {
        super(type, shooter, level);
    }

    protected abstract Item getDefaultItem();

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // The synced stack starts empty here, where the game starts it as a stack of the default
        // item; getItem makes up for that with a new default stack on each call, so changes to
        // that stack are not kept.
        builder.define(DATA_ITEM_STACK, ItemStack.EMPTY);
    }

    public void setItem(ItemStack stack) {
        entityData.set(DATA_ITEM_STACK, stack.copyWithCount(1));
    }

    /** The carried stack, or one of the default item when none was set. */
    public ItemStack getItem() {
        ItemStack stack = entityData.get(DATA_ITEM_STACK);
        return stack.isEmpty() ? new ItemStack(getDefaultItem()) : stack;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        ItemStack stack = entityData.get(DATA_ITEM_STACK);
        if (!stack.isEmpty()) {
            tag.put("Item", stack.save());
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setItem(tag.contains("Item") ? ItemStack.parse(tag.getCompound("Item")) : ItemStack.EMPTY);
    }
}

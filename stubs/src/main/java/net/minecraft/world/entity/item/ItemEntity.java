// Stand-in for Minecraft 1.21.1's ItemEntity: plain, written from the mod's callers.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** An item stack lying in the world: it falls and slides to a stop. */
public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        this.item = item;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.04;
    }

    /**
     * Unlike the game's item entity, this one never ages out, merges with nearby stacks or counts
     * a pickup delay, and its ground friction is fixed at 0.6 whatever the block.
     */
    @Override
    public void tick() {
        super.tick();
        applyGravity();
        move(MoverType.SELF, getDeltaMovement());
        Vec3 motion = getDeltaMovement();
        double friction = onGround() ? 0.6 * 0.98 : 0.98;
        setDeltaMovement(motion.x * friction, motion.y * 0.98, motion.z * friction);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (!item.isEmpty()) {
            tag.put("Item", item.save());
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        item = tag.contains("Item") ? ItemStack.parse(tag.getCompound("Item")) : ItemStack.EMPTY;
    }
}

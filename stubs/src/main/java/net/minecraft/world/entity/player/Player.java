// Stand-in for Minecraft 1.21.1's Player: plain, written from the mod's callers.
package net.minecraft.world.entity.player;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A player: abilities from the game mode, an inventory that is also its equipment, item
 * cooldowns, and walking by the input its client sets (xxa sideways, zza
 * forward). Sneaking while riding gets off.
 */
public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private HumanoidArm mainArm = HumanoidArm.RIGHT;

    protected Player(Level level) {
        super(EntityType.PLAYER, level);
    }

    /**
     * The game also gives players attack speed and luck attributes; this builder adds only attack
     * damage and movement speed.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1);
    }

    public abstract boolean isCreative();

    @Override
    public abstract boolean isSpectator();

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    @Override
    public HumanoidArm getMainArm() {
        return mainArm;
    }

    @Override
    public void tick() {
        if (!level().isClientSide && isPassenger() && isShiftKeyDown()) {
            stopRiding();
            setShiftKeyDown(false);
        }
        super.tick();
        cooldowns.tick();
        inventory.tick();
    }

    @Override
    public void aiStep() {
        setSpeed((float) getAttributeValue(Attributes.MOVEMENT_SPEED));
        super.aiStep();
    }

    /** The player's client moves it. */
    @Override
    public boolean isControlledByLocalInstance() {
        return true;
    }

    /** A player looks along its own yaw. */
    @Override
    public float getViewYRot(float partialTick) {
        return partialTick == 1.0F ? getYRot() : Mth.lerp(partialTick, yRotO, getYRot());
    }

    /** The head follows the player's own yaw. */
    @Override
    protected void tickBodyRotation() {
        yHeadRot = getYRot();
        super.tickBodyRotation();
    }

    /** A player's body stays until the game brings it back. */
    @Override
    protected void tickDeath() {
        deathTime++;
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return super.isInvulnerableTo(source) || abilities.invulnerable;
    }

    @Override
    public boolean canBeSeenAsEnemy() {
        return !abilities.invulnerable && !isSpectator() && super.canBeSeenAsEnemy();
    }

    // ---- equipment is the inventory ----

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            default -> inventory.armor.get(slot.getIndex());
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            default -> inventory.armor.set(slot.getIndex(), stack);
        }
    }

    /** Throws the stack out in front: a new item entity in the world. */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean randomly) {
        // The randomly flag is ignored here, and unlike the game no pickup delay or thrower is set
        // on the new item.
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack.copy());
        item.setDeltaMovement(getLookAngle().scale(0.3));
        level().addFreshEntity(item);
        return item;
    }

    /** Right-click on an entity: the entity answers. */
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        // Unlike the game, an interaction the entity refuses never falls back to the held item's
        // own use on that entity.
        if (isSpectator()) {
            return InteractionResult.PASS;
        }
        return entity.interact(this, hand);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("SelectedItemSlot", inventory.selected);
        // Slots are saved as a compound keyed 0 to 40, while the game writes a list with a Slot
        // byte per stack (armour 100-103, off hand 150), so neither format reads the other.
        CompoundTag items = new CompoundTag();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!stack.isEmpty()) {
                items.put(Integer.toString(slot), stack.save());
            }
        }
        tag.put("Inventory", items);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inventory.selected = tag.getInt("SelectedItemSlot");
        CompoundTag items = tag.getCompound("Inventory");
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            String key = Integer.toString(slot);
            inventory.setItem(slot, items.contains(key) ? ItemStack.parse(items.getCompound(key)) : ItemStack.EMPTY);
        }
    }
}

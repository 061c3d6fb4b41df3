// Stand-in for Minecraft 1.21.1's Inventory: plain, written from the mod's callers.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * A player's items: 36 main slots (the first 9 are the hotbar, {@link #selected} the one in
 * hand), 4 armour slots (feet, legs, chest, head) and the off hand.
 */
public class Inventory {
    public static final int INVENTORY_SIZE = 36;

    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(INVENTORY_SIZE, ItemStack.EMPTY));
    public final List<ItemStack> armor = new ArrayList<>(Collections.nCopies(4, ItemStack.EMPTY));
    public final List<ItemStack> offhand = new ArrayList<>(Collections.nCopies(1, ItemStack.EMPTY));
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        return items.get(selected);
    }

    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    /** Slots 0-35 main, 36-39 armour, 40 off hand. */
    public ItemStack getItem(int slot) {
        if (slot < items.size()) {
            return items.get(slot);
        }
        slot -= items.size();
        return slot < armor.size() ? armor.get(slot) : offhand.get(slot - armor.size());
    }

    public void setItem(int slot, ItemStack stack) {
        if (slot < items.size()) {
            items.set(slot, stack);
            return;
        }
        slot -= items.size();
        if (slot < armor.size()) {
            armor.set(slot, stack);
        } else {
            offhand.set(slot - armor.size(), stack);
        }
    }

    /**
     * Puts the stack in: first onto stacks of the same item with room, then into empty slots.
     * The stack shrinks by what went in; true when all of it did.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        // Only the main slots are topped up here; Minecraft first tries the stack in hand, then
        // the off hand.
        for (ItemStack held : items) {
            if (stack.isEmpty()) {
                break;
            }
            if (!held.isEmpty() && ItemStack.isSameItemSameComponents(held, stack) && held.getCount() < held.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), held.getMaxStackSize() - held.getCount());
                held.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int slot = 0; slot < items.size() && !stack.isEmpty(); slot++) {
            if (items.get(slot).isEmpty()) {
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
                items.set(slot, stack.copyWithCount(moved));
                stack.shrink(moved);
            }
        }
        return stack.isEmpty();
    }

    /** Each held stack's inventoryTick. */
    public void tick() {
        for (int slot = 0; slot < getContainerSize(); slot++) {
            ItemStack stack = getItem(slot);
            if (!stack.isEmpty()) {
                stack.inventoryTick(player.level(), player, slot, slot == selected);
            }
        }
    }
}

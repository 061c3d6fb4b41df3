// Stand-in for Minecraft 1.21.1's CustomData: plain, written from the mod's callers; an NBT compound kept on a stack.
package net.minecraft.world.item.component;

import java.util.function.Consumer;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());

    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) {
        return new CustomData(tag.copy());
    }

    /** A copy: changing it leaves this data as it was. */
    public CompoundTag copyTag() {
        return tag.copy();
    }

    /** Edits a copy of the stack's data and puts it back (removed when left empty). */
    public static void update(DataComponentType<CustomData> type, ItemStack stack, Consumer<CompoundTag> edit) {
        CompoundTag copy = stack.getOrDefault(type, EMPTY).copyTag();
        edit.accept(copy);
        stack.set(type, copy.isEmpty() ? null : of(copy));
    }

    @Override
    public String toString() {
        return tag.toString();
    }
}

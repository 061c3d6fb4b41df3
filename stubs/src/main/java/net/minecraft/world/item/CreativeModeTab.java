// Stand-in for Minecraft 1.21.1's CreativeModeTab: plain, written from the mod's callers; a titled list of item stacks.
package net.minecraft.world.item;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    private List<ItemStack> displayItems = List.of();

    private CreativeModeTab(Builder builder) {
        this.displayName = builder.title;
        this.iconGenerator = builder.icon;
        this.displayItemsGenerator = builder.displayItems;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Component getDisplayName() {
        return displayName;
    }

    /**
     * Calls the icon supplier on every call, where Minecraft keeps the first stack it gives.
     */
    public ItemStack getIconItem() {
        return iconGenerator.get();
    }

    /** Runs the tab's own generator into {@code output}. */
    public void generateDisplayItems(ItemDisplayParameters parameters, Output output) {
        displayItemsGenerator.accept(parameters, output);
    }

    /**
     * Gives only what setDisplayItems last stored, because running generateDisplayItems does not
     * fill it, unlike Minecraft, where building the tab's contents fills this list.
     */
    public List<ItemStack> getDisplayItems() {
        return displayItems;
    }

    public void setDisplayItems(List<ItemStack> items) {
        this.displayItems = List.copyOf(items);
    }

    public static class Builder {
        private Component title = Component.empty();
        private Supplier<ItemStack> icon = () -> ItemStack.EMPTY;
        private DisplayItemsGenerator displayItems = (parameters, output) -> { };

        public Builder title(Component title) {
            this.title = title;
            return this;
        }

        public Builder icon(Supplier<ItemStack> icon) {
            this.icon = icon;
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator displayItems) {
            this.displayItems = displayItems;
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab(this);
        }
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public record ItemDisplayParameters() {
    }

    /** Where a tab's items go. */
    public interface Output {
        void accept(ItemStack stack);

        default void accept(ItemLike item) {
            accept(new ItemStack(item));
        }
    }
}

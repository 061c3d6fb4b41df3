// Stand-in for Minecraft 1.21.1's ItemLike: plain, written from the mod's callers.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}

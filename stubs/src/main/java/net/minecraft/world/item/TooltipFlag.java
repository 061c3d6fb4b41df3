// Stand-in for Minecraft 1.21.1's TooltipFlag: plain, written from the mod's callers.
package net.minecraft.world.item;

public interface TooltipFlag {
    /**
     * There is no ADVANCED flag here, unlike Minecraft.
     */
    TooltipFlag NORMAL = new TooltipFlag() {
    };
}

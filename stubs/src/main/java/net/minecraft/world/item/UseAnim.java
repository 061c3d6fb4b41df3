// Stand-in for Minecraft 1.21.1's UseAnim: plain, written from the mod's callers.
package net.minecraft.world.item;

/**
 * Only two of Minecraft's animations are here.
 */
public enum UseAnim {
    NONE,
    BOW
}

// Stand-in for Minecraft 1.21.1's MoverType: plain, written from the mod's callers.
package net.minecraft.world.entity;

/** Who asks an entity to move. */
public enum MoverType {
    SELF
}

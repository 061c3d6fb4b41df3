// Stand-in for Minecraft 1.21.1's Enemy: plain, written from the mod's callers.
package net.minecraft.world.entity.monster;

/** Marks a hostile entity. */
public interface Enemy {
}

// Stand-in for Minecraft 1.21.1's PlayerRideable: plain, written from the mod's callers.
package net.minecraft.world.entity;

/** Marks an entity a player can ride. */
public interface PlayerRideable {
}

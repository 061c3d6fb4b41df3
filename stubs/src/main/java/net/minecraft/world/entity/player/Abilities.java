// Stand-in for Minecraft 1.21.1's Abilities: plain, written from the mod's callers.
package net.minecraft.world.entity.player;

/** What a player may do; the game mode sets these. */
public class Abilities {
    public boolean invulnerable;
    public boolean instabuild;
}

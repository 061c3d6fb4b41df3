// Stand-in for Minecraft 1.21.1's GameType: plain, written from the mod's callers.
package net.minecraft.world.level;

/** A player's game mode. */
public enum GameType {
    /**
     * Minecraft also has ADVENTURE; this stub has only these three modes.
     */
    SURVIVAL,
    CREATIVE,
    SPECTATOR
}

// Stand-in for Minecraft 1.21.1's Heightmap: plain, written from the mod's callers.
package net.minecraft.world.level.levelgen;

/** Heightmaps; in the flat world every kind gives the same height. */
public final class Heightmap {
    private Heightmap() {
    }

    public enum Types {
        /**
         * Minecraft has more kinds, such as WORLD_SURFACE and MOTION_BLOCKING; this stub has one.
         */
        MOTION_BLOCKING_NO_LEAVES
    }
}

// Stand-in for Minecraft 1.21.1's PathfinderMob: plain, written from the mod's callers.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A mob that finds its way on the ground. */
public abstract class PathfinderMob extends Mob {
    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }
}

// Stand-in for Minecraft 1.21.1's Path: plain, written from the mod's callers.
package net.minecraft.world.level.pathfinder;

import net.minecraft.world.phys.Vec3;

/** A straight way to one point, and whether nothing solid stands in that way. */
public class Path {
    private final Vec3 target;
    private final boolean reachable;
    private boolean done;

    public Path(Vec3 target, boolean reachable) {
        this.target = target;
        this.reachable = reachable;
    }

    public Vec3 getTarget() {
        return target;
    }

    public boolean canReach() {
        return reachable;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone() {
        done = true;
    }
}

// Stand-in for Minecraft 1.21.1's PathNavigation: plain, written from the mod's callers.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Leads the mob in a straight line to a point: each tick it hands the point to the move control
 * until the mob is close enough. A path can reach its point when a block clip along the way finds
 * nothing solid.
 */
public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    @Nullable
    protected Path path;
    protected double speedModifier;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    /** The straight path to the point; null when the mob is already there. */
    @Nullable
    public Path createPath(double x, double y, double z, int accuracy) {
        Vec3 target = targetFor(x, y, z);
        Vec3 from = mob.position().add(0.0, Math.min(0.5, mob.getBbHeight() * 0.5), 0.0);
        Vec3 to = target.add(0.0, Math.min(0.5, mob.getBbHeight() * 0.5), 0.0);
        boolean clear = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mob))
                .getType() == HitResult.Type.MISS;
        // This stub always returns a path, marked blocked when it cannot get there; Minecraft
        // returns null when no path is found.
        return new Path(target, clear && canStandAt(target, accuracy));
    }

    @Nullable
    public Path createPath(Entity entity, int accuracy) {
        return createPath(entity.getX(), entity.getY(), entity.getZ(), accuracy);
    }

    /** The point the mob heads for when asked to go to (x, y, z). */
    protected Vec3 targetFor(double x, double y, double z) {
        return new Vec3(x, y, z);
    }

    /** Whether the mob can be at (or, with accuracy, near) the point. */
    protected abstract boolean canStandAt(Vec3 point, int accuracy);

    public boolean moveTo(Entity entity, double speed) {
        return moveTo(createPath(entity, 1), speed);
    }

    public boolean moveTo(@Nullable Path path, double speed) {
        if (path == null) {
            this.path = null;
            return false;
        }
        this.path = path;
        this.speedModifier = speed;
        return true;
    }

    @Nullable
    public boolean isDone() {
        return path == null || path.isDone();
    }

    public void stop() {
        path = null;
    }

    public void tick() {
        if (isDone()) {
            return;
        }
        Vec3 target = path.getTarget();
        if (hasArrived(target)) {
            path.setDone();
            return;
        }
        mob.getMoveControl().setWantedPosition(target.x, target.y, target.z, speedModifier);
    }

    /** Close enough to the point: within half the mob's width (at least a little) across. */
    protected boolean hasArrived(Vec3 target) {
        double reach = mob.getBbWidth() > 0.75F ? mob.getBbWidth() / 2.0F : 0.75F - mob.getBbWidth() / 2.0F;
        double dx = target.x - mob.getX();
        double dz = target.z - mob.getZ();
        return dx * dx + dz * dz < reach * reach && Math.abs(target.y - mob.getY()) < verticalReach();
    }

    protected abstract double verticalReach();
}

// Stand-in for Minecraft 1.21.1's GroundPathNavigation: plain, written from the mod's callers.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Navigation for a walking mob: its point must have solid ground below within the accuracy. */
public class GroundPathNavigation extends PathNavigation {
    public GroundPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    /** A walker heads for the ground under the point (a few blocks down at most), where it would stand. */
    @Override
    protected Vec3 targetFor(double x, double y, double z) {
        BlockPos feet = BlockPos.containing(x, y, z);
        for (int down = 0; down <= 4; down++) {
            if (!level.getBlockState(feet.offset(0, -down - 1, 0)).isAir()) {
                return new Vec3(x, Math.min(y, feet.getY() - down), z);
            }
        }
        return new Vec3(x, y, z);
    }

    @Override
    protected boolean canStandAt(Vec3 point, int accuracy) {
        BlockPos feet = BlockPos.containing(point.x, point.y, point.z);
        for (int down = 0; down <= accuracy + 1; down++) {
            BlockPos below = feet.offset(0, -down - 1, 0);
            if (!level.getBlockState(below).isAir()) {
                return level.getBlockState(below.above()).isAir();
            }
        }
        return false;
    }

    /** A walking mob cannot climb to the point, so only a block of height counts. */
    @Override
    protected double verticalReach() {
        return 1.0 + mob.maxUpStep();
    }
}

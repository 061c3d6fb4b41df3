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
        int down = depthToGround(feet, 4);
        return new Vec3(x, down < 0 ? y : Math.min(y, feet.getY() - down), z);
    }

    @Override
    protected boolean canStandAt(Vec3 point, int accuracy) {
        BlockPos feet = BlockPos.containing(point.x, point.y, point.z);
        int down = depthToGround(feet, accuracy + 1);
        return down >= 0 && level.getBlockState(feet.offset(0, -down, 0)).isAir();
    }

    /** How many blocks below the feet the first solid block's top is (0 to maxDepth), or -1 if none is. */
    private int depthToGround(BlockPos feet, int maxDepth) {
        for (int down = 0; down <= maxDepth; down++) {
            if (!level.getBlockState(feet.offset(0, -down - 1, 0)).isAir()) {
                return down;
            }
        }
        return -1;
    }

    /** A walking mob cannot climb to the point, so only a block of height counts. */
    @Override
    protected double verticalReach() {
        return 1.0 + mob.maxUpStep();
    }
}

// Stand-in for Minecraft 1.21.1's FlyingPathNavigation: plain, written from the mod's callers.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Navigation for a flying mob: any open point will do, and it must reach the point's height too. */
public class FlyingPathNavigation extends PathNavigation {
    public FlyingPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    @Override
    protected boolean canStandAt(Vec3 point, int accuracy) {
        return level.getBlockState(BlockPos.containing(point.x, point.y, point.z)).isAir();
    }

    @Override
    protected double verticalReach() {
        return Math.max(0.5, mob.getBbHeight() / 2.0);
    }
}

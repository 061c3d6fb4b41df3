// Stand-in for Minecraft 1.21.1's TargetGoal: plain, written from the mod's callers.
package net.minecraft.world.entity.ai.goal.target;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

/**
 * A goal that gives the mob a target and keeps it while the target stays a fair one: alive, not
 * allied, attackable, within follow range, and (if it must be seen) seen within the last 3 seconds.
 */
public abstract class TargetGoal extends Goal {
    private static final int UNSEEN_MEMORY_TICKS = 60;

    protected final Mob mob;
    protected final boolean mustSee;
    @Nullable
    protected LivingEntity targetMob;
    private int unseenTicks;

    protected TargetGoal(Mob mob, boolean mustSee) {
        this(mob, mustSee, false);
    }

    /**
     * mustReach is ignored in this stub, unlike Minecraft, which also drops a target that no path
     * can reach.
     */
    protected TargetGoal(Mob mob, boolean mustSee, boolean mustReach) {
        this.mob = mob;
        this.mustSee = mustSee;
    }

    protected double getFollowDistance() {
        return mob.getAttributeValue(Attributes.FOLLOW_RANGE);
    }

    /** Whether the mob may take this entity as a target. */
    protected boolean canAttack(@Nullable LivingEntity target) {
        return target != mob && isFairTarget(target) && (!mustSee || mob.getSensing().hasLineOfSight(target));
    }

    /** Alive, attackable, not allied, not a creative or spectating player, and within follow range. */
    private boolean isFairTarget(@Nullable LivingEntity target) {
        if (target == null || !target.isAlive() || !mob.canAttack(target) || mob.isAlliedTo(target)) {
            return false;
        }
        if (target instanceof Player player && (player.isCreative() || player.isSpectator())) {
            return false;
        }
        double range = getFollowDistance();
        if (mob.distanceToSqr(target) > range * range) {
            return false;
        }
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = mob.getTarget();
        if (target == null) {
            target = targetMob;
        }
        if (!isFairTarget(target)) {
            return false;
        }
        if (mustSee) {
            if (mob.getSensing().hasLineOfSight(target)) {
                unseenTicks = 0;
            } else if (++unseenTicks > UNSEEN_MEMORY_TICKS) {
                return false;
            }
        }
        mob.setTarget(target);
        return true;
    }

    @Override
    public void start() {
        unseenTicks = 0;
    }

    @Override
    public void stop() {
        mob.setTarget(null);
        targetMob = null;
    }
}

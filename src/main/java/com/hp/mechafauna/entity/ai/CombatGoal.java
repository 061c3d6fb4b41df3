/*
 * Drives a hostile mob's fight against its current target every tick. If an action is running, it
 * ticks it; otherwise, while the target is visible, it starts the first available action that is
 * off cooldown; failing both, it moves the mob to retreat, approach or hold. Cooldowns are kept
 * here per action name and count down each tick. Retreat and approach repath on one shared
 * countdown, and retreat routes are searched in a fan of headings away from the target.
 */
package com.hp.mechafauna.entity.ai;

import com.hp.mechafauna.entity.AnimatedHostileMob;
import com.mojang.logging.LogUtils;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

public final class CombatGoal extends Goal {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Headings in degrees from straight away from the target, tried in this order: straight first,
     * then alternately to either side in 35° steps up to 105°, so slightly-backward sideways
     * routes come last.
     */
    private static final double[] RETREAT_ANGLES = {0.0, 35.0, -35.0, 70.0, -70.0, 105.0, -105.0};

    private final AnimatedHostileMob mob;
    /**
     * Last logged movement mode; starting empty makes the first real mode always log.
     */
    private String movementMode = "";
    /**
     * Ticks left per action name; an action with no entry counts as 0, meaning ready.
     */
    private final Map<String, Integer> cooldowns = new HashMap<>();
    /**
     * Post-decremented on each retreat or approach check; a repath happens once it was at or below
     * zero, or when navigation has finished.
     */
    private int pathRefreshTicks;

    public CombatGoal(AnimatedHostileMob mob) {
        this.mob = mob;
        // Claiming MOVE and LOOK keeps other goals that need those controls from running at the
        // same time.
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = mob.getTarget();
        return target != null && target.isAlive() && !mob.isDeadOrDying();
    }

    @Override
    public boolean canContinueToUse() {
        return canUse();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void start() {
        pathRefreshTicks = 0;
    }

    @Override
    public void stop() {
        mob.getNavigation().stop();
        mob.cancelAction();
        pathRefreshTicks = 0;
    }

    @Override
    public void tick() {
        // Counts down before anything else, floored at 0. This includes ticks while an action
        // runs, so a cooldown set at the start also elapses during the action.
        cooldowns.replaceAll((action, cooldown) -> Math.max(0, cooldown - 1));
        LivingEntity target = mob.getTarget();
        if (target == null || !target.isAlive()) {
            mob.getNavigation().stop();
            mob.cancelAction();
            return;
        }

        mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
        mob.updateCombatAim();
        // Squared distance is passed along as-is; updateCombatMovement takes the square root.
        double distance = mob.distanceToSqr(target);
        if (mob.isPerformingAction()) {
            // The name is read before tickAction because ticking may end the action.
            String runningAction = mob.getActiveAction();
            mob.tickAction(target);
            // A negative value means there was no early interrupt. Otherwise the stored cooldown
            // can only be lowered, never raised: stored 40 and returned 10 gives 10, while stored
            // 5 and returned 10 keeps 5.
            int interruptedCooldown = mob.consumeInterruptedActionCooldown();
            if (interruptedCooldown >= 0 && cooldowns.getOrDefault(runningAction, 0) > interruptedCooldown) {
                cooldowns.put(runningAction, interruptedCooldown);
                LOGGER.debug("Mech action cooldown shortened after early interrupt entity={} action={} cooldown={}",
                        mob.getId(), runningAction, interruptedCooldown);
            }
            // An action that ended this tick falls through, so a new action or movement can be
            // chosen in the same tick.
            if (mob.isPerformingAction()) {
                // Actions that forbid movement keep the mob standing still until they finish.
                if (mob.canMoveDuringAction(mob.getActiveAction())) {
                    updateCombatMovement(target, distance);
                } else {
                    mob.getNavigation().stop();
                }
                return;
            }
        }

        if (mob.hasLineOfSight(target)) {
            // The list order acts as priority: the first action at zero cooldown starts, and at
            // most one starts per tick.
            for (String action : mob.getAvailableActions(target, distance)) {
                if (cooldowns.getOrDefault(action, 0) != 0) {
                    continue;
                }
                // Drop the current path before starting an action that must be performed standing still.
                if (!mob.canMoveDuringAction(action)) {
                    mob.getNavigation().stop();
                }
                mob.beginAction(action, target);
                // The cooldown starts when the action begins, not when it ends.
                cooldowns.put(action, mob.getActionCooldown(action));
                return;
            }
        }

        updateCombatMovement(target, distance);
    }

    /**
     * Retreat takes precedence over approach, and approach over hold.
     */
    private void updateCombatMovement(LivingEntity target, double distanceSquared) {
        double distance = Math.sqrt(distanceSquared);
        double retreatDistance = mob.getCombatRetreatDistance();
        if (retreatDistance > 0.0 && distance < retreatDistance) {
            // With the counter at 6, checks see 6, 5, …, 0, so a repath comes on the seventh check
            // unless navigation finishes sooner.
            if (pathRefreshTicks-- <= 0 || mob.getNavigation().isDone()) {
                Path retreatPath = findRetreatPath(target, retreatDistance - distance);
                if (retreatPath != null) {
                    // Retreat runs 10% faster than the chase speed.
                    mob.getNavigation().moveTo(retreatPath, mob.getChaseSpeed() * 1.1);
                    setMovementMode("retreat", distance);
                } else {
                    // No retreat route: stand still rather than pursue the target.
                    mob.getNavigation().stop();
                    setMovementMode("retreat_blocked", distance);
                }
                // Retreat repaths more often (6) than approach (8); both write the same counter.
                pathRefreshTicks = 6;
            }
            return;
        }
        // The mob approaches when it is outside hold distance or the target is hidden, and it
        // paths to the target entity itself.
        if (distance > mob.getCombatHoldDistance() || !mob.hasLineOfSight(target)) {
            if (pathRefreshTicks-- <= 0 || mob.getNavigation().isDone()) {
                mob.getNavigation().moveTo(target, mob.getChaseSpeed());
                pathRefreshTicks = 8;
                setMovementMode("approach", distance);
            }
        } else {
            // Holding stops the mob in place and leaves the repath counter as it is.
            mob.getNavigation().stop();
            setMovementMode("hold", distance);
        }
    }

    /**
     * Returns the first reachable path to a point a fixed step away along the fan of headings, or
     * null if none is reachable.
     */
    private Path findRetreatPath(LivingEntity target, double missingDistance) {
        // Flattened to the horizontal plane so retreat headings ignore height differences.
        Vec3 away = mob.position().subtract(target.position()).multiply(1.0, 0.0, 1.0);
        if (away.lengthSqr() < 1.0e-6) {
            // When mob and target overlap horizontally, the mob backs away from where it is
            // looking instead.
            away = mob.getLookAngle().multiply(-1.0, 0.0, -1.0);
        }
        away = away.normalize();
        // The step covers the missing distance plus 2.5 blocks, but never less than 3: retreat 8
        // at distance 5 gives 5.5, and at distance 7.5 gives 3.
        double step = Math.max(3.0, missingDistance + 2.5);
        for (double angle : RETREAT_ANGLES) {
            double radians = Math.toRadians(angle);
            // Rotates the away vector by the angle in the XZ plane.
            Vec3 direction = new Vec3(
                    away.x * Math.cos(radians) - away.z * Math.sin(radians),
                    0.0,
                    away.x * Math.sin(radians) + away.z * Math.cos(radians)
            );
            Vec3 candidate = mob.position().add(direction.scale(step));
            // Accuracy 1 lets the path end within one block of the candidate point.
            Path path = mob.getNavigation().createPath(candidate.x, candidate.y, candidate.z, 1);
            if (path != null && path.canReach()) {
                return path;
            }
        }
        return null;
    }

    /**
     * Logs only when the mode changes, so repeated ticks in the same mode stay quiet.
     */
    private void setMovementMode(String mode, double distance) {
        if (!mode.equals(movementMode)) {
            LOGGER.debug("Mech combat movement entity={} type={} mode={} distance={} hold={} retreat={}",
                    mob.getId(), mob.getType(), mode, distance, mob.getCombatHoldDistance(), mob.getCombatRetreatDistance());
            movementMode = mode;
        }
    }
}

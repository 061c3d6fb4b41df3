// Stand-in for Minecraft 1.21.1's NearestAttackableTargetGoal: plain, written from the mod's callers.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

/**
 * Now and then (one tick in randomInterval) targets the nearest entity of a type within follow
 * range that it may attack and that passes the selector.
 */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;
    protected final int randomInterval;
    @Nullable
    private final Predicate<LivingEntity> selector;
    @Nullable
    protected LivingEntity target;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, 10, mustSee, false, null);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee,
            boolean mustReach, @Nullable Predicate<LivingEntity> selector) {
        super(mob, mustSee, mustReach);
        this.targetType = targetType;
        // The interval is used as given in this stub; Minecraft first halves it with
        // reducedTickDelay, so the goal tries about twice as often.
        this.randomInterval = randomInterval;
        this.selector = selector;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        if (randomInterval > 0 && mob.getRandom().nextInt(randomInterval) != 0) {
            return false;
        }
        findTarget();
        return target != null;
    }

    /**
     * Players are looked for in the whole follow range; other entities within the follow range
     * across and 4 blocks up or down.
     */
    protected void findTarget() {
        target = null;
        double range = getFollowDistance();
        double best = Double.MAX_VALUE;
        List<? extends LivingEntity> candidates = Player.class.isAssignableFrom(targetType)
                ? mob.level().players()
                : mob.level().getEntitiesOfClass(targetType, mob.getBoundingBox().inflate(range, 4.0, range));
        for (LivingEntity candidate : candidates) {
            if (!targetType.isInstance(candidate) || selector != null && !selector.test(candidate) || !canAttack(candidate)) {
                continue;
            }
            double distance = mob.distanceToSqr(candidate);
            if (distance < best) {
                best = distance;
                target = candidate;
            }
        }
    }

    @Override
    public void start() {
        mob.setTarget(target);
        targetMob = target;
        super.start();
    }
}

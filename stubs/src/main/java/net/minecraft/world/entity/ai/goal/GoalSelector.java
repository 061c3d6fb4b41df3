// Stand-in for Minecraft 1.21.1's GoalSelector: plain, written from the mod's callers.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Runs goals by priority (lower first). Each tick: running goals that can no longer continue
 * stop; then each idle goal that can be used starts, unless a flag it needs is held by a running
 * goal of the same or better priority (a worse one is stopped and gives the flag up); then the
 * running goals tick.
 */
public class GoalSelector {
    private final List<WrappedGoal> goals = new ArrayList<>();
    private final Map<Goal.Flag, WrappedGoal> flagHolders = new EnumMap<>(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        goals.add(new WrappedGoal(priority, goal));
        goals.sort(Comparator.comparingInt(WrappedGoal::priority));
    }

    /**
     * The game's selector also has disabled flags, which stop goals needing them and keep them
     * from starting; here no flag is ever disabled.
     */
    public void tick() {
        for (WrappedGoal wrapped : goals) {
            if (wrapped.running && !wrapped.goal().canContinueToUse()) {
                stop(wrapped);
            }
        }
        for (WrappedGoal wrapped : goals) {
            if (!wrapped.running && canTakeFlags(wrapped) && wrapped.goal().canUse()) {
                for (Goal.Flag flag : wrapped.goal().getFlags()) {
                    WrappedGoal holder = flagHolders.get(flag);
                    if (holder != null && holder.running) {
                        stop(holder);
                    }
                    flagHolders.put(flag, wrapped);
                }
                wrapped.running = true;
                wrapped.goal().start();
            }
        }
        for (WrappedGoal wrapped : goals) {
            if (wrapped.running) {
                wrapped.goal().tick();
            }
        }
    }

    private boolean canTakeFlags(WrappedGoal candidate) {
        for (Goal.Flag flag : candidate.goal().getFlags()) {
            WrappedGoal holder = flagHolders.get(flag);
            if (holder != null && holder.running
                    && (holder.priority() <= candidate.priority() || !holder.goal().isInterruptable())) {
                return false;
            }
        }
        return true;
    }

    private void stop(WrappedGoal wrapped) {
        wrapped.running = false;
        wrapped.goal().stop();
        flagHolders.values().removeIf(holder -> holder == wrapped);
    }

    private static final class WrappedGoal {
        private final int priority;
        private final Goal goal;
        private boolean running;

        private WrappedGoal(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }

        private int priority() {
            return priority;
        }

        private Goal goal() {
            return goal;
        }
    }
}

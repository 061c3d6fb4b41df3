/*
 * A melee mech with one bite action. The bite starts when the target is within 2 blocks, growls as
 * it starts, hits on tick 8 of 18 and then has a 25 tick cooldown. The wolf may keep moving
 * throughout, and it uses the run animation while it has a combat target.
 */
package com.hp.mechafauna.entity;

import java.util.List;
import java.util.Map;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;

public final class MechanicalWolf extends MechanicalMob {
    private static final String BITE = "bite";
    private static final String WALK = "walk";
    private static final String RUN = "run";
    private static final int BITE_HIT_TICK = 8;
    private static final double KNOCKBACK_RESISTANCE = 0.15D;

    public MechanicalWolf(EntityType<? extends MechanicalWolf> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createAttributes(26.0D, 0.34D, 3.0D, 28.0D, KNOCKBACK_RESISTANCE);
    }

    @Override
    protected String getMovementAnimation() {
        return hasCombatTarget() ? RUN : WALK;
    }

    @Override
    protected int getActionTransitionTicks() {
        return 2;
    }

    @Override
    protected boolean shouldContinueAction(String actionName, int actionTick, LivingEntity target) {
        // 11.56 is 3.4 squared, so the bite stops if the target goes beyond 3.4 blocks; after the
        // hit tick the limit tightens to 2.4 blocks (5.76).
        if (!target.isAlive() || !hasLineOfSight(target) || distanceToSqr(target) > 11.559999999999999D) {
            return false;
        }
        // Before the hit tick the bite keeps going; afterwards only while the target stays close.
        return actionTick <= BITE_HIT_TICK || distanceToSqr(target) <= 5.76D;
    }

    @Override
    protected int getInterruptedActionCooldown(String actionName, int actionTick) {
        // Interrupting before the hit tick gives a 6 tick cooldown; later interruptions return -1.
        return actionTick < BITE_HIT_TICK ? 6 : -1;
    }

    @Override
    public boolean canMoveDuringAction(String actionName) {
        return true;
    }

    @Override
    protected Map<String, String> getActionAnimations() {
        return Map.of(BITE, "attack_bite");
    }

    @Override
    public List<String> getAvailableActions(LivingEntity target, double distanceSqr) {
        return distanceSqr <= 2.0D * 2.0D ? List.of(BITE) : List.of();
    }

    @Override
    public int getActionDuration(String actionName) {
        return 18;
    }

    @Override
    public int getActionCooldown(String actionName) {
        return 25;
    }

    @Override
    public double getCombatHoldDistance() {
        return 1.7D;
    }

    @Override
    public double getChaseSpeed() {
        return 1.18D;
    }

    @Override
    protected void onActionStarted(String actionName, LivingEntity target) {
        // Played at the wolf's block position with no excluded player, so everyone nearby hears
        // it.
        level().playSound(null, blockPosition(), SoundEvents.WOLF_GROWL, SoundSource.HOSTILE, 0.7F, 0.8F);
    }

    @Override
    protected void onActionTick(String actionName, int actionTick, LivingEntity target) {
        if (BITE.equals(actionName) && actionTick == BITE_HIT_TICK) {
            // 7.84 is 2.8 squared, the reach for the 5 damage hit.
            damageTarget(target, 5.0F, 7.839999999999999D);
        }
    }
}

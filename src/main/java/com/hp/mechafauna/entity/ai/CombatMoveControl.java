/*
 * Lets a mob walk its path while keeping its yaw: after the base move control turns the mob toward
 * the waypoint, the shared helper restores the old yaw and splits the speed into forward and
 * sideways input. A plain and a flying variant run the same helper after their own base tick, and
 * each tracks whether it strafed last tick so it can clear sideways input later.
 */
package com.hp.mechafauna.entity.ai;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.control.MoveControl;

public class CombatMoveControl extends MoveControl {
    private boolean strafing;

    public CombatMoveControl(Mob mob) {
        super(mob);
    }

    @Override
    public void tick() {
        // Operation and yaw are captured before the base tick, since that tick may change both.
        Operation thisOperation = operation;
        float previousYaw = mob.getYRot();
        super.tick();
        strafing = moveWhileFacingTarget(mob, thisOperation, previousYaw, wantedX, wantedZ, strafing);
    }

    /**
     * Returns whether it strafed this tick; on false, sideways input left from an earlier strafe
     * is cleared.
     */
    private static boolean moveWhileFacingTarget(Mob mob, Operation operation, float previousYaw, double wantedX, double wantedZ, boolean strafing) {
        boolean movingNow = operation == Operation.MOVE_TO || operation == Operation.JUMPING;
        double dx = wantedX - mob.getX();
        double dz = wantedZ - mob.getZ();
        // Skipped when not moving, without a target, carrying a rider, or within 0.01 blocks of
        // the waypoint horizontally.
        if (!movingNow || mob.getTarget() == null || mob.isVehicle() || dx * dx + dz * dz < 1.0E-4) {
            if (strafing) {
                mob.setXxa(0.0F);
            }
            return false;
        }
        float targetYaw = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
        // The heading relative to the kept yaw, wrapped to ±180°: 0° gives full forward input, 90°
        // gives pure sideways input, and 180° gives full backward input.
        float relativeYaw = Mth.wrapDegrees(targetYaw - previousYaw) * Mth.DEG_TO_RAD;
        float speed = mob.getSpeed();
        // Undoes the base tick's turn, so the mob keeps facing as before while moving.
        mob.setYRot(previousYaw);
        mob.setZza(speed * Mth.cos(relativeYaw));
        mob.setXxa(-speed * Mth.sin(relativeYaw));
        return true;
    }

    public static class Flying extends FlyingMoveControl {
        private boolean strafing;

        public Flying(Mob mob, int turnThreshold, boolean canHover) {
            super(mob, turnThreshold, canHover);
        }

        @Override
        public void tick() {
            Operation thisOperation = operation;
            float previousYaw = mob.getYRot();
            super.tick();
            strafing = moveWhileFacingTarget(mob, thisOperation, previousYaw, wantedX, wantedZ, strafing);
        }
    }
}

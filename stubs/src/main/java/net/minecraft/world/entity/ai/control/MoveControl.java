// Stand-in for Minecraft 1.21.1's MoveControl: plain, written from the mod's callers.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Walks the mob toward a wanted position: each tick it was asked to, the mob turns toward the
 * point (up to 90 degrees a tick) and walks at the speed modifier times its movement speed, jumping
 * when the point is above a step. Asked once, it moves one tick; navigation asks every tick.
 */
public class MoveControl {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected double speedModifier;
    protected Operation operation = Operation.WAIT;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public boolean hasWanted() {
        return operation == Operation.MOVE_TO;
    }

    public void setWantedPosition(double x, double y, double z, double speed) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        speedModifier = speed;
        if (operation != Operation.JUMPING) {
            operation = Operation.MOVE_TO;
        }
    }

    public void tick() {
        if (operation == Operation.MOVE_TO) {
            operation = Operation.WAIT;
            double dx = wantedX - mob.getX();
            double dy = wantedY - mob.getY();
            double dz = wantedZ - mob.getZ();
            if (dx * dx + dy * dy + dz * dz < 2.5E-7) {
                mob.setZza(0.0F);
                return;
            }
            float yaw = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
            mob.setYRot(rotlerp(mob.getYRot(), yaw, 90.0F));
            mob.setSpeed((float) (speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED)));
            double width = Math.max(1.0F, mob.getBbWidth());
            // The game compares the squared horizontal distance with max(1, width) unsquared,
            // needs no ground contact, and also jumps out of a block's collision shape.
            if (dy > mob.maxUpStep() && dx * dx + dz * dz < width * width && mob.onGround()) {
                mob.setJumping(true);
                operation = Operation.JUMPING;
            }
        } else if (operation == Operation.JUMPING) {
            mob.setSpeed((float) (speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED)));
            if (mob.onGround()) {
                operation = Operation.WAIT;
            }
        } else {
            mob.setZza(0.0F);
        }
    }

    /** Turns from one angle toward another by at most maxChange degrees. */
    protected float rotlerp(float from, float to, float maxChange) {
        float result = Mth.approachDegrees(from, to, maxChange);
        if (result < 0.0F) {
            result += 360.0F;
        } else if (result > 360.0F) {
            result -= 360.0F;
        }
        return result;
    }

    public enum Operation {
        WAIT,
        MOVE_TO,
        JUMPING
    }
}

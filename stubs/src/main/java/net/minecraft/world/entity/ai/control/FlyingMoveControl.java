// Stand-in for Minecraft 1.21.1's FlyingMoveControl: plain, written from the mod's callers.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Flies the mob toward the wanted position: it turns toward it, pitches up to maxTurn degrees a
 * tick, and flies forward and up or down at the speed modifier times its flying speed (its
 * movement speed on the ground). Without a wanted position it stops, and falls again unless it
 * hovers in place.
 */
public class FlyingMoveControl extends MoveControl {
    private final int maxTurn;
    private final boolean hoversInPlace;

    public FlyingMoveControl(Mob mob, int maxTurn, boolean hoversInPlace) {
        super(mob);
        this.maxTurn = maxTurn;
        this.hoversInPlace = hoversInPlace;
    }

    @Override
    public void tick() {
        if (operation == Operation.MOVE_TO) {
            operation = Operation.WAIT;
            mob.setNoGravity(true);
            double dx = wantedX - mob.getX();
            double dy = wantedY - mob.getY();
            double dz = wantedZ - mob.getZ();
            if (dx * dx + dy * dy + dz * dz < 2.5E-7) {
                mob.setYya(0.0F);
                mob.setZza(0.0F);
                return;
            }
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            // The game turns and keeps its forward input even for a point almost straight above or
            // below; only this stub stops both.
            if (horizontal > 1.0E-5) {
                float yaw = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
                mob.setYRot(rotlerp(mob.getYRot(), yaw, 90.0F));
            }
            double flying = mob.onGround() ? mob.getAttributeValue(Attributes.MOVEMENT_SPEED)
                    : mob.getAttributeValue(Attributes.FLYING_SPEED);
            float speed = (float) (speedModifier * flying);
            mob.setSpeed(speed);
            if (horizontal <= 1.0E-5) {
                // Straight up or down: no way to face, so no forward flight.
                mob.setZza(0.0F);
            }
            if (Math.abs(dy) > 1.0E-5 || horizontal > 1.0E-5) {
                float pitch = (float) -(Mth.atan2(dy, horizontal) * Mth.RAD_TO_DEG);
                mob.setXRot(rotlerp(mob.getXRot(), pitch, maxTurn));
                mob.setYya(dy > 0.0 ? speed : -speed);
            }
        } else {
            if (!hoversInPlace) {
                mob.setNoGravity(false);
            }
            mob.setYya(0.0F);
            mob.setZza(0.0F);
        }
    }
}

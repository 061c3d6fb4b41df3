// Stand-in for Minecraft 1.21.1's WalkAnimationState: plain, written from the mod's callers.
package net.minecraft.world.entity;

import net.minecraft.util.Mth;

/** The limb swing of a walking entity: how fast (0 to 1) and how far it has swung. */
public class WalkAnimationState {
    private float speedOld;
    private float speed;
    private float position;

    /** Moves the speed part of the way toward the target and swings on by it. */
    public void update(float targetSpeed, float factor) {
        speedOld = speed;
        speed += (targetSpeed - speed) * factor;
        position += speed;
    }

    public float speed(float partialTick) {
        return Mth.lerp(partialTick, speedOld, speed);
    }

    public float position(float partialTick) {
        return position - speed * (1.0F - partialTick);
    }
}

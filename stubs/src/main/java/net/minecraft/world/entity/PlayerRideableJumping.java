// Stand-in for Minecraft 1.21.1's PlayerRideableJumping: plain, written from the mod's callers.
package net.minecraft.world.entity;

/**
 * A mount the rider makes jump: the rider's client charges a jump while jump is held and hands
 * the charge (0 to 100) over when it is released.
 */
public interface PlayerRideableJumping {
    void onPlayerJump(int power);

    boolean canJump();

    void handleStartJump(int power);

    void handleStopJump();
}

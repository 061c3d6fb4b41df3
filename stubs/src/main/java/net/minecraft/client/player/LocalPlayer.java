// Stand-in for Minecraft's LocalPlayer: plain, written from the mod's callers.
package net.minecraft.client.player;

import net.minecraft.client.Options;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.PlayerRideableJumping;

/** The player at the keyboard; here the same object as the server's player. */
public class LocalPlayer extends ServerPlayer {
    /** The jump charged on a jumping mount while jump is held, 0 to 100. */
    private int jumpCharge;

    public LocalPlayer(ServerLevel level) {
        super(level);
    }

    /**
     * Once a tick: walks by the movement keys and jumps by the jump key. Riding a mount that can
     * jump, holding jump charges 10 a tick up to 100 instead, and letting go hands the charge over.
     */
    public void readInput(Options options) {
        zza = (options.keyUp.isDown() ? 1.0F : 0.0F) - (options.keyDown.isDown() ? 1.0F : 0.0F);
        xxa = (options.keyLeft.isDown() ? 1.0F : 0.0F) - (options.keyRight.isDown() ? 1.0F : 0.0F);
        setJumping(options.keyJump.isDown());
        if (!(getVehicle() instanceof PlayerRideableJumping mount) || !mount.canJump()) {
            jumpCharge = 0;
        } else if (options.keyJump.isDown()) {
            // Linear here. Minecraft's charge rises for ten ticks, then eases back toward 80 while
            // jump is held.
            jumpCharge = Math.min(100, jumpCharge + 10);
        } else if (jumpCharge > 0) {
            mount.onPlayerJump(jumpCharge);
            mount.handleStartJump(jumpCharge);
            mount.handleStopJump();
            jumpCharge = 0;
        }
    }
}

// Stand-in for NeoForge's IPayloadContext: plain, written from the mod's callers; who a payload came from.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** On the server, the player who sent it; on the client, the local player. */
    Player player();

    /** Runs the work on the game thread; the stand-in handles payloads there already, so it runs at once. */
    default CompletableFuture<Void> enqueueWork(Runnable work) {
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}

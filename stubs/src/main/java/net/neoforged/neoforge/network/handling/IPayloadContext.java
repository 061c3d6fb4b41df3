// Stand-in for NeoForge's IPayloadContext: plain, written from the mod's callers; who a payload came from.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** On the server, the player who sent it. */
    Player player();
}

// Stand-in for Minecraft's LocalPlayer: plain, written from the mod's callers.
package net.minecraft.client.player;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** The player at the keyboard; here the same object as the server's player. */
public class LocalPlayer extends ServerPlayer {
    public LocalPlayer(ServerLevel level) {
        super(level);
    }
}

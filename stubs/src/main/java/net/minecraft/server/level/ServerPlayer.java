// Stand-in for Minecraft 1.21.1's ServerPlayer: plain, written from the mod's callers.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

/** The player as the server keeps it, with its game mode. The game's one player is also the local player. */
public class ServerPlayer extends Player {
    private GameType gameMode = GameType.SURVIVAL;

    public ServerPlayer(ServerLevel level) {
        super(level);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    /** Changes the mode and the abilities that come with it; false if it was that mode already. */
    public boolean setGameMode(GameType mode) {
        if (mode == gameMode) {
            return false;
        }
        gameMode = mode;
        // Only instabuild and invulnerable change here; Minecraft also sets mayfly and flying.
        Abilities abilities = getAbilities();
        abilities.instabuild = mode == GameType.CREATIVE;
        abilities.invulnerable = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        return true;
    }

    @Override
    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }
}

// Stand-in for Minecraft 1.21.1's OwnableEntity: plain, written from the mod's callers.
package net.minecraft.world.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** An entity that may belong to a player, known by the player's UUID. */
public interface OwnableEntity {
    @Nullable
    UUID getOwnerUUID();

    Level level();

    /** The owner while it is a player in this level, else null. */
    @Nullable
    default LivingEntity getOwner() {
        UUID owner = getOwnerUUID();
        if (owner != null) {
            for (Player player : level().players()) {
                if (owner.equals(player.getUUID())) {
                    return player;
                }
            }
        }
        return null;
    }
}

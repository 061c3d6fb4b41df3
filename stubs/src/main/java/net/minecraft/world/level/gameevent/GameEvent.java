// Stand-in for Minecraft 1.21.1's GameEvent: plain, written from the mod's callers.
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;

/** Something that happened in the world that listeners within a radius could hear (none listen here). */
public record GameEvent() {
    public static final Holder<GameEvent> PRIME_FUSE = Holder.direct(new GameEvent());
}

// Stand-in for NeoForge's SelectMusicEvent: plain, written from the mod's callers.
package net.neoforged.neoforge.client.event;

import javax.annotation.Nullable;

import net.minecraft.sounds.Music;
import net.neoforged.bus.api.Event;

/** Fired on the game bus when the client picks the music to play; handlers may replace it. */
public class SelectMusicEvent extends Event {
    @Nullable
    private Music music;

    public SelectMusicEvent(@Nullable Music music) {
        this.music = music;
    }

    @Nullable
    public Music getMusic() {
        return music;
    }

    public void overrideMusic(@Nullable Music music) {
        this.music = music;
    }
}

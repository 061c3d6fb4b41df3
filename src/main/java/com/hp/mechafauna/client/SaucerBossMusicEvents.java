/*
 * On each music selection event, scans loaded entities for a living flying saucer boss within 96
 * blocks of the player and, if one is found, overrides the chosen music with the boss track. Two
 * static fields carry state between events: the lazily built Music object and the last in-range
 * flag, which only drives debug logging.
 */
package com.hp.mechafauna.client;

import com.hp.mechafauna.entity.FlyingSaucerBoss;
import com.hp.mechafauna.registry.ModSounds;
import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.Music;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.SelectMusicEvent;

import org.slf4j.Logger;

// 生存中のボスから一定距離内に居る間だけ、通常の楽曲をボス専用曲に差し替える。
@EventBusSubscriber(modid = "mechafauna", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class SaucerBossMusicEvents {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Compared against the squared distance to avoid a square root: 96 × 96 = 9216.
     */
    private static final double MUSIC_RANGE = 96.0D;
    /**
     * Built once on first need and reused for every later override.
     */
    private static Music music;
    private static boolean active;

    private SaucerBossMusicEvents() {
    }

    @SubscribeEvent
    public static void onSelectMusic(SelectMusicEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null) {
            return;
        }

        boolean nearby = false;
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            if (entity instanceof FlyingSaucerBoss saucer
                    && saucer.isAlive()
                    && saucer.distanceToSqr(minecraft.player) <= MUSIC_RANGE * MUSIC_RANGE) {
                nearby = true;
                break;
            }
        }
        // ログは状態が変化したときだけ出す。
        if (nearby != active) {
            active = nearby;
            LOGGER.debug("Saucer boss music active={}", active);
        }
        // Out of range, the event is left as is, so the normally selected music plays.
        if (!nearby) {
            return;
        }

        if (music == null) {
            // Zero minimum and maximum delay, and true asks for the track to replace music that is
            // already playing.
            music = new Music(ModSounds.FLYING_SAUCER_BOSS_MUSIC, 0, 0, true);
        }
        event.overrideMusic(music);
    }
}

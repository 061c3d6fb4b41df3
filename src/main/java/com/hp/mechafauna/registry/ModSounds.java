/*
 * Registers one sound event, the saucer boss music, in a deferred register under "mechafauna". The
 * register has to be attached to the mod bus for the holder to resolve.
 */
package com.hp.mechafauna.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSounds {
    /**
     * Holds every sound event of the mod; here that is the single entry below.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(Registries.SOUND_EVENT, "mechafauna");

    /** Played as music near a living saucer boss (SaucerBossMusicEvents). */
    public static final DeferredHolder<SoundEvent, SoundEvent> FLYING_SAUCER_BOSS_MUSIC = SOUND_EVENTS.register(
            "flying_saucer_boss_music",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("mechafauna", "flying_saucer_boss_music")));

    /**
     * A private constructor, because the class only holds static registrations.
     */
    private ModSounds() {
    }
}

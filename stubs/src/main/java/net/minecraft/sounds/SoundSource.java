// Stand-in for Minecraft 1.21.1's SoundSource: plain, written from the mod's callers.
package net.minecraft.sounds;

/**
 * Only two of Minecraft's sound sources exist here.
 */
public enum SoundSource {
    HOSTILE,
    NEUTRAL
}

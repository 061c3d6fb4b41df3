// Stand-in for Minecraft 1.21.1's MobEffectCategory: plain, written from the mod's callers.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    BENEFICIAL,
    HARMFUL,
    NEUTRAL
}

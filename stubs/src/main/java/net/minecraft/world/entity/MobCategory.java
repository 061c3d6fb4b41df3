// Stand-in for Minecraft 1.21.1's MobCategory: plain, written from the mod's callers.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER,
    CREATURE,
    MISC
}

// Stand-in for Minecraft 1.21.1's Pose: plain, written from the mod's callers.
package net.minecraft.world.entity;

public enum Pose {
    STANDING,
    DYING
}

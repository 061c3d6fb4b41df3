// Stand-in for Minecraft 1.21.1's HumanoidArm: plain, written from the mod's callers.
package net.minecraft.world.entity;

public enum HumanoidArm {
    /**
     * Minecraft's enum also has getOpposite.
     */
    LEFT,
    RIGHT
}

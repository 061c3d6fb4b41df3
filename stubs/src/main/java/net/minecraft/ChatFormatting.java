// Stand-in for Minecraft 1.21.1's ChatFormatting: the text styles the mod names.
package net.minecraft;

public enum ChatFormatting {
    GRAY,
    GOLD
}

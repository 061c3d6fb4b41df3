// Stand-in for Minecraft 1.21.1's Tag: plain, written from the mod's callers.
package net.minecraft.nbt;

/** A saved value that can be copied. */
public interface Tag {
    Tag copy();
}

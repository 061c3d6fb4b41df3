// Stand-in for Minecraft's Screen: plain, written from the mod's callers; an open GUI screen (the mod only checks whether one is open).
package net.minecraft.client.gui.screens;

/**
 * Empty, unlike Minecraft's.
 */
public abstract class Screen {
}

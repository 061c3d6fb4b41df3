// Stand-in for Minecraft's Font: plain, written from the mod's callers.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/** A fixed-width font: 6 pixels a character (4 for a space), 9 pixels a line. */
public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            // Fixed widths; Minecraft measures each glyph.
            width += text.charAt(i) == ' ' ? 4 : 6;
        }
        return width;
    }

    public int width(Component text) {
        return width(text.getString());
    }
}

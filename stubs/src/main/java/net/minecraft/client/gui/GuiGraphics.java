// Stand-in for Minecraft's GuiGraphics: plain, written from the mod's callers.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import net.minecraft.network.chat.Component;

/**
 * Draws the HUD; here it records each fill and text in screen pixels, after the pose's
 * transform, for the hud command.
 */
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    /**
     * Only records draws; Minecraft's GuiGraphics renders them to the screen.
     */
    private final List<String> drawn = new ArrayList<>();

    public PoseStack pose() {
        return pose;
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        Vector3f from = point(minX, minY);
        Vector3f to = point(maxX, maxY);
        drawn.add(String.format(Locale.ROOT, "fill %s,%s to %s,%s #%08X", number(from.x), number(from.y),
                number(to.x), number(to.y), color));
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text.getString(), x, y, color);
    }

    /** Returns the x just after the text. */
    public int drawString(Font font, String text, int x, int y, int color) {
        Vector3f at = point(x, y);
        Matrix4f matrix = pose.last().pose();
        float scale = new Vector3f(matrix.m00(), matrix.m01(), matrix.m02()).length();
        drawn.add(String.format(Locale.ROOT, "text \"%s\" at %s,%s%s #%06X", text, number(at.x), number(at.y),
                scale == 1.0F ? "" : " scale " + number(scale), color & 0xFFFFFF));
        return x + font.width(text);
    }

    /** What was drawn, in order. */
    public List<String> drawn() {
        return drawn;
    }

    private Vector3f point(float x, float y) {
        return pose.last().pose().transformPosition(x, y, 0.0F, new Vector3f());
    }

    private static String number(float value) {
        return value == Math.rint(value) ? Integer.toString((int) value) : String.format(Locale.ROOT, "%.1f", value);
    }
}

// Stand-in for Minecraft's Gui: plain, written from the mod's callers; the HUD's boss bar overlay.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.world.BossEvent;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Draws the boss bars the local player sees, top centre, one under the other: for each bar
 * CustomizeGuiOverlayEvent.BossEventProgress is posted on the game bus; unless it is cancelled
 * the bar and its name are drawn; the next bar goes the event's increment lower.
 */
public class Gui {
    private static final int BAR_WIDTH = 182;
    private static final int BAR_HEIGHT = 5;

    private final Minecraft minecraft;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Draws the boss bars; returns a line per bar (name, progress, position). */
    public List<String> renderBossOverlay(GuiGraphics graphics) {
        List<String> bars = new ArrayList<>();
        int screenWidth = minecraft.getWindow().getGuiScaledWidth();
        int screenHeight = minecraft.getWindow().getGuiScaledHeight();
        int y = 12;
        // Reads server boss events; Minecraft draws the client's copies sent by the server.
        for (ServerBossEvent bossEvent : ServerBossEvent.liveEvents()) {
            if (!bossEvent.isVisible() || minecraft.player == null || !bossEvent.getPlayers().contains(minecraft.player)) {
                continue;
            }
            int x = screenWidth / 2 - BAR_WIDTH / 2;
            CustomizeGuiOverlayEvent.BossEventProgress event = NeoForge.EVENT_BUS.post(
                    new CustomizeGuiOverlayEvent.BossEventProgress(graphics, bossEvent, x, y, 10 + minecraft.font.lineHeight));
            bars.add(String.format(java.util.Locale.ROOT, "boss bar \"%s\" %.0f%% at %d,%d%s, next bar %d lower",
                    bossEvent.getName().getString(), bossEvent.getProgress() * 100.0F, x, y,
                    event.isCanceled() ? " (drawing cancelled)" : "", event.getIncrement()));
            if (!event.isCanceled()) {
                drawBar(graphics, bossEvent, x, y);
                String name = bossEvent.getName().getString();
                graphics.drawString(minecraft.font, name, screenWidth / 2 - minecraft.font.width(name) / 2, y - 9, 0xFFFFFF);
            }
            y += event.getIncrement();
            if (y >= screenHeight / 3) {
                break;
            }
        }
        return bars;
    }

    private static void drawBar(GuiGraphics graphics, BossEvent bossEvent, int x, int y) {
        graphics.fill(x, y, x + BAR_WIDTH, y + BAR_HEIGHT, 0xFF3F3F3F);
        int filled = Math.round(bossEvent.getProgress() * BAR_WIDTH);
        if (filled > 0) {
            graphics.fill(x, y, x + filled, y + BAR_HEIGHT, 0xFF000000 | colour(bossEvent.getColor()));
        }
    }

    /**
     * Flat colours, only RED distinct; Minecraft draws bar textures per colour.
     */
    private static int colour(BossEvent.BossBarColor color) {
        return switch (color.name()) {
            case "RED" -> 0xEC3B00;
            default -> 0xECECEC;
        };
    }
}

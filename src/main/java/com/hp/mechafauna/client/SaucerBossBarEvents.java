/*
 * Adds a row of small per-weapon health bars under the flying saucer boss's vanilla boss bar. For
 * each boss-bar draw event it finds the loaded saucer whose boss bar id matches. It then draws a
 * half-scale label and a thin bar for each weapon type in ordinal order. Last, it enlarges the
 * event's increment so any following boss bar moves down past the added section. Bars with no
 * matching saucer are left untouched.
 */
package com.hp.mechafauna.client;

import com.hp.mechafauna.entity.FlyingSaucerBoss;
import com.hp.mechafauna.entity.FlyingSaucerWeapon;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;

@EventBusSubscriber(modid = "mechafauna", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class SaucerBossBarEvents {
    /**
     * 182 matches the width of the vanilla boss bar, so the weapon row spans exactly under it.
     */
    private static final int BAR_WIDTH = 182;
    private static final int GAP = 4;
    private static final int SMALL_BAR_HEIGHT = 3;
    private static final int SECTION_HEIGHT = 16;

    private SaucerBossBarEvents() {
    }

    @SubscribeEvent
    public static void onBossBar(CustomizeGuiOverlayEvent.BossEventProgress event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }

        UUID particularBossBarId = event.getBossEvent().getId();
        FlyingSaucerBoss saucer = null;
        // Linear scan of rendered entities; the first saucer whose boss bar id equals this event's
        // id is used.
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            if (entity instanceof FlyingSaucerBoss candidate
                    && candidate.getBossBarId().filter(particularBossBarId::equals).isPresent()) {
                saucer = candidate;
                break;
            }
        }
        if (saucer == null) {
            return;
        }

        GuiGraphics graphics = event.getGuiGraphics();
        FlyingSaucerWeapon[] weapons = FlyingSaucerWeapon.values();
        // Splits the full width into equal bars with GAP pixels between them; with three weapon
        // types that is (182 - 8) / 3 = 58. Integer division can leave a few unused pixels on the
        // right.
        int smallWidth = (BAR_WIDTH - GAP * (weapons.length - 1)) / weapons.length;
        int top = event.getY() + 7;
        for (FlyingSaucerWeapon weapon : weapons) {
            int left = event.getX() + weapon.ordinal() * (smallWidth + GAP);
            float maxHealth = saucer.getWeaponMaxHealth();
            // A maximum of zero or less gives an empty bar instead of a division by zero, and the
            // clamp keeps overhealed or negative values in range.
            float ratio = maxHealth <= 0.0F
                    ? 0.0F
                    : Mth.clamp(saucer.getWeaponHealth(weapon.ordinal()) / maxHealth, 0.0F, 1.0F);
            boolean destroyed = saucer.isWeaponDestroyed(weapon.ordinal());

            Component name = Component.translatable("entity.mechafauna.flying_saucer_boss.part."
                    + weapon.name().toLowerCase(Locale.ROOT));
            int nameColor = destroyed ? 0x777777 : 0xFFFFFF;
            graphics.pose().pushPose();
            // Moves to the bar's centre before halving the scale, so drawing at minus half the
            // text width centres the label in scaled space.
            graphics.pose().translate(left + smallWidth / 2.0F, top, 0.0F);
            graphics.pose().scale(0.5F, 0.5F, 1.0F);
            graphics.drawString(minecraft.font, name, -minecraft.font.width(name) / 2, 0, nameColor);
            graphics.pose().popPose();

            int barTop = top + 6;
            // A 1-pixel black border, then a dark red background. A destroyed weapon keeps only
            // these and a grey label.
            graphics.fill(left - 1, barTop - 1, left + smallWidth + 1, barTop + SMALL_BAR_HEIGHT + 1, 0xFF000000);
            graphics.fill(left, barTop, left + smallWidth, barTop + SMALL_BAR_HEIGHT, 0xFF3A1010);
            if (!destroyed) {
                // Colour slides from red (230, 40) at zero health to orange (255, 150) at full,
                // with fixed blue 0x28 and full alpha.
                int red = (int) Mth.lerp(ratio, 230.0F, 255.0F);
                int green = (int) Mth.lerp(ratio, 40.0F, 150.0F);
                int fillColor = 0xFF000000 | (red << 16) | (green << 8) | 0x28;
                graphics.fill(left, barTop, left + Math.round(smallWidth * ratio), barTop + SMALL_BAR_HEIGHT, fillColor);
            }
        }
        event.setIncrement(event.getIncrement() + SECTION_HEIGHT);
    }
}
